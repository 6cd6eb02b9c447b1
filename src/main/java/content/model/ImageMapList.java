/*
 * IndexedList of MapArea regions for one image URI; addItem stamps each area with its position,
 * and hitTest finds the last area containing a point.
 */
package content.model;

import java.net.URI;
import java.net.URISyntaxException;

public class ImageMapList extends IndexedList {
	public String uri = "";
	@Override
	public void addItem(Object aObj) {
		MapArea area = (MapArea) aObj;
		area.index = items.size();
		items.add(area);
	}
	@Override
	public void clear() {
		items.clear();
		uri = "";
	}
	public MapArea hitTest(float x, float y) {
		int flooredX = (int)Math.floor(x);
		int flooredY = (int)Math.floor(y);
		MapArea found = null;
		for(int i = 0; i < size(); i++) {
			MapArea area = (MapArea)getItem(i);
			// Bounds are inclusive at both ends: left 10, width 5 gives right 15, so floored x 10
			// through 15 match.
			boolean inX = flooredX >= area.left && flooredX <= area.right;
			boolean inY = flooredY >= area.top && flooredY <= area.bottom;
			if(inX && inY) {
				// No break, so a later overlapping area replaces an earlier match.
				found = area;
			}
		}
		return found;
	}
	public URI getUri() {
		// An empty or unparsable uri gives null.
		if (!uri.isEmpty()) {
			try {
				return new URI(uri);
			}
			catch (URISyntaxException e) {
				e.printStackTrace();
			}			
		}
		return null;
	}
	
}

/*
 * Group of media items with index bounds and parameters; findItemByType returns the first item of
 * the given type, or null when none matches.
 */
package content.model;

import java.util.ArrayList;
import java.util.List;

/** A group of media items. */
public class ItemGroup {
	public List<MediaItem> items = new ArrayList<MediaItem>();
	public int highIndex;
	public int lowIndex;
	public ParamList params;
	
	public MediaItem findItemByType(MediaItem.MediaType navigateTo) {
		for(MediaItem eachItem : items) {
			if(eachItem.type == navigateTo) {
				return eachItem;
			}
		}
		return null;
	}
}

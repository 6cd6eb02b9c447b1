/*
 * A Store backed by a raw HashMap that is created on the first put, so map stays null until
 * something is stored. Putting a key that is already present replaces its value.
 */
package app.plist.parse;

import java.util.HashMap;

public class MapStore implements Store {

	public HashMap map = null;

	@Override
	public void put(String key, Object val) {
		if(this.map == null){
			this.map = new HashMap();
		}
		this.map.put(key, val);
	}
	
}

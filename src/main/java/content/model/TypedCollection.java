/*
 * Ordered item list plus a named attribute map; put creates the map if it is absent, and
 * getAttribute returns null when the map is absent or lacks the key.
 */
package content.model;

import app.plist.parse.MapStore;
import app.plist.parse.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** A typed collection that also stores named attributes. */
public class TypedCollection<T>  implements Store {
	public List<T> items = new ArrayList<T>();
	public MapStore attributes = new MapStore();

	@Override
	public void put(String aKey, Object val) {
		MapStore store = attributes;
		// A missing map is created here on first write instead of failing.
		if(store.map == null) {
			store.map = new HashMap<>();
		}
		store.map.put(aKey, val);
	}

	public Object getAttribute(String aKey) {
		HashMap map = attributes.map;
		return map == null ? null : map.get(aKey);
	}

	public T getItem(int i) {
		return items.get(i);
	}

	public void clear() {
		// Only items are cleared; stored attributes stay.
		items.clear();
	}
	public void addItem(T aObj) {
		items.add(aObj);
	}
	public int size() {
		return items.size();
	}
}

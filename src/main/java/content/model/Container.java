/*
 * Entity with a kind code and an ordered list of child IndexedLists, looked up by position or by
 * exact runtime class.
 */
package content.model;

import java.util.ArrayList;
import java.util.List;

/** A container for child lists. */
public class Container extends Entity {
	public int kind;
	public List<IndexedList<?>> children = new ArrayList<IndexedList<?>>();

	public Container(int aID) {
		super(aID);
	}
	public int getChildCount() {
		return children.size();
	}
	public IndexedList<?> childAt(int i) {
		return children.get(i);
	}
	public IndexedList<?> findChild(Class<? extends IndexedList> aClass) {
		for(IndexedList<?> eachChild : children) {
			// Exact class match only, so subclasses of aClass are skipped; the first match wins
			// and null means none.
			if(eachChild.getClass().equals(aClass)) {
				return eachChild;
			}
		}
		return null;
	}
}

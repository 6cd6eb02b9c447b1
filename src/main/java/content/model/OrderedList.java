/*
 * Resorts the whole list by rank after each insert, keeping items in ascending rank order.
 */
package content.model;

import java.util.Collections;

public class OrderedList extends TypedCollection {
	@Override
	public void addItem(Object aObj) {
		items.add((RankedSection) aObj);
		Collections.sort(items, new OrderComparator(this));
	}
}

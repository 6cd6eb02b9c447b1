/*
 * Checks two behaviors of the content cache's lists. retainAll must keep the given entities in
 * their order and leave findById working for the kept ones. rebuildIndex must keep pages in their
 * order and put newer dated entries first.
 */
package content.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/** The content cache's lookup lists. */
public class EntityListTest {

    @Test
    public void retainAllKeepsTheGivenEntitiesAndTheirLookup() throws Exception {
        EntityList list = new EntityList();
        Entity a = new Entity(1), b = new Entity(2), c = new Entity(3);
        list.addAll(Arrays.asList(a, b, c));
        assertSame(c, list.findById(3));
        assertTrue(list.retainAll(Arrays.asList(a, c)));
        assertEquals(Arrays.asList(a, c), list.items);
        assertSame(c, list.findById(3));
    }

    @Test
    public void pagesAndEntriesWithEqualKeysSortAsEquals() {
        SortedPageList pages = new SortedPageList();
        Page first = new Page(1), second = new Page(2);
        pages.addAll(Arrays.asList(first, second));
        pages.rebuildIndex();
        assertEquals(Arrays.asList(first, second), pages.items);

        DatedEntryList entries = new DatedEntryList();
        DatedEntry older = new DatedEntry(1), same = new DatedEntry(2), newer = new DatedEntry(3);
        older.timestamp = new Date(1000);
        same.timestamp = new Date(1000);
        newer.timestamp = new Date(2000);
        entries.addAll(Arrays.asList(older, same, newer));
        entries.rebuildIndex();
        // newer (2000 ms) sorts first; older and same share 1000 ms and stay in the order they
        // were added.
        assertEquals(Arrays.asList(newer, older, same), entries.items);
    }
}

/*
 * Tests ItemStore's lookups and edits on the static MyApplication.items list, which is emptied
 * before each test because it outlives any single test. findItem matches keys case-sensitively and
 * returns the first match; setValue and setValueAndFlag change only entries that already exist,
 * and saveItem overwrites an entry in place or appends a new one.
 */
package com.brirarel.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brirarel.MyApplication;
import com.brirarel.model.ItemEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemStoreTest {

    @Before
    public void emptyItems() {
        MyApplication.items.clear();
    }

    /**
     * Gives like, comment and view counts, then liked and viewed, as one string so a single assert
     * checks all five.
     */
    private static String fields(ItemEntry e) {
        return e.getLikeCount() + "," + e.getCommentCount() + "," + e.getViewCount() + ","
                + e.isLiked() + "," + e.isViewed();
    }

    @Test
    public void findItemReturnsFirstMatchOrNull() {
        ItemEntry first = new ItemEntry("a", 1, 1, 1, false, false);
        MyApplication.items.add(new ItemEntry("b", 0, 0, 0, false, false));
        MyApplication.items.add(first);
        MyApplication.items.add(new ItemEntry("a", 2, 2, 2, true, true));
        assertSame(first, ItemStore.findItem("a"));
        assertNull(ItemStore.findItem("A"));
    }

    @Test
    public void setValueChangesOnlyMaxAndCreatesNothing() {
        ItemStore.saveItem("a", 1, 2, 3, false, true);
        // setValue writes only the comment count, the second field.
        ItemStore.setValue("a", 9);
        assertEquals("1,9,3,false,true", fields(ItemStore.findItem("a")));
        ItemStore.setValue("x", 9);
        ItemStore.setValueAndFlag("x", 9, true);
        assertEquals(1, MyApplication.items.size());
    }

    @Test
    public void setValueAndFlagChangesValueAndLikedOnly() {
        ItemStore.saveItem("a", 1, 2, 3, false, true);
        // setValueAndFlag writes the like count and the liked flag and leaves the rest alone.
        ItemStore.setValueAndFlag("a", 7, true);
        assertEquals("7,2,3,true,true", fields(ItemStore.findItem("a")));
    }

    @Test
    public void saveItemOverwritesExistingOrAppends() {
        ItemStore.saveItem("a", 1, 2, 3, false, false);
        ItemStore.saveItem("b", 4, 5, 6, true, true);
        // Saving "a" again replaces its values but leaves it at index 0 and adds no entry.
        ItemStore.saveItem("a", 10, 20, 30, true, true);
        assertEquals(2, MyApplication.items.size());
        assertEquals("a", MyApplication.items.get(0).getKey());
        assertEquals("10,20,30,true,true", fields(ItemStore.findItem("a")));
        assertEquals("4,5,6,true,true", fields(ItemStore.findItem("b")));
    }
}

/*
 * Keeps the shared list MyApplication.items of ItemEntry objects, found by key with no map or
 * index. Every method walks the list from the start and acts on the first entry whose key equals
 * the argument. saveItem inserts or overwrites, while the other writers only change entries that
 * already exist.
 */
package com.brirarel.storage;

import com.brirarel.MyApplication;
import com.brirarel.model.ItemEntry;

public class ItemStore {

    /**
     * Returns the first matching entry, or null when no entry has the key. A key stored twice is
     * only ever reached through its first copy.
     */
    public static ItemEntry findItem(String key)  {
        for(int i = 0; i < MyApplication.items.size(); ++i) {
            if(MyApplication.items.get(i).getKey().equals(key)) {
                return MyApplication.items.get(i);
            }
        }
        return null;
    }

    public static void setValue(String key, Integer value) {
        int indexOfItem = indexOfItem(key);
        // A missing key is ignored; nothing is added.
        if(indexOfItem != -1) {
            MyApplication.items.get(indexOfItem).setMax(value);
        }
    }

    public static void setValueAndFlag(String key, Integer value, Boolean flag) {
        int indexOfItem = indexOfItem(key);
        if(indexOfItem != -1) {
            MyApplication.items.get(indexOfItem).setValue(value);
            MyApplication.items.get(indexOfItem).setCanDecrement(flag);
        }
    }

    /**
     * Works as an upsert: an existing entry gets all five fields replaced in place, and otherwise
     * a new entry is appended to the end of the list.
     */
    public static void saveItem(String key, Integer value, Integer max, Integer loop, Boolean canDecrement, Boolean activeOnly) {
        int indexOfItem = indexOfItem(key);
        if(indexOfItem != -1) {
            MyApplication.items.get(indexOfItem).setValue(value);
            MyApplication.items.get(indexOfItem).setMax(max);
            MyApplication.items.get(indexOfItem).setLoop(loop);
            MyApplication.items.get(indexOfItem).setCanDecrement(canDecrement);
            MyApplication.items.get(indexOfItem).setActiveOnly(activeOnly);
        } else {
            MyApplication.items.add(new ItemEntry(key, value, max, loop, canDecrement, activeOnly));
        }
    }

    /**
     * Gives the writers a position to act on, or -1 when the key is absent.
     */
    private static int indexOfItem(String key) {
        for(int i = 0; i < MyApplication.items.size(); ++i) {
            if(MyApplication.items.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }
}

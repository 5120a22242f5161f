/*
 * Holds an item list; dismissSelected passes its last entry to y_2.a.
 */
package app.selection;

import androidx.appcompat.app.y_2;

import java.util.ArrayList;

import app.collections.CollectionUtils;

final class SelectionHolder {

    private final ArrayList items = new ArrayList<>();

    public SelectionHolder() {
    }
    
    public final void dismissSelected() {
        int i = CollectionUtils.lastIndex(items);
        // A negative index from lastIndex leaves the method without touching anything.
        if (-1 < i) {
            y_2.a(items.get(i));
            throw null;
        }
    }
}

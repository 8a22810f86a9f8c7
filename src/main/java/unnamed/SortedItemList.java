/*
 * Holds a sorted copy of a Subtitle list and exposes it read-only.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedItemList {
    private final List<Subtitle> items;

    public SortedItemList(List<Subtitle> items, Comparator<Subtitle> comparator) {
        // Sorting a copy leaves the caller's list untouched; Collections.sort is stable, so equal
        // items keep their input order.
        this.items = new ArrayList<>(items);
        Collections.sort(this.items, comparator);
    }

    public List<Subtitle> getItems() {
        return Collections.unmodifiableList(items);
    }
}

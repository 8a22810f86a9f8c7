/*
 * Holds a fixed-size list of item sources built from the constructor arguments and iterates them
 * in the order they were given.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class RequestList implements RequestIterable {
    private List<ItemSource<?>> requests;

    protected RequestList(ItemSource<?>... requests) {
        this.requests = Arrays.asList(requests);
    }

    @Override
    public Iterator<ItemSource<?>> iterator() {
        return requests.iterator();
    }

}

/*
 * Package-private source that looks entities up by string id and reports whether more remain.
 */
package unnamed;

interface ItemSource<T extends Entity> {
    boolean hasMore();

    T get(String id);
}

/*
 * A frozen, detached copy of a paged list that keeps the original's data source, contiguity, last
 * load and last key, and always reports itself as detached and immutable.
 */
package unnamed;

import androidx.paging.DataSource;

class SnapshotPagedList<T> extends BasePagedList<T> {
    private final DataSource<?, T> dataSource;
    private final boolean contiguous;
    private final Object lastKey;

    SnapshotPagedList(BasePagedList<T> pagedList) {
        // Every value is read once here; later changes to the source list do not reach this copy.
        super(pagedList.storage.snapshot(), pagedList.mainThreadExecutor, pagedList.backgroundThreadExecutor, null, pagedList.config);
        dataSource = pagedList.getDataSource();
        contiguous = pagedList.isContiguous();
        lastLoad = pagedList.lastLoad;
        lastKey = pagedList.getLastKey();
    }

    @Override
    public boolean isDetached() {
        return true;
    }

    @Override
    public DataSource<?, T> getDataSource() {
        return dataSource;
    }

    @Override
    public Object getLastKey() {
        return lastKey;
    }

    @Override
    public boolean isImmutable() {
        return true;
    }

    // A snapshot never loads further data.
    @Override
    void loadAroundInternal(int index) {
    }

    // A snapshot has no updates to dispatch.
    @Override
    void dispatchUpdatesSinceSnapshot(BasePagedList<T> pagedList, BasePagedList.Callback callback) {
    }

    @Override
    boolean isContiguous() {
        return contiguous;
    }
}

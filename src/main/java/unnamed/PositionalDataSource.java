package unnamed;

import androidx.paging.DataSource;

import java.util.concurrent.Executor;

/**
 * A data source that loads pages of data around a known item position.
 *
 * @param <Key>   Type of keys passed to the source to load a page of data.
 * @param <Value> Type of items being loaded by the data source.
 */
abstract class PositionalDataSource<Key, Value> extends DataSource<Key, Value> {
    PositionalDataSource() {
    }

    /**
     * Always reports itself as contiguous and invalidatable.
     */
    @Override
    boolean isContiguous() {
        return true;
    }

    boolean isInvalidatable() {
        return true;
    }

    /**
     * Derives the key for the item at a given position.
     */
    abstract Key getKey(int position, Value item);

    /**
     * Results for every load arrive through callback. The main-thread executor is passed along to
     * each load.
     */
    abstract void loadInitial(Key key, int loadSize, int pageSize,
                              boolean enablePlaceholders,
                              Executor mainThreadExecutor,
                              PagedLoader.LoadCallback<Value> callback);

    /**
     * loadBefore and loadAfter receive the index and item at the current edge of loaded data.
     */
    abstract void loadBefore(int currentBeginIndex, Value currentBeginItem,
                             int pageSize, Executor mainThreadExecutor,
                             PagedLoader.LoadCallback<Value> callback);

    abstract void loadAfter(int currentEndIndex, Value currentEndItem,
                            int pageSize, Executor mainThreadExecutor,
                            PagedLoader.LoadCallback<Value> callback);
}

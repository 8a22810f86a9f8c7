/*
 * Diffs two TiledList snapshots with DiffUtil over only their loaded sections, which exclude the
 * prefix and suffix counts, then reports the changes to a ListUpdateCallback or maps an old
 * position to a new one. calculateDiff builds the DiffResult. dispatchUpdates first emits the size
 * changes of the leading and trailing nulls, then replays the diff shifted past the new leading
 * nulls. findPosition relocates an item through the same result, so it and dispatchUpdates must
 * get the same old and new lists that produced that result.
 */
package unnamed;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

class DiffHelper {
    /**
     * Converts an absolute position in oldList into one in newList. It subtracts the old prefix to
     * index into the diffed section, probes that index and its neighbours until DiffUtil reports a
     * surviving item, then adds newList.getOffset() to make the result absolute again. If nothing
     * is found, itemPosition is clamped to newList's bounds; an empty newList gives 0.
     */
    static int findPosition(
            DiffUtil.DiffResult diff,
            TiledList oldList,
            TiledList
                    newList,
            int itemPosition) {
        int prefixCount = oldList.getPrefixCount();
        int oldPosition = itemPosition - prefixCount;
        // Size of the loaded section only, for example 100 - 20 prefix - 30 suffix = 50.
        int oldListSize = oldList.size() - prefixCount - oldList.getSuffixCount();

        if (oldPosition >= 0 && oldPosition < oldListSize) {
            // try positions alternating around the old one, moving outwards
            final int range = 30;
            for (int i = 0; i < range; i++) {
                // Yields deltas 0, 0, 1, -1, 2, -2 and so on, so the 30 tries cover offsets from
                // -14 to +14 around the old index, with 0 tried twice.
                int delta = (i / 2) * (i % 2 == 1 ? -1 : 1);
                int candidate = oldPosition + delta;
                if (candidate >= 0 && candidate < oldList.getEnd()) {
                    // DiffUtil returns -1 when the old item was removed, so the search moves on to
                    // the next neighbour.
                    int newCandidate = diff.convertOldPositionToNew(candidate);
                    if (newCandidate != -1) {
                        return newCandidate + newList.getOffset();
                    }
                }
            }
        }

        // Fallback when the position lies outside the diffed section or no nearby item survived;
        // for example, itemPosition 120 with a new size of 80 gives 79.
        return Math.max(0, Math.min(itemPosition, newList.size() - 1));
    }


    /**
     * Runs DiffUtil on the loaded sections only: the list sizes leave out the prefix and suffix
     * counts, and each callback index is shifted back to an absolute index. Old items are read at
     * index + prefix count, new items at index + newList.getOffset(). The final true turns on move
     * detection, so moves are reported as moves rather than as a removal plus an insertion.
     */
    static <T> DiffUtil.DiffResult calculateDiff(final TiledList<T> oldList, final TiledList<T> newList,
                                      final DiffUtil.ItemCallback<T> itemCallback) {
        final int prefixCount1 = oldList.getPrefixCount();
        final int prefixCount2 = newList.getPrefixCount();
        final int oldListSize = oldList.size() - prefixCount1 - oldList.getSuffixCount();
        final int newListSize = newList.size() - prefixCount2 - newList.getSuffixCount();

        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldListSize;
            }

            @Override
            public int getNewListSize() {
                return newListSize;
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                T oldItem = oldList.get(oldItemPosition + prefixCount1);
                T newItem = newList.get(newItemPosition + newList.getOffset());
                // The identity check comes first, so two nulls count as the same item; a single
                // null never matches, so itemCallback never receives null.
                if (oldItem == newItem) {
                    return true;
                }
                if (oldItem == null || newItem == null) {
                    return false;
                }
                return itemCallback.areItemsTheSame(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                T oldItem = oldList.get(oldItemPosition + prefixCount1);
                T newItem = newList.get(newItemPosition + newList.getOffset());
                if (oldItem == newItem) {
                    return true;
                }
                if (oldItem == null || newItem == null) {
                    return false;
                }
                return itemCallback.areContentsTheSame(oldItem, newItem);
            }

            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                T oldItem = oldList.get(oldItemPosition + prefixCount1);
                T newItem = newList.get(newItemPosition + newList.getOffset());
                // A null on either side yields no payload, so the change is rebound as a whole.
                if (oldItem == null || newItem == null) {
                    return null;
                }
                return itemCallback.getChangePayload(oldItem, newItem);
            }
        }, true);
    }

    /**
     * With no leading or trailing nulls on either side, the diff is dispatched unchanged.
     * Otherwise trailing-null changes go first, because their positions are based on
     * oldList.size() and stay valid only while the front is untouched. Leading-null changes at
     * position 0 follow, then the diff events shifted by the new leading count.
     */
    static <T> void dispatchUpdates(ListUpdateCallback updateCallback,
                                    TiledList<T> oldList,
                                    TiledList<T> newList,
                                    DiffUtil.DiffResult result) {
        int oldTrailingNulls = oldList.getSuffixCount();
        int newTrailingNulls = newList.getSuffixCount();
        int oldLeadingNulls = oldList.getPrefixCount();
        int newLeadingNulls = newList.getPrefixCount();
        if (oldTrailingNulls == 0
                && newTrailingNulls == 0
                && oldLeadingNulls == 0
                && newLeadingNulls == 0) {
            result.dispatchUpdatesTo(updateCallback);
        } else {
            if (oldTrailingNulls > newTrailingNulls) {
                // Trailing nulls removed.
                int count = oldTrailingNulls - newTrailingNulls;
                // Example: old size 100, old suffix 30 and new suffix 10 give count 20, removed
                // starting at position 80.
                updateCallback.onRemoved(oldList.size() - count, count);
            } else if (oldTrailingNulls < newTrailingNulls) {
                // Trailing nulls added. All new items need to be inserted.
                updateCallback.onInserted(oldList.size(), newTrailingNulls - oldTrailingNulls);
            }
            if (oldLeadingNulls > newLeadingNulls) {
                // Leading nulls removed.
                updateCallback.onRemoved(0, oldLeadingNulls - newLeadingNulls);
            } else if (oldLeadingNulls < newLeadingNulls) {
                // Leading nulls added. All new items need to be inserted.
                updateCallback.onInserted(0, newLeadingNulls - oldLeadingNulls);
            }
            // After the leading nulls are adjusted, the list starts with newLeadingNulls
            // placeholders, so every diff position must be moved past them.
            if (newLeadingNulls != 0) {
                result.dispatchUpdatesTo(new OffsetUpdateCallback(newLeadingNulls, updateCallback));
            } else {
                result.dispatchUpdatesTo(updateCallback);
            }
        }
    }

    /**
     * Forwards each event with the same fixed offset added to every position; counts and payloads
     * pass through unchanged.
     */
    private static class OffsetUpdateCallback implements ListUpdateCallback {
        private final int offset;
        private final ListUpdateCallback callback;

        OffsetUpdateCallback(int offset, ListUpdateCallback callback) {
            this.offset = offset;
            this.callback = callback;
        }

        @Override
        public void onInserted(int position, int count) {
            callback.onInserted(position + offset, count);
        }

        @Override
        public void onChanged(int position, int count, Object payload) {
            callback.onChanged(position + offset, count, payload);
        }

        @Override
        public void onRemoved(int position, int count) {
            callback.onRemoved(position + offset, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            callback.onMoved(fromPosition + offset, toPosition + offset);
        }
    }

}

/*
 * Binds a list of download rows to a RecyclerView, where each row is either a header or a download
 * and a download's status picks its row layout: completed, active (downloading, paused or queued)
 * or failed. getItemViewType and onCreateViewHolder must return and accept the same codes, with -1
 * kept for headers. Clicks and poster callbacks map a holder back to a list index through the
 * ad-wrapping adapter from the listener, when there is one. Updates and removals run on the UI
 * thread, find the row by id and then notify RecyclerView of the change.
 */
package com.gardelia.video.castitall.download;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.R;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.FormatUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.ControlUtils;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.List;

import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import unnamed.ThumbnailServlet;

public class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored as passed in, not copied; updateItem and removeItem change it in place, so each
     * change must be followed by a notify call on the UI thread.
     */
    private final List<DownloadRow> items;
    private final DownloadsActivity activity;
    private final DownloadsActivity.DownloadActionListener listener;
    private final DownloadManager2 downloadHelper;
    /**
     * Edge in pixels of the square posters: PosterTarget crops every bitmap to posterSize by
     * posterSize, and video thumbnail URLs request this size.
     */
    final int posterSize;

    public DownloadsAdapter(DownloadsActivity activity, List<DownloadRow> items, DownloadsActivity.DownloadActionListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        // Reads progress and total size for active rows while they are bound.
        downloadHelper = DownloadManager2.getInstance(activity);

        // The choice is made once, so the activity's RecyclerView must already have its layout
        // manager when the adapter is built.
        if (isGridLayout(activity.getRecyclerView())) {
            posterSize = this.activity.getResources().getDimensionPixelSize(R.dimen.downloads_poster_size_without_margin);
        } else {
            posterSize = this.activity.getResources().getDimensionPixelSize(R.dimen.downloads_poster_size);
        }
    }

    /**
     * Resolves the row a holder shows at the time of the click rather than at bind time, so a row
     * that has moved since binding still acts on its current item.
     */
    @Nullable
    private DownloadItem findItemForHolder(@NonNull RecyclerView.ViewHolder holder) {
        // RecyclerView reports -1 (NO_POSITION) for a holder with no position; with an ad adapter,
        // ad slots also fail to map back.
        int adapterPosition = holder.getAdapterPosition();
        MoPubRecyclerAdapter adapter = listener.getAdapter();
        int originalPosition;
        if (adapter == null) {
            originalPosition = adapterPosition;
        } else {
            originalPosition = adapter.getOriginalPosition(adapterPosition);
        }
        // A negative index is logged as an exception, and any index outside the list is also
        // logged, then null is returned so callers skip the click.
        if (originalPosition < 0) {
            AppSupport.logException(new Exception("Odd original position of " + originalPosition));
        }
        if (originalPosition < 0 || originalPosition >= items.size()) {
            AppSupport.logMessage("Strange, item at position " + adapterPosition + ":" + originalPosition + " is not within the length of array  " + items.size());
            return null;
        }
        DownloadRow downloadRow = items.get(originalPosition);
        if (downloadRow instanceof DownloadItem) {
            return (DownloadItem) downloadRow;
        } else {
            AppSupport.logMessage("Strange, item at position " + adapterPosition + ":" + originalPosition + " is not a download item");
            return null;
        }

    }

    private String buildPosterUrl(@NonNull String url, int posterSize) {
        return ThumbnailServlet.buildThumbnailUrl(url, posterSize, true);
    }

    /**
     * Skips the placeholder when the holder has been rebound to another row since the load began,
     * so a stale callback does not blank another row's poster.
     */
    final void showPlaceholder(@NonNull AppCompatImageView imageView, @NonNull RecyclerView.ViewHolder holder, int position) {
        if (isHolderAtPosition(holder, position)) {
            imageView.setImageResource(R.drawable.video_placeholder);
        }
    }

    /**
     * Starts an async Glide load into a PosterTarget that remembers the holder and position, so
     * the result is applied only if the holder still shows that row.
     */
    private void loadPoster(@NonNull final AppCompatImageView imageView,
                            @NonNull final DownloadItem downloadItem,
                            @NonNull RecyclerView.ViewHolder holder,
                            final int position) {

        String thumbnailToFetch;
        // A finished download takes its poster from the local file path, while every other status
        // uses the remote URL.
        if (downloadItem.getStatus() == DownloadStatus.COMPLETE) {
            thumbnailToFetch = downloadItem.getPath();
        } else {
            thumbnailToFetch = downloadItem.getUrl();
        }
        // With an empty source no request is made, and a recycled image view keeps whatever poster
        // it showed before.
        if (!TextUtils.isEmpty(thumbnailToFetch)) {
            final PosterTarget posterTarget = new PosterTarget(this, imageView, holder, position);
            // Videos are fetched through a thumbnail URL sized to posterSize, while any other file
            // type is loaded from the source itself.
            if (downloadItem.getFileType() == DownloadType.VIDEO) {
                final String thumbnailUrl = buildPosterUrl(thumbnailToFetch, posterSize);
                RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap();
                request.load((Object) ControlUtils.createThumbnailRequest(thumbnailUrl, true));
                request.into(posterTarget);
            } else {
                RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap();
                request.load(thumbnailToFetch);
                request.into(posterTarget);
            }
        }
    }


    /**
     * Compares indexes in this adapter's own list, translating the holder's position through the
     * ad adapter when present. For example, if an ad sits at adapter position 2, the holder at
     * adapter position 3 maps to original position 2 and matches a load started for position 2.
     */
    boolean isHolderAtPosition(@NonNull RecyclerView.ViewHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();
        MoPubRecyclerAdapter adapter = listener.getAdapter();
        int originalPosition;
        if (adapter == null) {
            originalPosition = adapterPosition;

        } else {
            originalPosition = adapter.getOriginalPosition(adapterPosition);
        }

        return originalPosition == position;
    }


    private boolean isGridLayout(@NonNull RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        return layoutManager instanceof GridLayoutManager;
    }

    private String getTitle(@NonNull DownloadItem downloadItem) {
        return FileUtils.parseFileName(downloadItem.getPath());
    }

    /**
     * Matches by id rather than by reference, so a fresh DownloadItem object for the same download
     * still finds its row. Header rows are skipped, and -1 means no match.
     */
    public int indexOfItem(@NonNull DownloadItem item) {
        DownloadRow downloadRow;
        for (int i = 0; i < items.size(); i++) {
            downloadRow = items.get(i);
            if (downloadRow instanceof DownloadItem && ((DownloadItem)downloadRow).getId() == item.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Posted to the UI thread so the list is only changed where RecyclerView reads it.
     */
    protected void updateItem(@NonNull final DownloadItem item) {
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                //Don't update if not COMPLETE and it should be marked complete
                if (item.getStatus() != DownloadStatus.COMPLETE &&
                        DownloadManager2.getInstance(activity).isComplete(item))
                {
                    return;
                }
                // An item whose id is not in the list is ignored, so an update that arrives after
                // a removal is dropped.
                int pos = indexOfItem(item);
                if (pos >= 0 ) {
                    // When a row leaves FAILED, the whole list is refreshed instead of the single
                    // row. Every other case replaces the row in place and refreshes only that
                    // position.
                    if (((DownloadItem) items.get(pos)).getStatus() == DownloadStatus.FAILED &&
                            item.getStatus() != DownloadStatus.FAILED ) {
                        items.set(pos, item);
                        notifyDataSetChanged();
                    } else if (pos >= 0 && pos < items.size()) {
                        items.set(pos, item);
                        notifyItemChanged(pos);
                    }
                }
            }
        });
    }

    /**
     * The delayed pass re-applies the same item object after 1000 ms on the main handler, carrying
     * whatever status that object holds by then.
     */
    public void updateItemDelayed(@NonNull final DownloadItem item) {
        //Do the update and do it again in a second
        updateItem(item);
        UiUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateItem(item);
            }
        }, 1000);
    }

    /**
     * Looks the row up by id on the UI thread and, if found, removes it and notifies only that
     * position so the rows after it shift.
     */
    public void removeItem(@NonNull final DownloadItem item) {
        UiUtils.runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                int pos = indexOfItem(item);
                if (pos >= 0 && pos < items.size()) {
                    items.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        DownloadRow downloadRow = items.get(position);
        if (downloadRow.isHeader()) {
            return -1;
        }
        return ((DownloadItem)downloadRow).getStatus().getCode();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the current row so the branch below matches the holder that
        // onCreateViewHolder built for that same code.
        int itemViewType = getItemViewType(position);
        DownloadRow downloadRow = items.get(position);
        if (downloadRow.isHeader()) {
            DownloadHeader dh = (DownloadHeader) downloadRow;
            HeaderViewHolder hvh = (HeaderViewHolder) holder;
            hvh.headerText.setText(dh.getTitle());
        } else {
            DownloadItem downloadItem = (DownloadItem) downloadRow;
            if (itemViewType == DownloadStatus.COMPLETE.getCode()) {
                CompletedViewHolder completedViewHolder = (CompletedViewHolder)holder;
                completedViewHolder.filenameText.setText(getTitle(downloadItem));
                loadPoster(completedViewHolder.posterView, downloadItem, holder, position);
            } else if (itemViewType == DownloadStatus.DOWNLOADING.getCode() ||
                    itemViewType == DownloadStatus.PAUSED.getCode() ||
                    itemViewType == DownloadStatus.QUEUED.getCode()) {
                ActiveViewHolder activeViewHolder = (ActiveViewHolder)holder;
                loadPoster(activeViewHolder.posterView, downloadItem, holder, position);
                long progress = downloadHelper.getProgress(downloadItem);
                long totalSize = downloadHelper.getTotalSize(downloadItem);
                // With an unknown or zero total size, no division is made, and the bar and text
                // keep whatever a recycled holder showed before.
                if (totalSize > 0) {
                    // Multiplies before dividing so integer division does not round small
                    // fractions to zero. For example, progress 512 and total 2048 give 100 × 512 /
                    // 2048 = 25; dividing first would give 0.
                    int percentComplete = (int) (100L * progress / totalSize);
                    activeViewHolder.progressBar.setProgress(percentComplete);

                    activeViewHolder.progressText
                            .setText(percentComplete + "% (" + FormatUtils.formatBytes(progress) + "/" + FormatUtils.formatBytes(totalSize) + ")");
                }
                activeViewHolder.filenameText.setText(getTitle(downloadItem));

                // Downloading shows a pause icon and paused shows a play icon. Queued hides the
                // bar and replaces the progress text set above with the pending label.
                if (downloadItem.getStatus() == DownloadStatus.DOWNLOADING) {
                    activeViewHolder.progressBar.setVisibility(View.VISIBLE);
                    activeViewHolder.pauseButton.setVisibility(View.VISIBLE);
                    activeViewHolder.pauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
                } else if (downloadItem.getStatus() == DownloadStatus.PAUSED) {
                    activeViewHolder.progressBar.setVisibility(View.VISIBLE);
                    activeViewHolder.pauseButton.setVisibility(View.VISIBLE);
                    activeViewHolder.pauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                } else if (downloadItem.getStatus() == DownloadStatus.QUEUED) {
                    activeViewHolder.progressBar.setVisibility(View.GONE);
                    activeViewHolder.pauseButton.setVisibility(View.VISIBLE);
                    activeViewHolder.pauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    activeViewHolder.progressText.setText(R.string.download_pending_label);
                }

            } else if (itemViewType == DownloadStatus.FAILED.getCode()) {
                FailedViewHolder failedViewHolder = (FailedViewHolder) holder;
                failedViewHolder.filenameText.setText(getTitle(downloadItem));
                failedViewHolder.errorText.setText(downloadItem.getErrorMessage());
            } else {
                // Statuses outside the four handled ones are only logged, and the holder keeps its
                // previous contents.
                AppSupport.logException(new Exception("Couldn't find view type " + itemViewType));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = activity.getLayoutInflater();
        if (i == -1) {
            return new HeaderViewHolder(inflater.inflate(R.layout.download_item_header, viewGroup, false));
        } else if (i == DownloadStatus.COMPLETE.getCode()) {
            return new CompletedViewHolder(inflater.inflate(R.layout.download_item_completed, viewGroup, false));
        } else if (i == DownloadStatus.DOWNLOADING.getCode() ||
                i == DownloadStatus.PAUSED.getCode() ||
                i == DownloadStatus.QUEUED.getCode()) {
            return new ActiveViewHolder(inflater.inflate(R.layout.download_item_active, viewGroup, false));
        } else if (i == DownloadStatus.FAILED.getCode()) {
            return new FailedViewHolder(inflater.inflate(R.layout.download_item_failed, viewGroup, false));
        } else {
            AppSupport.logException(new Exception("Couldn't find view type " + i));
            // An unknown type is logged and null is returned to RecyclerView.
            return null;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView headerText;
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            headerText = (TextView)itemView.findViewById(R.id.download_header);
        }
    }

    private class FailedViewHolder extends RecyclerView.ViewHolder {
        private final TextView filenameText;
        private final View removeButton;
        private final View retryButton;
        private final TextView errorText;

        public FailedViewHolder(@NonNull View itemView) {
            super(itemView);
            filenameText = (TextView) itemView.findViewById(R.id.filename);
            removeButton = itemView.findViewById(R.id.download_remove);
            errorText = (TextView) itemView.findViewById(R.id.download_error);
            retryButton = itemView.findViewById(R.id.download_retry);

            // One listener serves both buttons and branches on the clicked view's id. Remove
            // cancels the download, and retry goes through the same toggle call that active rows
            // use for pause and resume.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadItem item = findItemForHolder(FailedViewHolder.this);
                    if (item == null) {
                        return;
                    }
                    switch (view.getId()) {
                        case R.id.download_remove:
                            DownloadsAdapter.this.listener.onItemCancelled(item);
                            break;
                        case R.id.download_retry:
                            DownloadsAdapter.this.listener.onToggleDownload(item);
                            break;
                    }
                }
            };
            removeButton.setOnClickListener(listener);
            retryButton.setOnClickListener(listener);
        }
    }

    private class ActiveViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView pauseButton;
        private final TextView filenameText;
        private final View removeButton;
        private final ProgressBar progressBar;
        private final TextView progressText;
        private final AppCompatImageView posterView;

        public ActiveViewHolder(@NonNull View itemView) {
            super(itemView);
            pauseButton = (AppCompatImageView) itemView.findViewById(R.id.download_pause);
            progressBar = (ProgressBar) itemView.findViewById(R.id.download_progress_bar);
            progressText = (TextView) itemView.findViewById(R.id.download_progress_text);
            filenameText = (TextView) itemView.findViewById(R.id.filename);
            removeButton = itemView.findViewById(R.id.download_remove);
            posterView = (AppCompatImageView) itemView.findViewById(R.id.video_poster);

            // The pause button toggles between pause and resume, and the remove button cancels the
            // download. Both look the item up when clicked.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadItem item = findItemForHolder(ActiveViewHolder.this);
                    if (item == null) {
                        return;
                    }
                    switch (view.getId()) {
                        case R.id.download_pause:
                            DownloadsAdapter.this.listener.onToggleDownload(item);
                            break;
                        case R.id.download_remove:
                            DownloadsAdapter.this.listener.onItemCancelled(item);
                            break;
                    }
                }
            };
            pauseButton.setOnClickListener(listener);
            removeButton.setOnClickListener(listener);
        }
    }

    private class CompletedViewHolder extends RecyclerView.ViewHolder {
        private final TextView filenameText;
        private final View overflowMenuButton;
        private final AppCompatImageView posterView;

        public CompletedViewHolder(@NonNull View itemView) {
            super(itemView);
            filenameText = (TextView) itemView.findViewById(R.id.filename);
            overflowMenuButton = itemView.findViewById(R.id.download_complete_overflow_menu);
            posterView = (AppCompatImageView) itemView.findViewById(R.id.video_poster);
            // Tapping anywhere on the row opens the item and passes the poster view along with it.
            itemView.findViewById(R.id.downloads_item_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadItem item = findItemForHolder(CompletedViewHolder.this);
                    if (item == null) {
                        return;
                    }
                    listener.onOpen(item, posterView);
                }
            });
            overflowMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View anchor) {
                    // The menu is inflated before the item lookup. If the holder no longer maps to
                    // a download, the popup is never shown.
                    PopupMenu popup = new PopupMenu(activity, anchor);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.download_item_menu, popup.getMenu());
                    final DownloadItem item = findItemForHolder(CompletedViewHolder.this);
                    if (item == null) {
                        return;
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.add_to_queue:
                                    listener.onQueue(item);
                                    return true;
                                case R.id.cast_video:
                                    listener.onOpen(item, posterView);
                                    return true;
                                case R.id.remove_from_app:
                                    listener.onItemRemoved(item);
                                    return true;
                                case R.id.remove_from_disk:
                                    listener.onItemDeleted(item);
                                    return true;
                                case R.id.open_with:
                                    listener.onPlay(item);
                                    return true;

                            }
                            return false;
                        }
                    });
                    popup.show();
                }
            });


        }
    }
}

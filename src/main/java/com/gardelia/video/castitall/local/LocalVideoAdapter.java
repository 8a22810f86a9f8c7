/*
 * Binds rows of a cursor of local video files to RecyclerView items and turns a tapped row into a
 * WebVideo that the listener casts, queues or opens. Each bind moves the shared cursor to the row
 * and reads the path and duration. It then sizes the poster and margins for grid or list layout,
 * fills the title, type and duration texts from the file and CastDatabase, and starts a Glide
 * bitmap load into a PosterTarget. Clicks and isPositionBound map RecyclerView positions through
 * the listener's MoPubRecyclerAdapter when one exists, so a late poster is applied only to a
 * holder still showing its row.
 */
package com.gardelia.video.castitall.local;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.DbQueueItem;
import com.gardelia.video.castitall.videolist.VideoItemMenuListener;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.connectsdk.core.MediaInfo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.TimeFormatUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.ControlUtils;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.ThumbnailServlet;
import com.bumptech.glide.RequestBuilder;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;

public class LocalVideoAdapter
        extends RecyclerView.Adapter<LocalVideoAdapter.VideoViewHolder> {

    private static final String logTag = "com.gardelia.video.castitall.local.l";

    private final Context context;
    /**
     * Pixel size used both as the thumbnail request width and as the square crop size in
     * PosterTarget; it is fixed once, from the layout manager present at construction.
     */
    final int posterSize;
    private final VideoItemMenuListener listener;
    /**
     * Shared by binding and clicks; every reader calls moveToPosition first, so none relies on
     * where another left it. Column 0 holds the file path and column 1 the duration.
     */
    private final Cursor cursor;
    private final RecyclerView recyclerView;

    public LocalVideoAdapter(Context context, RecyclerView recyclerView, Cursor cursor,
                             VideoItemMenuListener listener) {
        this.context = context;
        this.listener = listener;
        this.cursor = cursor;
        // A RecyclerView with no layout manager yet counts as non-grid here, so it gets the list
        // poster size even if a GridLayoutManager is set later.
        this.posterSize = isGridLayout(recyclerView) ?
                getContext().getResources().getDimensionPixelSize(R.dimen.local_videos_poster_size_without_margin) :
                getContext().getResources().getDimensionPixelSize(R.dimen.local_videos_poster_size);
        this.recyclerView = recyclerView;
        setHasStableIds(false);
    }

    /**
     * Builds the item from the path alone: the MIME type comes from the extension, the media type
     * from that MIME type or the file name, and the title is the file name without its extension.
     * The single source carries the file's byte length.
     */
    protected static WebVideo createVideoItem(String localPath, CursorRow row) {
        File videoFile = new File(localPath);
        String extension = FileUtils.getFileExtension(localPath);
        String mimeType = MediaUtils.getMimeFromExtension(extension);
        MediaInfo.MediaType type = MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(mimeType, localPath);

        WebVideo videoItem = new WebVideo(
                type,
                getThumbnailPath(videoFile, -1),
                false,
                null,
                FileUtils.removeExtension(videoFile.getName()),
                "local");
        // The row snapshot of cursor and position is attached as the item's listener.
        videoItem.setListener(row);
        videoItem.addSource(localPath, mimeType, videoFile.length());
        return videoItem;
    }

    /**
     * A non-positive width is replaced by the servlet maximum. For example, -1 from
     * createVideoItem requests the largest thumbnail, while posterSize from binding requests
     * exactly the displayed size.
     */
    private static String getThumbnailPath(File videoFile, int posterWidth) {
        String absolutePath = videoFile.getAbsolutePath();
        if (posterWidth <= 0) {
            posterWidth = ThumbnailServlet.getMaxThumbnailSize();
        }
        return ThumbnailServlet.buildThumbnailUrl(absolutePath,
                posterWidth, true);
    }

    private boolean isGridLayout(RecyclerView recyclerView) {
        return recyclerView.getLayoutManager() instanceof GridLayoutManager;
    }

    /**
     * The row layout and the more button both route to onClick, which tells them apart by view id.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final AppCompatImageView poster;

        private final AppCompatTextView title;
        private final AppCompatTextView type;
        private final AppCompatTextView progress;
        private final AppCompatImageView moreButton;

        public VideoViewHolder(LocalVideoAdapter adapter, View itemView) {
            super(itemView);
            View urlLayout = itemView.findViewById(R.id.local_videos_item_layout);
            poster = itemView.findViewById(R.id.video_poster);
            type = itemView.findViewById(R.id.video_type);
            title = itemView.findViewById(R.id.video_title);
            progress = itemView.findViewById(R.id.video_progress);
            moreButton = itemView.findViewById(R.id.local_videos_item_more);
            itemView.findViewById(R.id.local_videos_item_layout);
            View moreButtonLayout = itemView.findViewById(R.id.more_button_layout);

            urlLayout.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            // Returning true consumes the long press, so no click fires after it; the press only
            // starts the title marquee so a long, truncated name scrolls.
            urlLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    UiUtils.enableMarquee(title);
                    return true;
                }
            });
        }

        @Override
        public void onClick(final View v) {
            CastItAllApplication.isPremium(getContext());
            int adapterPosition = getAdapterPosition();
            MoPubRecyclerAdapter moPubAdapter = listener.getAdapter();
            //This will be different when there is an ad in list
            final int position = moPubAdapter == null ? adapterPosition : moPubAdapter.getOriginalPosition(adapterPosition);
            if (position < 0) {
                AppSupport.logException(new Exception("Odd original position of " + position));
                //This should never happen
                return;
            }

            if (isCursorClosed()) {
                //safety
                return;
            }
            // The same cursor row is read again here because binding may have moved the cursor
            // elsewhere since this holder was bound.
            cursor.moveToPosition(position);
            String localPath = cursor.getString(0);
            File videoFile = new File(localPath);
            String absolutePath = videoFile.getAbsolutePath();

            final WebVideo item = createVideoItem(absolutePath,
                    new CursorRow(cursor, position));

            if (listener == null) {
                AppSupport.logException(new NullPointerException("Listener is null"));
                return;
            }

            // A tap on the row casts right away and passes the poster view along; the more button
            // opens a popup with queue and open-with actions.
            switch (v.getId()) {
                case R.id.local_videos_item_layout:
                    listener.onCastWithImage(item, absolutePath, poster);
                    break;
                case R.id.local_videos_item_more:
                    PopupMenu popupMenu = new PopupMenu(getContext(), v);
                    popupMenu.getMenuInflater().inflate(R.menu.local_videos_item_menu, popupMenu.getMenu());
                    // The menu callback uses the item and path captured at click time, not the
                    // cursor, which may have moved by the time a menu entry is chosen. Ids other
                    // than the two handled return false, leaving the event unhandled.
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            switch (menuItem.getItemId()) {
                                case R.id.add_to_queue:
                                    listener.onAddToQueue(item, absolutePath);
                                    return true;
                                case R.id.open_with:
                                    listener.onPlay(item, item.getOtherSource(0));
                                    return true;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                    break;
            }
        }
    }

    /**
     * Maps the holder's current adapter position the same way onClick does and compares it with
     * the row a load was started for. The result is false once the holder has been rebound to
     * another row.
     */
    final boolean isPositionBound(VideoViewHolder holder, int originalPosition) {
        int boundPosition = holder.getAdapterPosition();
        MoPubRecyclerAdapter moPubAdapter = listener.getAdapter();
        int actualPosition = moPubAdapter == null ? boundPosition : moPubAdapter.getOriginalPosition(boundPosition);
        boolean result = actualPosition == originalPosition;
        return result;
    }

    /**
     * The check keeps a late load start or failure for an old row from blanking a holder that now
     * shows another video.
     */
    final void showPlaceholder(VideoViewHolder holder, int originalPosition) {
        if (isPositionBound(holder, originalPosition)) {
            holder.poster.setImageResource(R.drawable.video_placeholder);
        }
    }

    /**
     * A null or closed cursor counts as empty: getItemCount returns 0 and binding and clicks
     * return early.
     */
    private boolean isCursorClosed() {
        return cursor == null || cursor.isClosed();
    }


    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        if (isCursorClosed()) {
            return;
        }
        cursor.moveToPosition(position);
        String localPath = cursor.getString(0);
        long duration;
        try {
            // A failed read leaves the duration at -1, which hides the duration text below.
            duration = cursor.getLong(1);
        } catch (Throwable t) {
            duration = -1;
            Log.w(logTag, "Error getting duration for " + localPath, t);
            AppSupport.logException(t);
        }

        // Read failures here and below are logged and reported, but binding goes on.
        try {
            long modificationDate = cursor.getLong(2);
        } catch (Throwable t) {
            Log.w(logTag, "Error getting mod date for " + localPath, t);
            AppSupport.logException(t);
        }

        try {
            long length = cursor.getLong(3);
        } catch (Throwable t) {
            Log.w(logTag, "Error getting length for " + localPath, t);
            AppSupport.logException(t);
        }

        // The layout params are changed in place. Both branches set every field, so a holder
        // recycled from the other layout mode is fully reset.
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) holder.poster.getLayoutParams();

        ViewGroup.MarginLayoutParams containerLayoutParams =
                (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        ViewGroup.MarginLayoutParams moreButtonLayoutParams =
                (ViewGroup.MarginLayoutParams) holder.moreButton.getLayoutParams();
        boolean isGridLayout = isGridLayout(recyclerView);
        // Grid items get the card background, no poster margins, the poster size without margin
        // and no side margins. List items get the window background and the margin dimensions.
        if (isGridLayout) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.tablet_item_card_background));
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            int size = context.getResources().getDimensionPixelSize(R.dimen.local_videos_poster_size_without_margin);
            layoutParams.width = size;
            layoutParams.height = size;
            containerLayoutParams.leftMargin = 0;
            moreButtonLayoutParams.rightMargin = 0;
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.window_background));
            layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.local_videos_poster_margin);
            layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.local_videos_poster_margin);
            int size = context.getResources().getDimensionPixelSize(R.dimen.local_videos_poster_size);
            layoutParams.width = size;
            layoutParams.height = size;
            containerLayoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.local_videos_item_left_margin);
            moreButtonLayoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.overflow_dots_in_list_item_right_margin);
        }

        File videoFile = new File(localPath);
        // The full file name with its extension is shown, unlike the WebVideo title, which drops
        // the extension.
        holder.title.setText(videoFile.getName());

        String extension = FileUtils.getFileExtension(videoFile.getAbsolutePath());
        long now = System.currentTimeMillis();
        // Looked up by absolute path; with no history entry, both the date and the progress values
        // below become -1.
        DbQueueItem queueItem = CastDatabase.getLatestPlayHistoryByUrl(videoFile.getAbsolutePath());
        long postedDate = queueItem == null ? -1 : queueItem.getAdded();
        if (postedDate > 0) {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTimeInMillis(postedDate);
            String format = TimeFormatUtils.formatMonthDay(calendar.getTime());
        }
        CastDatabase.VideoSize videoSize = CastDatabase.getVideoSize(videoFile.getAbsolutePath());
        // For example, an mp4 file with a valid stored size shows the extension followed by "
        // (1920x1080)"; without a valid size only the extension is shown.
        String type = extension;
        if (videoSize != null && videoSize.isValid()) {
            type += " (" + videoSize.getWidth() + "x" + videoSize.getHeight() + ")";
        }
        holder.type.setText(type);
        long progress = queueItem == null ? -1 : queueItem.getId();

        long rememberedDuration = duration;
        // Three outcomes: progress and duration both positive give the played-progress string with
        // both values formatted; only a positive duration gives the duration alone; otherwise the
        // view is hidden. Progress 0 with duration 90000 therefore shows just the formatted
        // duration.
        String progressText = progress > 0 && rememberedDuration > 0
                ? context.getString(R.string.played_progress_video_list_item,
                TimeFormatUtils.formatEpochTime(progress),
                TimeFormatUtils.formatEpochTime(rememberedDuration)) : null;
        if (progressText != null) {
            holder.progress.setText(progressText);
            holder.progress.setVisibility(View.VISIBLE);
        } else if (rememberedDuration > 0) {
            holder.progress.setText(TimeFormatUtils.formatEpochTime(rememberedDuration));
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            holder.progress.setVisibility(View.GONE);
        }

        // The request width is posterSize, so the thumbnail matches the size PosterTarget crops
        // to.
        String thumbnailPath = getThumbnailPath(videoFile, posterSize);
        if (thumbnailPath != null) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                .asBitmap();
            // The cast selects RequestBuilder's load(Object) overload for the request object that
            // ControlUtils builds.
            requestBuilder.load((Object) ControlUtils.createThumbnailRequest(thumbnailPath, true));
            // A new target carries this holder and bind position, so the result can be checked
            // against the holder's later reuse.
            requestBuilder.into(new PosterTarget(this, holder, position));
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return isCursorClosed() ? 0 : cursor.getCount();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(
                parent.getContext()).inflate(
                R.layout.local_video_item, parent, false);
        return new VideoViewHolder(this, view);
    }
}

/*
 * Shows the rows of a cursor as grid cells. Column 0 of each row is a local image file path, and
 * each cell shows the file name and a thumbnail loaded with Glide from a ThumbnailServlet URL.
 * Each bind starts an asynchronous load into a ThumbnailTarget, which calls back into
 * isHolderAtPosition, showThumbnail or showPlaceholder. The view therefore changes only if the
 * holder still shows the same row. A click maps the holder position back to a cursor row, through
 * the listener's MoPubRecyclerAdapter when ads are interleaved, then builds an IMAGE WebVideo and
 * hands it to the listener to cast, open or queue. A null or closed cursor makes the adapter
 * report zero items and ignore clicks.
 */
package com.gardelia.video.castitall.local;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.videolist.VideoItemMenuListener;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.connectsdk.core.MediaInfo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.ControlUtils;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.io.File;

import unnamed.ColorResolver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import unnamed.ThumbnailServlet;

public class LocalImagesAdapter extends RecyclerView.Adapter<LocalImagesAdapter.ImageViewHolder> {
    private final Context context;

    private final VideoItemMenuListener listener;
    /**
     * Pixel width requested from the thumbnail servlet for grid cells, read once from a dimension
     * resource in the constructor.
     */
    private final int thumbnailWidth;
    /**
     * Received from the caller and never closed here. Binding and clicks both move its position,
     * so each read is preceded by moveToPosition.
     */
    private final Cursor cursor;

    /**
     * Builds an IMAGE WebVideo from a file path. The thumbnail URL is requested at the servlet's
     * maximum size, the title is the file name without its extension, and the single source
     * carries the path, a MIME type guessed from the extension and the file's byte length (0 if
     * the file does not exist).
     */
    protected static WebVideo createVideoItem(String videoPath, LocalImageListener listener) {
        File f = new File(videoPath);
        String mime = MediaUtils.getMimeFromExtension(FileUtils.getFileExtension(videoPath));

        String thumbnailUrl = createThumbnailPath(f, -1);

        WebVideo video = new WebVideo(MediaInfo.MediaType.IMAGE, thumbnailUrl, false, null, FileUtils.removeExtension(f.getName()), "local");
        video.setListener(listener);
        video.addSource(videoPath, mime, f.length());
        return video;
    }

    /**
     * Non-positive widths fall back to the servlet's maximum thumbnail size. For example,
     * createVideoItem passes -1 and so always asks for the largest thumbnail.
     */
    private static String createThumbnailPath(File f, int width) {
        if (width <= 0) {
            width = ThumbnailServlet.getMaxThumbnailSize();
        }

        return ThumbnailServlet.buildThumbnailUrl(f.getAbsolutePath(), width, true);
    }

    /**
     * One grid cell. The whole cell and the overflow button both route to onClick, which tells
     * them apart by view id.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView thumbnailView;
        private final TextView nameView;
        private final AppCompatImageView moreButton;
        private final View layout;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (AppCompatImageView) itemView.findViewById(R.id.image_item);
            nameView = (TextView) itemView.findViewById(R.id.image_name);
            moreButton = (AppCompatImageView) itemView.findViewById(R.id.image_item_more);
            moreButton.setOnClickListener(this);
            layout = itemView.findViewById(R.id.image_layout);
            layout.setOnClickListener(this);
            // A long press only flashes a ripple on the name; returning true consumes the event,
            // so no click follows.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    UiUtils.flashRipple(nameView);
                    return true;
                }
            });
        }

        @Override
        public void onClick(final View view) {
            CastItAllApplication.onUserInteraction(getContext());
            // With ads interleaved, adapter positions count ad slots, so getOriginalPosition
            // converts back to the cursor row. A negative result is logged and the click is
            // dropped.
            int position = getAdapterPosition();
            MoPubRecyclerAdapter moPubAdapter = listener.getAdapter();
            if (moPubAdapter != null) {
                position = moPubAdapter.getOriginalPosition(position);
            }

            if (position < 0) {
                AppSupport.logException(new Exception("Odd original position of " + position));
                return;
            }

            if (isCursorUnavailable()) {
                return;
            }

            cursor.moveToPosition(position);
            // Column 0 is assumed to be the file path, as in the binding code below.
            String videoPath = cursor.getString(0);

            final File f = new File(videoPath);
            final String path = f.getAbsolutePath();
            // The absolute file path is also what the listener receives as the thumbnail/page URL.
            final String thumbUrl = path;

            final WebVideo video = createVideoItem(path, new LocalImageListener(cursor, position));
            if (listener == null) {
                AppSupport.logException(new NullPointerException("Listener is null"));
                return;
            }
            // Only the cell layout and the overflow button register this handler, so no other ids
            // arrive here.
            switch (view.getId()) {
                case R.id.image_layout:
                    listener.onCastWithImage(video, thumbUrl, thumbnailView);
                    break;
                case R.id.image_item_more:
                    PopupMenu popupMenu = new PopupMenu(getContext(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.local_images_item_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.open_with: {
                                    // Open with hands the video's source at index 0 to the
                                    // listener's play callback.
                                    listener.onPlay(video, video.getOtherSource(0));
                                    return true;
                                }
                                case R.id.add_to_queue: {
                                    listener.onAddToQueue(video, thumbUrl);
                                    return true;
                                }
                                default:
                                    return false;
                            }
                        }
                    });
                    popupMenu.show();
                    break;
            }
        }
    }

    /**
     * The recyclerView argument is not stored. The thumbnail width is resolved here once, not on
     * each bind.
     */
    public LocalImagesAdapter(Context context, RecyclerView recyclerView, Cursor cur, VideoItemMenuListener listener) {
        this.context = context;
        this.listener = listener;
        cursor = cur;
        thumbnailWidth = getContext().getResources().getDimensionPixelSize(R.dimen.local_images_thumbnail_width);
        setHasStableIds(false);
    }

    /**
     * Compares the holder's current position, mapped back past ad slots, with the cursor row a
     * load was started for. For example, a holder bound to row 5 and then recycled to row 12
     * returns false for 5, so a late result for row 5 is not drawn into it. A holder with no
     * position (-1) never matches a real row.
     */
    final boolean isHolderAtPosition(final ImageViewHolder holder, final int position) {
        int currentPosition = holder.getAdapterPosition();
        MoPubRecyclerAdapter moPubAdapter = listener.getAdapter();
        if (moPubAdapter != null) {
            currentPosition = moPubAdapter.getOriginalPosition(currentPosition);
        }
        return currentPosition == position;
    }

    /**
     * Shows a centred generic image icon on a grey background, but only while the holder still
     * shows that row.
     */
    final void showPlaceholder(final ImageViewHolder holder, final int position) {
        if (isHolderAtPosition(holder, position)) {
            holder.thumbnailView.setImageResource(R.drawable.ic_image_black_24dp);
            holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
            holder.thumbnailView.setBackgroundColor(ColorResolver.getColor(context, R.color.grey_300));
        }
    }

    /**
     * Guards every cursor access; a closed cursor counts the same as none.
     */
    private boolean isCursorUnavailable() {
        return cursor == null || cursor.isClosed();
    }

    protected void logTiming(long start, String event) {
        if (PermissionUtils.isLoggingEnabled()) {
            String output = "Img timing - " + event + " " + (System.currentTimeMillis() - start);
            System.currentTimeMillis();
        }
    }

    /**
     * Draws without checking the position, so callers must first confirm the holder still shows
     * the row, as ThumbnailTarget does.
     */
    protected void showThumbnail(Bitmap resource, ImageViewHolder holder) {
        holder.thumbnailView.setImageBitmap(resource);
        holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.thumbnailView.setBackgroundColor(ColorResolver.getColor(context, R.color.black));
    }

    /**
     * Sets the name synchronously, then starts an asynchronous Glide bitmap load of the servlet
     * thumbnail URL. The target records this position so that a recycled holder can reject a late
     * result.
     */
    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        long start = System.currentTimeMillis();
        if (!isCursorUnavailable()) {
            logTiming(start, "checkClosed");
            cursor.moveToPosition(position);
            logTiming(start, "move");
            String videoPath = cursor.getString(0);
            logTiming(start, "getpath");
            File f = new File(videoPath);
            logTiming(start, "file");

            holder.nameView.setText(f.getName());
            logTiming(start, "name");

            final String path = f.getAbsolutePath();
            logTiming(start, "thumnail address");
            if (path != null) {
                String thumbnailLocation = ThumbnailServlet.buildThumbnailUrl(path, thumbnailWidth, true);
                logTiming(start, "glide");
                RequestOptions options = new RequestOptions().centerCrop();
                RequestBuilder<Bitmap> bitmapRequest = Glide.with(context).asBitmap();

                bitmapRequest.load((Object) ControlUtils.createThumbnailRequest(thumbnailLocation, true));
                // The ThumbnailTarget decides on delivery whether to draw, show the placeholder,
                // or ask for a rebind.
                bitmapRequest.apply(options).into(new ThumbnailTarget(this, holder, position));
            }
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        // A null or closed cursor reports an empty list, so RecyclerView requests no binds.
        if (!isCursorUnavailable()) {
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.local_images_item, parent, false);
        return new ImageViewHolder(v);
    }
}

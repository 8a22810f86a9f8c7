/*
 * Binds a caller-owned list of DbQueueItem history rows to a RecyclerView in list or grid styling,
 * and turns taps into WebVideo objects handed to a RecentVideosListener. Each bind fills the row's
 * text views and starts a Glide load into a new PosterTarget. That target calls back into
 * isAtPosition and resetPlaceholder, so late results only touch a holder still showing the same
 * row. Positions are mapped back through the listener's MoPub wrapper when it supplies one, so
 * indexes passed to the listener refer to the backing list. Non-premium users get dimmed posters
 * and a premium prompt instead of any action.
 */
package com.gardelia.video.castitall.recentvideos;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.gardelia.video.castitall.videolist.WebVideo;
import com.connectsdk.core.MediaInfo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.TimeFormatUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.cast.util.connectsdkhelper.control.ControlUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import unnamed.PremiumPrompt;
import unnamed.ThumbnailServlet;
import com.bumptech.glide.RequestBuilder;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;

public class RecentVideosAdapter extends RecyclerView.Adapter<RecentVideosAdapter.VideoViewHolder> {
    private static final String TAG = "com.gardelia.video.castitall.recentvideos.a";
    /**
     * Queried only when the overflow menu opens, to learn whether a device is connected and of
     * which kind.
     */
    private final PlaybackController controller = PlaybackController.getInstance((PlaybackControl) null);
    private final Context context;
    private final RecentVideosListener listener;
    /**
     * Square poster edge in pixels, chosen once in the constructor; PosterTarget crops fetched
     * bitmaps to it, and it is passed with the address to ellipsize.
     */
    final int posterSize;
    private final RecyclerView recyclerView;
    /**
     * The caller's list, kept by reference; removeItem and setItem change it in place, and
     * getItemCount reads its size.
     */
    private final ArrayList<DbQueueItem> videos;

    /**
     * Holds one row's views; the row layout and the overflow button share a single click handler
     * that tells them apart by view id.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final AppCompatImageView posterView;
        private final AppCompatTextView typeView;
        private final AppCompatTextView titleView;
        private final AppCompatTextView progressView;
        private final AppCompatImageView moreButton;
        private final AppCompatTextView hostView;

        public VideoViewHolder(View view) {
            super(view);
            View itemLayout = view.findViewById(R.id.video_list_item_layout);
            this.posterView = (AppCompatImageView) view.findViewById(R.id.video_poster);
            this.typeView = (AppCompatTextView) view.findViewById(R.id.video_type);
            this.titleView = (AppCompatTextView) view.findViewById(R.id.video_title);
            this.progressView = (AppCompatTextView) view.findViewById(R.id.video_progress);
            this.moreButton = (AppCompatImageView) view.findViewById(R.id.video_list_item_more);
            this.hostView = (AppCompatTextView) view.findViewById(R.id.video_host);
            itemLayout.setOnClickListener(this);
            this.moreButton.setOnClickListener(this);
            // Returning true consumes the long press, so no click follows it; the press only
            // flashes the title and host.
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view2) {
                    UiUtils.flashRipple(VideoViewHolder.this.titleView);
                    UiUtils.flashRipple(VideoViewHolder.this.hostView);
                    return true;
                }
            });
        }

        @Override
        public void onClick(final View view) {
            // Premium gate: only premium users reach an action, and everyone else gets the prompt
            // in the else branch.
            if (CastItAllApplication.isPremium(RecentVideosAdapter.this.getContext())) {
                MoPubRecyclerAdapter moPubAdapter = RecentVideosAdapter.this.listener.getAdapter();
                // getAdapterPosition counts positions in the adapter the RecyclerView holds; when
                // the listener supplies a MoPub wrapper, that count includes ad slots, so it is
                // mapped back to an index into videos. With one ad placed before the row, a
                // wrapper position of 5 maps back to 4.
                final int adapterPosition = moPubAdapter == null ? getAdapterPosition() : moPubAdapter.getOriginalPosition(getAdapterPosition());
                // A negative value such as RecyclerView.NO_POSITION (-1) means the holder is not
                // tied to a row right now, so the click is logged and dropped before the list is
                // indexed.
                if (adapterPosition < 0) {
                    AppSupport.logException(new Exception("Odd original position of " + adapterPosition));
                    return;
                }
                final DbQueueItem dbQueueItem = (DbQueueItem) RecentVideosAdapter.this.videos.get(adapterPosition);
                // The list can hold null entries; onBindViewHolder logs them too, and a tap on one
                // does nothing.
                if (dbQueueItem == null) {
                    Log.w(RecentVideosAdapter.TAG, "Video is null");
                    AppSupport.logException(new Exception("Video is null at " + adapterPosition + " and adapter pos " + getAdapterPosition() + " with items " + RecentVideosAdapter.this.videos.size()));
                    return;
                }
                // A blank stored title falls back to the page title.
                String title = TextUtils.isEmpty(dbQueueItem.getTitle()) ? dbQueueItem.getPageTitle() : dbQueueItem.getTitle();
                final String url = dbQueueItem.getAddress();
                // The media type is guessed from the address alone, with a null mime passed in,
                // and the same address is added as a source below.
                final WebVideo webVideo = new WebVideo(MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(null, url), dbQueueItem.getPoster(), false, dbQueueItem.getWebPageAddress(), title, "recentVideos");
                // readPlayHistory hands the stored agent in the referrer slot and the referrer in
                // the page title slot (the userAgent slot holds the list title).
                webVideo.setUserAgent(dbQueueItem.getReferrer());
                webVideo.setReferrer(dbQueueItem.getPageTitle());
                webVideo.setOrigin(dbQueueItem.getOriginHeader());
                webVideo.setOrigin(dbQueueItem.getOriginHeader());
                // The source is added with a null mime, which is why the overflow menu falls back
                // to the file extension to judge whether it is a stream.
                webVideo.addSource(url, null, -1L);
                if (RecentVideosAdapter.this.listener != null) {
                    // A tap on the row casts straight away along with the poster view; the
                    // overflow button builds and shows the action menu; any other id does nothing.
                    switch (view.getId()) {
                        case R.id.video_list_item_layout:
                            RecentVideosAdapter.this.listener.onCastWithImage(webVideo, url, this.posterView);
                            return;
                        case R.id.video_list_item_more:
                            PopupMenu popupMenu = new PopupMenu(RecentVideosAdapter.this.getContext(), view);
                            popupMenu.getMenuInflater().inflate(R.menu.recent_video_list_item_menu, popupMenu.getMenu());
                            MenuItem liveStreamItem = popupMenu.getMenu().findItem(R.id.play_live_stream);
                            MenuItem webPageItem = popupMenu.getMenu().findItem(R.id.open_web_page);
                            // Open web page only shows when the item stored a page address.
                            if (TextUtils.isEmpty(dbQueueItem.getWebPageAddress())) {
                                webPageItem.setVisible(false);
                            } else {
                                webPageItem.setVisible(true);
                            }
                            // When the source carries no mime, its extension decides. A known
                            // extension maps through MediaUtils, and any extension
                            // containing "m3u" (m3u, m3u8) falls back to the HLS mime.
                            final WebVideo.OtherSource otherSource = webVideo.findOtherSource(url);
                            String mime = otherSource != null ? otherSource.getMime() : null;
                            if (mime == null && otherSource != null) {
                                String fileExtension = FileUtils.getFileExtension(otherSource.getSource());
                                mime = MediaUtils.getMimeFromExtension(fileExtension);
                                if (mime == null && fileExtension != null && fileExtension.toLowerCase().contains("m3u")) {
                                    mime = "application/x-mpegurl";
                                }
                            }
                            boolean castDevice = RecentVideosAdapter.this.controller.isCastDevice();
                            boolean dlnaDevice = RecentVideosAdapter.this.controller.isDlnaConnected();
                            // Play live stream shows for an adaptive-stream mime when no device is
                            // connected or when the device is Cast or DLNA. For example, if the
                            // mime passes the check and a device of another kind is connected,
                            // both device clauses are false and the item is hidden.
                            if (MediaUtils.isAdaptiveStreamMime(mime) && (!RecentVideosAdapter.this.controller.isDeviceConnected() || castDevice || dlnaDevice)) {
                                liveStreamItem.setVisible(true);
                            } else {
                                liveStreamItem.setVisible(false);
                            }
                            // Each handled id forwards to the listener and returns true to consume
                            // the click; unknown ids return false, reporting the click as
                            // unhandled.
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    switch (menuItem.getItemId()) {
                                        case R.id.add_to_queue:
                                            RecentVideosAdapter.this.listener.onAddToQueue(webVideo, url);
                                            return true;
                                        case R.id.download:
                                            RecentVideosAdapter.this.listener.onDownload(webVideo, url);
                                            return true;
                                        case R.id.open_web_page:
                                            RecentVideosAdapter.this.listener.openWebPage(dbQueueItem.getWebPageAddress());
                                            return true;
                                        case R.id.open_with:
                                            RecentVideosAdapter.this.listener.onPlay(webVideo, otherSource);
                                            return true;
                                        case R.id.play_live_stream:
                                            RecentVideosAdapter.this.listener.onCast(webVideo, url);
                                            return true;
                                        case R.id.remove_item:
                                            // Remove and rename pass the index into videos
                                            // captured when the button was tapped, which is what
                                            // removeItem and setItem expect, not the wrapper
                                            // position.
                                            RecentVideosAdapter.this.listener.removeVideo(dbQueueItem, adapterPosition);
                                            return true;
                                        case R.id.rename_video:
                                            RecentVideosAdapter.this.listener.renameVideo(dbQueueItem, adapterPosition);
                                            return true;
                                        case R.id.share_invite:
                                            RecentVideosAdapter.this.listener.onShare(webVideo, url);
                                            return true;
                                        default:
                                            return false;
                                    }
                                }
                            });
                            popupMenu.show();
                            return;
                        default:
                            return;
                    }
                } else {
                    AppSupport.logException(new NullPointerException("Listener is null"));
                }
            } else {
                // The cast to Activity here, and to RecentVideosActivity on dismiss, requires the
                // adapter to be built with that activity as its context.
                PremiumPrompt.show((Activity) RecentVideosAdapter.this.getContext(), "recent_videos", new PremiumPrompt.Listener() {
                    @Override
                    public void onPremiumGranted() {
                        // Rebinding every row lifts the 0.54 poster dimming that onBindViewHolder
                        // applies while the user is not premium.
                        RecentVideosAdapter.this.notifyDataSetChanged();
                    }
                }, RecentVideosAdapter.this.getContext().getString(R.string.recent_videos_requires_premium), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ((RecentVideosActivity) RecentVideosAdapter.this.context).refreshUi();
                    }
                });
            }
        }
    }

    /**
     * The layout manager must already be set on recyclerView. Without a GridLayoutManager at this
     * point, posterSize takes the list dimension even if a grid is set later.
     */
    public RecentVideosAdapter(Context context, RecyclerView recyclerView, ArrayList<DbQueueItem> arrayList, RecentVideosListener recentVideosListener) {
        this.context = context;
        this.listener = recentVideosListener;
        this.videos = arrayList;
        this.posterSize = isGridLayout(recyclerView) ? getContext().getResources().getDimensionPixelSize(R.dimen.recent_videos_poster_size_without_margin) : getContext().getResources().getDimensionPixelSize(R.dimen.recent_videos_poster_size);
        this.recyclerView = recyclerView;
    }

    /**
     * Returns ThumbnailServlet.buildThumbnailUrl for the address and size, with true as the flag;
     * onBindViewHolder skips the poster load when the result is empty.
     */
    private String ellipsize(String str, int i) {
        return ThumbnailServlet.buildThumbnailUrl(str, i, true);
    }

    private boolean isGridLayout(RecyclerView recyclerView) {
        return recyclerView.getLayoutManager() instanceof GridLayoutManager;
    }

    /**
     * Used by PosterTarget callbacks, which can arrive after the holder was reused. The holder's
     * current position is mapped back through the MoPub wrapper the same way onClick does, then
     * compared with the position the load started for.
     */
    boolean isAtPosition(VideoViewHolder videoViewHolder, int i) {
        int adapterPosition = videoViewHolder.getAdapterPosition();
        MoPubRecyclerAdapter moPubAdapter = this.listener.getAdapter();
        if (moPubAdapter != null) {
            adapterPosition = moPubAdapter.getOriginalPosition(adapterPosition);
        }
        return adapterPosition == i;
    }

    /**
     * Only a holder still at i gets the placeholder, so a stale load start or failure cannot blank
     * a poster that a newer bind has set.
     */
    void resetPlaceholder(VideoViewHolder videoViewHolder, int i) {
        if (isAtPosition(videoViewHolder, i)) {
            videoViewHolder.posterView.setImageResource(R.drawable.video_placeholder);
        }
    }

    /**
     * The list shrinks before the notify, so getItemCount already reflects the removal when
     * RecyclerView animates it; i is an index into videos.
     */
    public void removeItem(int i) {
        this.videos.remove(i);
        notifyItemRemoved(i);
    }

    /**
     * Replaces the entry without notifying, so the row keeps showing the old values until the
     * caller notifies or the row is rebound.
     */
    public void setItem(DbQueueItem dbQueueItem, int i) {
        this.videos.set(i, dbQueueItem);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int i) {
        int dimensionPixelSize;
        DbQueueItem dbQueueItem = this.videos.get(i);
        // The item view's params are RecyclerView.LayoutParams, which extend MarginLayoutParams;
        // the params are edited in place. Both branches below set every margin and size they
        // touch, so nothing carries over from a holder's earlier bind.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) videoViewHolder.posterView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) videoViewHolder.itemView.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams3 = (ViewGroup.MarginLayoutParams) videoViewHolder.moreButton.getLayoutParams();
        // Grid rows get a card background and no vertical poster margins; list rows get the window
        // background and poster margins. The poster edge comes from the same dimensions the
        // constructor used for posterSize.
        if (isGridLayout(this.recyclerView)) {
            videoViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.tablet_item_card_background));
            marginLayoutParams.topMargin = 0;
            marginLayoutParams.bottomMargin = 0;
            dimensionPixelSize = this.context.getResources().getDimensionPixelSize(R.dimen.recent_videos_poster_size_without_margin);
        } else {
            videoViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.window_background));
            marginLayoutParams.topMargin = this.context.getResources().getDimensionPixelSize(R.dimen.recent_videos_poster_margin);
            marginLayoutParams.bottomMargin = this.context.getResources().getDimensionPixelSize(R.dimen.recent_videos_poster_margin);
            dimensionPixelSize = this.context.getResources().getDimensionPixelSize(R.dimen.recent_videos_poster_size);
        }
        marginLayoutParams.height = dimensionPixelSize;
        marginLayoutParams.width = dimensionPixelSize;
        // Grid drops the item's left inset and the overflow button's right inset; list restores
        // both from dimensions.
        if (isGridLayout(this.recyclerView)) {
            marginLayoutParams2.leftMargin = 0;
            marginLayoutParams3.rightMargin = 0;
        } else {
            marginLayoutParams2.leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.recent_videos_item_left_margin);
            marginLayoutParams3.rightMargin = this.context.getResources().getDimensionPixelSize(R.dimen.overflow_dots_in_list_item_right_margin);
        }
        if (dbQueueItem != null) {
            String url = dbQueueItem.getAddress();
            // A renamed video shows its new name (the list title, in the userAgent slot), as the
            // rename dialog reads it.
            String title = TextUtils.isEmpty(dbQueueItem.getUserAgent()) ? dbQueueItem.getTitle() : dbQueueItem.getUserAgent();
            String host = url;
            // Local files are shown by path, remote ones by host
            if (!url.startsWith("/")) {
                // For a remote address only the host is kept, with port and path dropped. A string
                // with no scheme that URL accepts throws MalformedURLException, which is logged,
                // and the whole address is shown instead.
                try {
                    host = new URL(url).getHost();
                } catch (MalformedURLException e) {
                    Log.w(TAG, "Unable to parse url " + url);
                    AppSupport.logException(e);
                    host = url;
                }
            }
            videoViewHolder.hostView.setText(host);
            // Last path segment of the address; when no title is stored it names the row without
            // its extension, and it always supplies the extension shown in the type view.
            String parseFileName = FileUtils.parseFileName(url);
            if (TextUtils.isEmpty(title)) {
                videoViewHolder.titleView.setText(FileUtils.removeExtension(parseFileName));
            } else {
                videoViewHolder.titleView.setText(title);
            }
            String fileExtension = FileUtils.getFileExtension(parseFileName);
            long added = dbQueueItem.getAdded();
            String dateAdded = null;
            // An added time of zero or less means none was recorded, so no date is appended to the
            // progress text.
            if (added > 0) {
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTimeInMillis(added);
                dateAdded = TimeFormatUtils.formatMonthDay(calendar.getTime());
            }
            CastDatabase.VideoSize videoSize = dbQueueItem.getSourceType();
            // Dimensions are appended only when both are positive; for example, an mp4 at 1920 by
            // 1080 shows as "mp4 (1920x1080)".
            if (videoSize != null && videoSize.getWidth() > 0 && videoSize.getHeight() > 0) {
                fileExtension = fileExtension + " (" + videoSize.getWidth() + "x" + videoSize.getHeight() + ")";
            }
            videoViewHolder.typeView.setText(fileExtension);
            long id = dbQueueItem.getId();
            long updated = dbQueueItem.getUpdated();
            // Both id and updated go through formatEpochTime and are joined by a slash, with the
            // added date appended in parentheses when present. If either value is not positive,
            // the progress line is hidden; 0 and 8 are View.VISIBLE and View.GONE.
            if (id > 0 && updated > 0) {
                String progress = TimeFormatUtils.formatEpochTime(id) + "/" + TimeFormatUtils.formatEpochTime(updated);
                String progressText = progress;
                if (!TextUtils.isEmpty(dateAdded)) {
                    progressText = progress + " (" + dateAdded + ")";
                }
                videoViewHolder.progressView.setText(progressText);
                videoViewHolder.progressView.setVisibility(0);
            } else {
                videoViewHolder.progressView.setVisibility(8);
            }
            String ellipsize = ellipsize(dbQueueItem.getAddress(), this.posterSize);
            if (!TextUtils.isEmpty(ellipsize)) {
                // A new target is built on every bind with this holder and position, so its
                // callbacks can tell whether the holder has since moved on.
                PosterTarget posterTarget = new PosterTarget(this, videoViewHolder, i);
                // Items whose address looks like an image are loaded directly as the poster;
                // anything else loads the thumbnail request built from the ellipsize result.
                if (MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(null, dbQueueItem.getAddress()) == MediaInfo.MediaType.IMAGE) {
                    RequestBuilder<Bitmap> imageRequest = Glide.with(this.context).asBitmap();
                    imageRequest.load(dbQueueItem.getAddress());
                    imageRequest.into(posterTarget);
                } else {
                    RequestBuilder<Bitmap> thumbnailRequest = Glide.with(this.context).asBitmap();
                    thumbnailRequest.load((Object) ControlUtils.createThumbnailRequest(ellipsize, true));
                    thumbnailRequest.into(posterTarget);
                }
            }
        } else {
            // A null entry is logged with the list size and skipped, and no view text is set for
            // it.
            AppSupport.logException(new Exception("Got null video for position " + i + " with items " + this.videos.size() + " and item at position " + this.videos.get(i)));
        }
        // Alpha is set outside the null check, so every bound row reflects the current premium
        // state.
        if (CastItAllApplication.isPremium(getContext())) {
            videoViewHolder.posterView.setAlpha(1.0f);
        } else {
            videoViewHolder.posterView.setAlpha(0.54f);
        }
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    /**
     * Inflating with the parent but without attaching gives the row RecyclerView layout params,
     * which onBindViewHolder casts; RecyclerView attaches the view itself.
     */
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recent_videos_item, viewGroup, false));
    }
}

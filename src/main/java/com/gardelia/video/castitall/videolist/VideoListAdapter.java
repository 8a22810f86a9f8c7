/*
 * Backs a RecyclerView list of video sources, one row per source of each WebVideo group,
 * optionally interleaved with native ads from a MoPubStreamAdPlacer. The constructor flattens the
 * groups into VideoItem entries after sorting each group's sources. Each adapter position passes
 * through the placer to tell ads from content and to map back to an index into items.
 * onBindViewHolder fills a row from its VideoItem and the cast database, then starts a Glide load
 * into a PosterTarget, which may probe the source size in the background and request a rebind
 * through notifyItemChangedOnUi. Clicks on a row or its overflow menu resolve the item the same
 * way and forward to the VideoItemMenuListener.
 */
package com.gardelia.video.castitall.videolist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewParent;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.PinkiePie;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.AppSettings;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.DbQueueItem;
import com.gardelia.video.castitall.videolist.WebVideo.OtherSource;
import com.connectsdk.core.MediaInfo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.FormatUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.TimeFormatUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.cast.util.connectsdkhelper.control.ControlUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;
import com.garvelin.utils.ads.AdRendererFactory;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubRecyclerViewHolder;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.NativeAd;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.CastProxyConfig;
import unnamed.ColorResolver;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import com.bumptech.glide.load.model.GlideUrl;
import unnamed.ThumbnailServlet;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Glide;

class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Edge length in pixels of the square poster. It is chosen once in the constructor from the
     * layout manager type, and is also used in thumbnail URLs and in PosterTarget's crop.
     */
    final int posterWidth;
    final VideoListActivity activity;
    private final VideoItemMenuListener listener;
    @Nullable
    private final MoPubStreamAdPlacer adPlacer;
    /**
     * Holds one entry per source across all groups, in group order and then in sorted-source
     * order; its indices are ad-free positions.
     */
    private final List<VideoItem> items = new ArrayList<>();
    static final String TAG = "d";
    /**
     * Obtained with a null PlaybackControl, and queried for format support and the connected
     * device type when rows are bound and menus are built.
     */
    private final PlaybackController castController =
            PlaybackController.getInstance((PlaybackControl) null);
    private final RecyclerView recyclerView;

    /**
     * Called from PosterTarget callbacks. The position check stops a late Glide callback from
     * overwriting a holder that has since been bound to another row.
     */
    final void showPlaceholder(VideoViewHolder holder, int position) {
        if (holder.getAdapterPosition() == position) {
            holder.poster.setImageResource(R.drawable.video_placeholder);
        }
    }


    private boolean isGridLayout(RecyclerView recyclerView) {
        return recyclerView.getLayoutManager() instanceof GridLayoutManager;
    }

    /**
     * Probes a video URL for its dimensions, stores them in the cast database and emits them once.
     * PosterTarget subscribes it on the IO scheduler, so the probe and the database write inside
     * subscribe run off the main thread.
     */
    static class VideoSizeFetcher implements ObservableOnSubscribe<MediaUtils.WidthHeight> {
        private final String videoUrl;

        public VideoSizeFetcher(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        @Override
        public void subscribe(ObservableEmitter<MediaUtils.WidthHeight> e) throws Exception {
            try {
                MediaUtils.WidthHeight wh =
                        MediaUtils.getVideoDimensions(videoUrl);
                // A null result emits nothing but still completes, so observers see only
                // onComplete.
                if (wh != null) {
                    CastDatabase.saveVideoSizeFromStrings(videoUrl,
                            wh,
                            false);
                    // Emitting is skipped once the subscriber has disposed, for example after the
                    // activity cleared its disposables.
                    if (!e.isDisposed()) {
                        e.onNext(wh);
                    }
                }
                if (!e.isDisposed()) {
                    e.onComplete();
                }
            } catch (Throwable t) {
                // While still subscribed, the failure is rethrown so Observable.create delivers it
                // to onError. After disposal nobody is listening, so it is only logged.
                if (!e.isDisposed()) {
                    throw new Exception("Got exception updating video size", t);
                } else {
                    Log.w(TAG, t);
                }
            }
        }
    }

    /**
     * Per-row snapshot of one source: poster URL, saved play history, host label and cached
     * database state. It is an inner class because its constructor reads the adapter's
     * posterWidth, which therefore has to be set before any VideoItem is built.
     */
    class VideoItem {

        public String getHost() {
            return host;
        }

        private String host;
        public long getSavedDuration() {
            return savedDuration;
        }

        public long getSavedPosition() {
            return savedPosition;
        }

        /**
         * Cached result of CastDatabase.getVideoSize. It stays null until a size is stored, and
         * only loadDbState refreshes it.
         */
        private CastDatabase.VideoSize dbEntry = null;
        /**
         * -1 here and in savedDuration means no play history was found for the URL.
         */
        private long savedPosition = -1;
        private long savedDuration = -1;
        private OtherSource info;
        WebVideo group;
        private final String title;
        private final long height;
        private final long width;
        /**
         * Set from CastDatabase.isBadVideo, not from whether a size row exists.
         */
        private boolean inDatabase;

        public VideoItem(@NonNull OtherSource source, int sourceCount, @NonNull WebVideo videoGroup, int infoIndex) {
            info = source;
            this.group = videoGroup;
            String poster = videoGroup.getPoster();
            String url = source.getSource();
            // The title field ends up holding the poster image URL. It is the group's poster
            // through the local proxy; for a posterless image group it is the source itself
            // through the proxy; otherwise it is a thumbnail URL sized to posterWidth.
            if (TextUtils.isEmpty(poster)) {
                if (videoGroup.getMediaType() == MediaInfo.MediaType.IMAGE) {
                    title = CastProxyConfig.makeLocalProxyUrl(url, false, null);
                } else {
                    title = ThumbnailServlet.buildThumbnailUrl(url, posterWidth, true);
                }
            } else {
                title = CastProxyConfig.makeLocalProxyUrl(poster, false, null);
            }
            // When a history entry exists, its id and updated fields fill savedPosition and
            // savedDuration, which onBindViewHolder formats with formatEpochTime.
            DbQueueItem history = CastDatabase.getLatestPlayHistoryByUrl(url);
            if (history != null) {
                savedPosition = history.getId();
                savedDuration = history.getUpdated();
            }
            width = source.getPosition();
            height = source.getDuration();
            try {
                URL urlObj = new URL(url);
                String protocol = urlObj.getProtocol();
                // Any protocol beginning with http, https included, yields the URL's host name.
                // Otherwise host stays null unless the URL starts with "/", in which case the
                // whole path becomes the label.
                if (protocol.toLowerCase().startsWith("http")) {
                    host = urlObj.getHost();
                } else if (url.startsWith("/")) {
                    host = url;
                }
            } catch (MalformedURLException e) {
                Log.w(TAG, e);
                AppSupport.logException(e);
                // Local file paths have no protocol and end up here
                if (url != null && url.startsWith("/")) {
                    host = url;
                }
            }
            // Loads the database state once at construction, so the first bind already knows the
            // size and the bad-video status.
            loadDbState();
        }

        public CastDatabase.VideoSize getDbEntry() {
            return dbEntry;
        }

        public OtherSource getInfo() {
            return info;
        }

        public String getTitle() {
            return title;
        }



        public long getHeight() {
            return height;
        }

        public long getWidth() {
            return width;
        }

        public WebVideo getGroup() {
            return group;
        }

        public boolean isInDatabase() {
            return inDatabase;
        }

        /**
         * Re-reads both database values on every call and overwrites the cached ones. It returns
         * true when either a size or a bad-video mark exists, and PosterTarget uses that to choose
         * between a rebind and a fresh size probe.
         */
        public boolean loadDbState() {
            dbEntry = CastDatabase.getVideoSize(info.getSource());
            inDatabase = CastDatabase.isBadVideo(info.getSource());
            return dbEntry != null || inDatabase;
        }
    }

    public VideoListAdapter(VideoListActivity activity, RecyclerView recyclerView, List<WebVideo> videoGroups, VideoItemMenuListener l, @Nullable MoPubStreamAdPlacer adPlacer) {
        this.adPlacer = adPlacer;
        this.activity = activity;
        // posterWidth must be assigned here, before the loop below, because each VideoItem
        // constructor reads it to build thumbnail URLs.
        if (isGridLayout(recyclerView)) {
            posterWidth = getContext().getResources().getDimensionPixelSize(R.dimen.video_list_poster_width_without_margin);
        } else {
            posterWidth = getContext().getResources().getDimensionPixelSize(R.dimen.video_list_poster_width);
        }
        this.recyclerView = recyclerView;
        listener = l;
        int groupCount = 0;
        for (WebVideo group : videoGroups) {
            groupCount++;
            // Copied so that sorting leaves the group's own source list in its original order.
            List<OtherSource> otherSources = new ArrayList<>(group.getOtherSources());
            if (otherSources.size() > 1) {
                // Sort sources with a known size or a master playlist first, adaptive ones before the rest
                Collections.sort(otherSources, new Comparator<OtherSource>() {
                    @Override
                    public int compare(OtherSource o1, OtherSource o2) {
                        // Each comparison performs two database lookups, one per source.
                        CastDatabase.VideoSize vs1 = CastDatabase.getVideoSize(o1.getSource());
                        CastDatabase.VideoSize vs2 = CastDatabase.getVideoSize(o2.getSource());

                        String fileName1 = FileUtils.parseFileName(o1.getSource());
                        String fileName2 = FileUtils.parseFileName(o2.getSource());

                        String file1 = fileName1 == null ? "" : fileName1.toLowerCase();
                        String file2 = fileName2 == null ? "" : fileName2.toLowerCase();

                        // A file name containing playlist or master is treated like a source with
                        // a known size.
                        boolean maybeMaster1 = (file1.contains("playlist") || file1.contains("master"));
                        boolean maybeMaster2 = (file2.contains("playlist") || file2.contains("master"));

                        boolean hasSize = (vs1 != null && vs2 != null);


                        // Rule one: a sized or master-named source goes before an unsized,
                        // non-master one. For example, master.m3u8 against clip.mp4, neither
                        // stored, gives maybeMaster1 true, vs2 null and maybeMaster2 false, so the
                        // result is -1 and the master sorts first.
                        if ((vs1 != null || maybeMaster1) && vs2 == null && !maybeMaster2) {
                            return -1;
                        }
                        if ((vs2 != null || maybeMaster2) && vs1 == null && !maybeMaster1) {
                            return 1;
                        }
                        // Rule two applies only when both sources have stored sizes: adaptive or
                        // master-named sources go before plain ones.
                        if (hasSize && (vs1.isAdaptive() || maybeMaster1) && !vs2.isAdaptive() && !maybeMaster2) {
                            return -1;
                        }
                        if (hasSize && (vs2.isAdaptive() || maybeMaster2) && !vs1.isAdaptive() && !maybeMaster1) {
                            return 1;
                        }
                        // Rule three: between two sized sources, the one isLargerThan reports as
                        // larger moves later, so smaller sizes come first. Everything else
                        // compares equal and, because Collections.sort is stable, keeps its
                        // original order.
                        if (hasSize && vs1.isLargerThan(vs2)) {
                            return 1;
                        } else if (hasSize && vs2.isLargerThan(vs1)) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
            int groupInfo = 0;
            for (OtherSource source : otherSources) {
                groupInfo++;
                items.add(new VideoItem(source, groupCount, group, groupInfo));
            }
        }

        // Ad setup runs only when a placer was supplied. It registers renderers with the ad
        // layouts and view ids, adds a listener that turns ad insertions and removals into item
        // notifications, and sets the item count.
        if (adPlacer != null) {
            AdRendererFactory.registerPlacerRenderers(adPlacer,
                    R.layout.list_native_ad_layout_generic,
                    R.id.native_ad_title,
                    R.id.native_ad_text,
                    R.id.native_privacy_information_icon_image,
                    R.id.native_ad_icon_image,
                    R.id.native_call_to_action,
                    R.layout.list_native_ad_layout_facebook,
                    R.layout.list_native_ad_layout_admob,
                    R.id.native_ad_choices_relative_layout,
                    R.layout.list_native_ad_layout_inmobi,
                    R.id.inmobi_native_main_image,
                    R.id.inmobi_primary_ad_view_layout);
            // The placer reports adapter positions that already include ads, so they go straight
            // to notifyItemInserted and notifyItemRemoved.
            adPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {
                @Override
                public void onAdLoaded(int i) {
                    notifyItemInserted(i);
                }

                @Override
                public void onAdRemoved(int i) {

                    notifyItemRemoved(i);
                }
            });
            // The count comes from the groups list through countWithAds, not from items, which
            // holds one entry per source.
            adPlacer.setItemCount(countWithAds(videoGroups));
            this.activity.getApp().getNativeAdUnitId();
            PinkiePie.DianePie();
        }

    }
    /**
     * Maps an adapter position, which may include ad slots, to an index into items; without a
     * placer the two are the same.
     */
    private int toOriginalPosition(int position) {
        if (adPlacer != null) {
            return adPlacer.getOriginalPosition(position);
        }
        return position;
    }

    /**
     * Counts the items to hand to the ad placer.
     *
     * @param dataSet dataset to count
     * @return number of items, plus one when ads are shown and there is at most one item
     */
    public int countWithAds(List<WebVideo> dataSet) {
        // For example, with ads enabled zero groups give 1, one group gives 2 and five groups give
        // 5.
        int count = dataSet.size();
        if (adPlacer == null) {
            return count;
        } else if (count <= 1) {
            return count + 1;
        }
        return count;
    }

    /**
     * Posts the change notification to the UI thread, so it can be called from any thread to
     * request a rebind of one position.
     */
    public void notifyItemChangedOnUi(int position) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position);
            }
        });
    }

    public Context getContext() {
        return activity;
    }


    @Override
    public int getItemCount() {
        final int count = items.size();
        int itemsPlusPlaceholder = count;
        if (adPlacer != null) {
            // With ads and exactly one item, the placer is asked about two items and one is taken
            // off its answer. For example, if getAdjustedCount(2) returns 3, the adapter reports
            // 2; other counts go to the placer unchanged.
            if (count == 1) {
                itemsPlusPlaceholder++;
            }
            int adjustedCount = adPlacer.getAdjustedCount(itemsPlusPlaceholder);
            if (count == 1) {
                adjustedCount--;
            }
            return adjustedCount;

        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int res;
        if (adPlacer != null) {
            res = adPlacer.getAdViewType(position);
        } else {
            // Without a placer every row is type 0, the video row type that onCreateViewHolder
            // inflates.
            res = 0;
        }
        return res;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Visibility is reset first because the empty-ad branch below may have hidden this
        // recycled view.
        holder.itemView.setVisibility(View.VISIBLE);
        if (adPlacer == null || !adPlacer.isAd(position)) {
            // itemPosition indexes items, while position stays the adapter position that
            // PosterTarget compares later.
            int itemPosition = adPlacer == null ? position : adPlacer.getOriginalPosition(position);
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            MarginLayoutParams videoListItemLayout = (MarginLayoutParams) videoViewHolder.poster.getLayoutParams();
            MarginLayoutParams video_list_item_poster = (MarginLayoutParams) videoViewHolder.itemView.getLayoutParams();
            MarginLayoutParams more_button_layout = (MarginLayoutParams) videoViewHolder.moreButton.getLayoutParams();
            // Grid mode uses the card background and drops the poster and edge margins; list mode
            // restores them from dimens. Both branches set every field, so a recycled view never
            // keeps the other mode's values.
            if (isGridLayout(recyclerView)) {
                videoViewHolder.itemView.setBackgroundColor(ColorResolver.getColor(activity, R.color.tablet_item_card_background));
                videoListItemLayout.topMargin = 0;
                videoListItemLayout.bottomMargin = 0;
                videoListItemLayout.width = videoListItemLayout.height = activity.getResources().getDimensionPixelSize(R.dimen.video_list_poster_width_without_margin);
                video_list_item_poster.leftMargin = 0;
                more_button_layout.rightMargin = 0;
            } else {
                videoViewHolder.itemView.setBackgroundColor(ColorResolver.getColor(activity, R.color.window_background));
                videoListItemLayout.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.video_list_poster_margin);
                videoListItemLayout.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.video_list_poster_margin);
                videoListItemLayout.width = videoListItemLayout.height = activity.getResources().getDimensionPixelSize(R.dimen.video_list_poster_width);
                video_list_item_poster.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.video_list_item_left_margin);
                more_button_layout.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.overflow_dots_in_list_item_right_margin);
            }
            VideoItem item = items.get(itemPosition);

            OtherSource info = item.getInfo();

            String path = info.getSource();
            String fileName = FileUtils.parseFileName(path);

            videoViewHolder.titleView.setText(FileUtils.removeExtension(fileName));
            // After a long click turns on marquee, the full source URL is shown instead of the
            // host.
            if (videoViewHolder.domainView.getEllipsize() == TextUtils.TruncateAt.MARQUEE) {
                videoViewHolder.domainView.setText(info.getSource());
            } else {
                videoViewHolder.domainView.setText(item.getHost());
            }

            String mime = info.getMime();
            // The format comes from the MIME type, falls back to the file name extension, and is
            // then lower-cased.
            String format = MediaUtils.getFormatFromMime(mime);
            if (TextUtils.isEmpty(format)) {
                format = FileUtils.getFileExtension(fileName);
            }
            if (format != null) {
                format = format.toLowerCase();
            }
            String label = info.getLabel();
            CastDatabase.VideoSize size = item.getDbEntry();

            // badTest is true when the database holds a valid size. It drives both the dimension
            // label and the adaptive colour.
            boolean badTest = size != null && size.isValid();
            long infoSize = info.getFileSize();

            // Formats mentioning m3u8, mpegurl, dash or mpd never show a byte size, and negative
            // file sizes are left out as well.
            boolean badFormat = format != null && (format
                    .contains("m3u8") || format.contains("mpegurl") || format.contains("dash") || format.contains("mpd"));
            String sizeStr = "";
            if (infoSize >= 0 && !badFormat) {
                sizeStr = " " + FormatUtils.formatBytes(infoSize);
            }


            boolean inDb = item.isInDatabase();

            // isAdaptive is true for any valid stored size, not only an adaptive one, because
            // badTest is included.
            boolean isAdaptive = size != null && (size.isAdaptive() || badTest);
            // Colour order: red when a known format is not supported by the service; otherwise
            // green for isAdaptive, orange for a source marked bad, and the normal text colour for
            // the rest.
            if (format == null || castController.isSupportedByService(format)) {
                if (isAdaptive) {
                    videoViewHolder.typeLabel.setTextColor(getContext().getResources().getColor(R.color.green_500));
                } else if (inDb) {
                    videoViewHolder.typeLabel.setTextColor(getContext().getResources().getColor(R.color.orange_500));
                } else {
                    videoViewHolder.typeLabel.setTextColor(getContext().getResources().getColor(R.color.primary_text));
                }
            } else {
                videoViewHolder.typeLabel.setTextColor(getContext().getResources().getColor(R.color.red_500));
            }
            // Label examples, if formatBytes gives 5 MB: with no label and a valid 1280x720 size,
            // mp4 becomes "mp4 (1280x720 5 MB)"; with label 720p the same row reads "mp4 (720p 5
            // MB)".
            if (TextUtils.isEmpty(label)) {
                if (badTest) {
                    format += " (" + size.getWidth() + "x" + size.getHeight() + sizeStr + ")";
                } else if (size != null && size.isAdaptive()) {
                    format += " (adaptive)";
                } else if (!TextUtils.isEmpty(sizeStr)) {
                    format += " (" + sizeStr.trim() + ")";
                }
            } else {
                format += " (" + label.trim() + sizeStr + ")";
            }

            videoViewHolder.typeLabel.setText(format);

            long savedPosition = item.getSavedPosition();
            long duration = item.getSavedDuration();
            long realW = savedPosition;
            long realH = duration;
            // Saved history takes precedence. The source's own width and height values are used
            // only when there is no history and getHeight exceeds 15000.
            if (savedPosition < 0 && duration < 0 && item.getHeight() > 15000) {
                // Fall back to the source's own progress info
                realW = item.getWidth();
                realH = item.getHeight();
            }

            // The progress line appears only when both values are positive. Otherwise it is
            // hidden, so a recycled row does not keep stale text.
            if (realW > 0 && realH > 0) {
                String playedProgressString = activity.getString(R.string.played_progress_video_list_item, TimeFormatUtils.formatEpochTime(realW), TimeFormatUtils.formatEpochTime(realH));
                videoViewHolder.progressView.setText(playedProgressString);
                videoViewHolder.progressView.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.progressView.setVisibility(View.GONE);
            }

            String poster = item.getTitle();

            // When the subtitle prompt setting is on, sources without a known file size are probed
            // again on every bind.
            if (infoSize < 0 && AppSettings.getPromptSubtitles()) {
                item.getGroup().probeSource(
                            info, true, 0);
            }
            GlideUrl loadMe = ControlUtils.createThumbnailRequest(poster, true);
            RequestBuilder<Bitmap> builder = Glide.with(activity).asBitmap();
            builder.load((Object) loadMe);
            // Each bind creates a new PosterTarget carrying the position and the flags computed
            // above, so its callbacks can check that the holder still shows this row.
            builder.into(new PosterTarget(this, videoViewHolder, position, isAdaptive, inDb, item, info));


        } else {
            // Ad slots that have no ad data yet are hidden rather than bound empty.
            Object ad = adPlacer.getAdData(position);
            if (ad != null) {
                adPlacer.bindAdView((NativeAd) ad, holder.itemView);
            } else {
                holder.itemView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Holds one video row's views. The row layout and the overflow button both use this holder as
     * their click listener, and onClick tells them apart by view id.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final AppCompatImageView poster;
        private final AppCompatTextView typeLabel;
        private final AppCompatTextView titleView;
        private final AppCompatTextView domainView;
        private final AppCompatTextView progressView;
        private final AppCompatImageView moreButton;


        public VideoViewHolder(VideoListAdapter adapter, View itemView) {
            super(itemView);
            View layout = itemView.findViewById(R.id.video_list_item_layout);
            poster = itemView.findViewById(R.id.video_poster);
            typeLabel = itemView.findViewById(R.id.video_type);
            titleView = itemView.findViewById(R.id.video_title);
            domainView = itemView.findViewById(R.id.video_domain);
            progressView = itemView.findViewById(R.id.video_progress);
            moreButton = itemView.findViewById(R.id.video_list_item_more);

            View itemLayout = itemView.findViewById(R.id.video_list_item_layout);
            View moreLayout = itemView.findViewById(R.id.more_button_layout);
            layout.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            // A long press switches the title and domain to marquee and rebinds the row, so
            // onBindViewHolder then shows the full source URL.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    UiUtils.enableMarquee(titleView);
                    UiUtils.enableMarquee(domainView);
                    int adapterPosition = getAdapterPosition();
                    notifyItemChangedOnUi(adapterPosition);
                    return true;
                }
            });
        }

        private int getOriginalAdapterPosition() {
            int adapterPosition = getAdapterPosition();
            return toOriginalPosition(adapterPosition);
        }


        @Override
        public void onClick(View view) {
            int idx = getOriginalAdapterPosition();
            // getAdapterPosition gives RecyclerView.NO_POSITION (-1) once the holder is no longer
            // bound, so such clicks are dropped.
            if (idx < 0) return;

            final VideoItem item = items.get(idx);
            final OtherSource source = item.getInfo();
            final String url = source.getSource();
            final WebVideo webVideo = item.getGroup();

            switch (view.getId()) {
                case R.id.video_list_item_layout:
                    listener.onCastWithImage(webVideo, url, this.poster);
                    break;
                case R.id.video_list_item_more:
                    PopupMenu popupMenu = new PopupMenu(getContext(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.video_list_item_menu, popupMenu.getMenu());
                    MenuItem runInIndependentApp = popupMenu.getMenu().findItem(R.id.play_live_stream);
                    String mime = source.getMime();
                    // MIME fallback: guess from the extension, and if that fails, treat any
                    // extension containing m3u as HLS. For example, an m3u8 extension with no
                    // known mapping gives application/x-mpegurl.
                    if (mime == null) {
                        String extension = FileUtils.getFileExtension(source.getSource());
                        mime = MediaUtils.getMimeFromExtension(extension);
                        if (mime == null) {
                            if (extension != null) {
                                if (extension.toLowerCase().contains("m3u")) {
                                    mime = "application/x-mpegurl";
                                }
                            }
                        }
                    }
                    boolean isRouteAvailable = castController.isCastDevice();
                    boolean isDlnaDevice = castController.isDlnaConnected();
                    // The play_live_stream entry is shown only for adaptive-stream MIME types, and
                    // then only when nothing is connected or the connection is a cast or DLNA
                    // device.
                    if (MediaUtils.isAdaptiveStreamMime(mime) && (!castController.isDeviceConnected() || isRouteAvailable || isDlnaDevice)) {
                        runInIndependentApp.setVisible(true);
                    } else {
                        runInIndependentApp.setVisible(false);
                    }

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.download:
                                    listener.onDownload(webVideo, url);
                                    return true;

                                case R.id.play_live_stream:
                                    listener.onCast(webVideo, url);
                                    return true;


                                case R.id.share_invite:
                                    listener.onShare(webVideo, url);
                                    return true;


                                case R.id.copy_to_clipboard:
                                    // Copying is refused for cached videos, which show an error
                                    // dialog instead.
                                    if (webVideo.getCached()) {
                                        DialogUtils.showErrorDialog(getContext(), R.string.not_authorized_error_dialog_title, R.string.not_authorized_to_use_url_dialog_message);
                                    } else {
                                        String theUrl = url;
                                        // With the proxy enabled and showVideoDetectionWarning
                                        // returning true, the copied link is the server proxy URL
                                        // rather than the raw source.
                                        if (AppSettings.getProxyEnabled() && activity.showVideoDetectionWarning()) {
                                            theUrl = CastProxyConfig.makeServerProxyUrl(url, false, null);
                                        }
                                        PermissionUtils.copyToClipboard(activity, theUrl);
                                    }
                                    return true;


                                case R.id.open_with:
                                    listener.onPlay(webVideo, source);
                                    return true;


                                case R.id.add_to_queue:
                                    listener.onAddToQueue(webVideo, url);
                                    return true;


                                default:
                                    return false;
                            }
                        }
                    });

                    // Failures when showing the menu are logged and swallowed, so they do not
                    // propagate out of the click handler.
                    try {
                        popupMenu.show();
                    } catch (Throwable t) {
                        AppSupport.logException(t);
                        Log.w(TAG, t);
                    }
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder res = null;
        // Type 0 is the video row. Any other type comes from the ad placer, which is non-null
        // whenever such a type is returned.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
            res = new VideoViewHolder(this, v);

        } else {
            MoPubAdRenderer adRenderer = null;
            adRenderer = adPlacer.getAdRendererForViewType(viewType);
            // When no renderer is registered for the type, the method returns null.
            if (adRenderer == null) {
                res = null;
                MoPubLog.w(
                        "No view binder was registered for ads in MoPubRecyclerAdapter.");
            } else {
                // Wrap the ad view in a MoPub view holder
                res = new MoPubRecyclerViewHolder(adRenderer.createAdView((Activity) parent.getContext(), parent));
            }
        }
        // A created view that already has a parent is detached and the event logged, because a
        // view cannot be added to the RecyclerView while it still has another parent.
        if (res != null) {
            View itemView = res.itemView;
            if (itemView != null) {
                ViewParent parent2 = itemView.getParent();
                if (parent2 != null) {
                    ((ViewGroup) res.itemView.getParent()).removeView(res.itemView);
                    AppSupport.logEvent("remove_parent", res.getClass().getSimpleName(), null);
                }
            }
        }
        return res;
    }
}

/*
 * Shows the channels of one stored IPTV playlist, looked up by the id in the launching intent, and
 * plays, casts or shares the entry the user picks. loadPlaylistUrl reads a local path or downloads
 * a URL on the I/O scheduler. It detects the charset, picks a format from the extension or
 * Content-Type, parses the file and hands the result to showChannels on the main thread.
 * showChannels builds a fresh ChannelAdapter on each load and, for non-premium users, wraps it in
 * a MoPub native-ad adapter. channelListener receives the adapter's callbacks; opening a nested
 * playlist loads it again with the navigation stack. The search view filters against a snapshot of
 * the displayed items, held in fullChannelList.
 */
package com.gardelia.video.castitall.iptv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.PinkiePie;
import com.gardelia.video.castitall.AdSupportedActivity;
import com.gardelia.video.castitall.AppSettings;
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.PlaybackLauncher;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.NamedId;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;
import com.garvelin.utils.ads.AdRendererFactory;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import android.widget.ProgressBar;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import unnamed.AppDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.functions.Consumer;
import com.ibm.icu.text.CharsetDetector;
import unnamed.Channel;
import unnamed.ChannelGroup;
import unnamed.ColorResolver;
import unnamed.DialogAction;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;
import unnamed.ParserException;
import unnamed.Playlist;
import unnamed.PlaylistFormat;
import unnamed.PlaylistParser;
import unnamed.TreeNode;

public class IPTVChannelActivity extends AdSupportedActivity {

    private static final String TAG4 = IPTVChannelActivity.class.getSimpleName();
    private RecyclerView channelsRecycler;
    private ChannelAdapter channelAdapter;
    private MoPubRecyclerAdapter adRecyclerAdapter;
    private View emptyView;
    private ProgressBar loadingProgress;
    private TextView noChannelsLabel;
    private View noChannelsImage;
    private SearchView searchView;
    /**
     * Snapshot of the adapter's items, taken when the search view is expanded and cleared when it
     * collapses; every filter pass runs against this snapshot, not against the previous filtered
     * result.
     */
    private List<TreeNode> fullChannelList;
    /**
     * The current "analyzing video" dialog, if any; a new cast dismisses the old one before
     * replacing it, and playVideo dismisses it before playback.
     */
    private AppDialog progressDialog;
    /**
     * Its checked state is read on every play and passed to PlaybackLauncher; onCreate initialises
     * it from AppSettings.getProxyVideosAlways().
     */
    private AppCompatCheckBox routeThroughPhoneCheckBox;
    private View proxyGroup;
    /**
     * One OkHttp disk cache shared by every fetchUrl call in the process, created lazily under the
     * class lock.
     */
    private static Cache sharedCache;

    @Override
    protected CheckableImageButton getMiniButton()
    {
        return  (CheckableImageButton)findViewById(R.id.cast_icon);
    }

    @Override
    protected int getBannerLayoutId() {
        // -1 is not a valid layout resource id, so no banner layout is named here; the ads this
        // activity adds itself are the native ones placed in the list by showChannels.
        return -1;
    }

    /**
     * Releases the current native-ad adapter; called before showChannels replaces it and from
     * onDestroy.
     */
    private void destroyNativeAd() {
        if (adRecyclerAdapter != null) {
            adRecyclerAdapter.destroy();
        }
    }
    /**
     * Callbacks from ChannelAdapter for selection, navigation into nested playlists, playback,
     * casting and sharing.
     */
    private IptvListView channelListener = new IptvListView() {

        @Override
        public MoPubRecyclerAdapter getAdapter() {
            return adRecyclerAdapter;
        }

        @Override
        public void onItemSelected(Channel channel) {
            PermissionUtils.openUrl(IPTVChannelActivity.this, channel.getUrl());
        }

        @Override
        public void onPathChanged(Channel channel, Stack<List<TreeNode>> channels) {
            // Trimmed so stray whitespace around a playlist entry does not break the local-path
            // check or URL parsing; the stack is passed on so the new adapter keeps the way back.
            final String newUrl = channel.getUrl().trim();
            loadPlaylistUrl(newUrl, channels);
        }

        @Override
        public void onPlay(WebVideo webVideo, WebVideo.OtherSource s) {
            PlaybackLauncher.openWithExternalPlayer(IPTVChannelActivity.this, webVideo, s);
        }

        @Override
        public void onCast(final WebVideo webVideo, final String sourceUrl) {
            // Marks the video as selected before casting; the cast path with an image view does
            // not do this.
            webVideo.setSelected(true);
            onCastWithImage(webVideo, sourceUrl, null);
        }

        @Override
        public void onCastWithImage(final WebVideo webVideo, final String sourceUrl, ImageView v) {
            WebVideo.OtherSource s = webVideo.findOtherSource(sourceUrl);
            // Waits only when a matching source exists but has no mime type yet; with no match or
            // a known mime, playback starts at once.
            if (s != null && TextUtils.isEmpty(s.getMime())) {
                DialogUtils.dismissDialog(progressDialog);

                progressDialog = new AppDialog.DialogBuilder(IPTVChannelActivity.this)
                        .title(R.string.analyzing_video_dialog_title)
                        .content(R.string.please_wait)
                        .progress(true, 0)			// indeterminate progress
                        .build();
                DialogUtils.showDialogSafely(progressDialog, IPTVChannelActivity.this);
                final WebVideo.OtherSource source = s;

                // Both the success and the error consumer call playVideo, so this only adds a
                // short pause before playback: a 200 ms sleep when the mime is still empty,
                // otherwise a 50 ms delay on the emitted value.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) {
                        // Checked again on the I/O thread, after the dialog is already showing.
                        if (TextUtils.isEmpty(source.getMime())) {
                            try {
                                Thread.currentThread().sleep(200l);
                            } catch (InterruptedException e1) {
                                Log.w(TAG4, e1);
                            }
                            e.onError(new NullPointerException("mime still null"));
                        } else {
                            e.onNext(true);
                        }
                    }
                }).delay(50, TimeUnit.MILLISECONDS)
                        .subscribeOn(IoScheduler.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean bitmap) {
                                playVideo(webVideo, sourceUrl);
                            }

                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable error) {
                                playVideo(webVideo, sourceUrl);
                            }
                        });
            } else {
                playVideo(webVideo, sourceUrl);
            }
        }

        @Override
        public void showItems(List<TreeNode> its, boolean modifiedPath) {
            updateEmptyState(its);
            // A changed path means a new level of the tree, so the list restarts at its first
            // item.
            if (modifiedPath) {
                channelsRecycler.scrollToPosition(0);
            }
        }

        @Override
        public void onShare(WebVideo webVideo, String sourceUrl) {

            String dialogText = getString(R.string.video_invitation_share_link_button);
            String message = getString(R.string.invitation_to_watch_video_short_message);
            String subjectString = getString(R.string.invitation_window_title);
            // The shared link is built from the chosen source URL, not from the page URL.
            getApp().sendInvite(IPTVChannelActivity.this, message,
                    dialogText, subjectString, CastItAllApplication.buildLinkParams(sourceUrl));
        }
    };

    /**
     * Only the database id is stored; onCreate reads "LIST_ID" with a default of -1 and finishes
     * for negative ids.
     */
    public static Intent createIntent(Activity context, NamedId item) {
        Intent i = new Intent(context, IPTVChannelActivity.class);
        i.putExtra("LIST_ID", item.getId());
        return i;
    }

    /**
     * ICU's CharsetDetector reads a sample from the stream and rewinds it, so it needs a stream
     * that supports mark/reset, hence the BufferedInputStream; an empty detected name falls back
     * to "UTF-8".
     */
    private String detectCharset(BufferedInputStream bis) throws IOException {
        CharsetDetector detector = new CharsetDetector();
        detector.setText(bis);

        String name = detector.detect().getName();
        if (TextUtils.isEmpty(name)) {
            name = "UTF-8";
        }
        return name;
    }

    /**
     * Depth-first and flattening: a node is added when its lower-cased name contains the query,
     * and each group's children are searched as well, whether or not the group itself matched. The
     * query must already be lower-case. Example: "news" over group "News" holding "BBC News" and
     * "Sport" gives [News, BBC News].
     */
    private List<TreeNode> filterChannels(String query, List<TreeNode> channels) {
        List<TreeNode> filteredChannels = new ArrayList<>();

        for (TreeNode c : channels) {
            if (containsAny(c.getName().toLowerCase(), query)) {
                filteredChannels.add(c);
            }
            if (c instanceof ChannelGroup) {
                List<TreeNode> nc = ((ChannelGroup) c).getChildren();
                if (!nc.isEmpty()) {
                    filteredChannels.addAll(filterChannels(query, nc));
                }
            }
        }
        return filteredChannels;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.iptv_channel_layout;
    }

    @Override
    protected MiniController getMiniController() {
        return (MiniController) findViewById(R.id.mini_controller);
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    private void openPlaylist(NamedId iptvList) {
        final String url = iptvList.getValue();

        // A leading "/" marks a local absolute path; only local files get the file-type warning,
        // and remote URLs are always loaded.
        if (url.startsWith("/")) {
            String extension = FileUtils.getFileExtension(url);
            if (extension == null) {
                extension = "";
            }
            extension = extension.toLowerCase();
            // Substring tests on the lower-cased extension, so "m3u8" passes as "m3u"; an
            // extension such as "txt" or none at all shows the warning dialog.
            if (!containsAny(extension, "m3u") && !containsAny(extension, "iptv") && !containsAny(extension, "w3u")) {
                AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(this);
                builder.title(R.string.iptv_file_type_warning_title).content(R.string.iptv_file_type_warning_message);
                builder.positiveText(R.string.load_file_dialog_button).onPositive(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {
                        // A null stack loads the playlist as the top level.
                        loadPlaylistUrl(url, null);
                    }
                });
                builder.negativeText(R.string.cancel_dialog_button).onNegative(new AppDialog.DialogButtonListener() {
                    @Override
                    public void onClick(AppDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // Cancelling closes the activity, since there is no list to show.
                        finish();
                    }
                });
                // Skips the dialog when the activity is already finishing or destroyed.
                if (UiUtils.isActivityAlive(IPTVChannelActivity.this)) {
                    builder.show();
                }
            } else {
                loadPlaylistUrl(url, null);
            }
        } else {
            loadPlaylistUrl(url, null);
        }
    }

    private void playVideo(WebVideo webVideo, String sourceUrl) {
        DialogUtils.dismissDialog(progressDialog);
        // The route-through-phone checkbox state is sampled here, at play time, not when the list
        // was loaded.
        PlaybackLauncher.playVideo(IPTVChannelActivity.this, webVideo, sourceUrl, routeThroughPhoneCheckBox.isChecked(), webVideo.getPageUrl(), webVideo.getTitle());
        AppSupport.logEvent("f_iptvPlayVideo", null, null);
    }

    private void showChannels(String title, List<TreeNode> channelsFound, Stack<List<TreeNode>> channels) {
        // The adapter title is the playlist URL; the stack lets the adapter return to earlier
        // levels.
        channelAdapter = new ChannelAdapter(this, title, channelsFound, channels, channelListener);
        if (!isPremium()) {
            MoPubNativeAdPositioning.MoPubClientPositioning positioning = new MoPubNativeAdPositioning.MoPubClientPositioning();
            // Here we can configure where the ad will live on the list
            positioning.addFixedPosition(1); // Ad will be placed at position 1 (2nd) in the list

            // The screen's pixel height and the item height give the number of items that fit on
            // one screen.
            Display d = BitmapUtils.getScreenDisplay();
            int height = getResources().getDimensionPixelSize(R.dimen.iptv_item_height);
            DisplayMetrics metrics = new DisplayMetrics();
            d.getMetrics(metrics);
            // repeat roughly once per screen of items
            int repeatingInterval = (metrics.heightPixels / height) + 1;
            // Example: a 1920 px tall display with 160 px items gives 1920 / 160 + 1 = 13, so an
            // ad repeats every 13 positions after the first one at position 1.
            positioning.enableRepeatingPositions(repeatingInterval);
            // The ad adapter from a previous load is destroyed before a new one wraps the new
            // channel adapter.
            destroyNativeAd();
            adRecyclerAdapter = new MoPubRecyclerAdapter(this, channelAdapter, positioning);
            AdRendererFactory.registerAdapterRenderers(adRecyclerAdapter, R.layout.list_native_ad_layout_generic,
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
            channelsRecycler.setAdapter(adRecyclerAdapter);
            getApp().prepareNativeAds();
            PinkiePie.DianePie();
        } else {
            channelsRecycler.setAdapter(channelAdapter);
        }

        // The empty state follows the full result of this load, not any search filter.
        updateEmptyState(channelsFound);
    }

    /**
     * Loads a playlist from a local path or a URL on the I/O scheduler and delivers it on the main
     * thread. A null stack means a top-level list; a stack means a nested list opened from a
     * channel. The result is emitted once, or one error is signalled. Parse failures on a non-2xx
     * HTTP response become PlaylistNetworkException carrying the status code.
     */
    private void loadPlaylistUrl(final String url, final Stack<List<TreeNode>> channels) {
        Observable<Playlist> runner = Observable.create(new ObservableOnSubscribe<Playlist>() {
            @Override
            public void subscribe(ObservableEmitter<Playlist> e) {
                if (!e.isDisposed()) {
                    Playlist playlist = null;
                    ParserException parserEx = null;
                    IOException ioEx = null;
                    // Defaults for local files: success true and code -1, so a parse failure on a
                    // local file is reported as a plain ParserException.
                    boolean responseSuccess = true;
                    int responseCode = -1;
                    String contentType = null;

                    try {
                        File downloadedFile = null;
                        File tempFile = null;
                        if (url.startsWith("/")) {
                            downloadedFile = new File(url);
                        } else {
                            Response r = fetchUrl(url);
                            responseCode = r.code();
                            responseSuccess = r.isSuccessful();
                            // Set-Cookie values are copied into the WebView CookieManager on the
                            // UI thread, keyed by the request URL after redirects, as given by
                            // r.request().
                            final List<String> cookies = r.headers("Set-Cookie");

                            if (!cookies.isEmpty()) {
                                UiUtils.runOnUiThread(()-> {
                                    for (String cookie : cookies) {
                                        CookieManager.getInstance().setCookie(r.request().url().toString(), cookie);
                                    }
                                });
                            }
                            Log.d(TAG4, "Got response " + responseCode);
                            InputStream is = r.body().byteStream();

                            contentType = r.header("Content-Type");
                            // The body goes to a temp file in the cache dir so that charset
                            // detection and parsing can each read it from the start.
                            File df = File.createTempFile("iptv", "iptv", getCacheDir());
                            downloadedFile = df;
                            tempFile = df;
                            try {
                                FileOutputStream fos = new FileOutputStream(downloadedFile);
                                try {
                                    FileUtils.copyStream(is, fos);
                                } finally {
                                    fos.close();
                                }
                            } finally {
                                // The response is closed even when copying fails; the IOException
                                // then reaches the outer handler.
                                r.close();
                            }
                        }
                        if (downloadedFile != null) {
                            Charset contentCharset = null;
                            try {
                                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(downloadedFile));
                                try {
                                    String charsetString = detectCharset(bis);
                                    contentCharset = Charset.forName(charsetString);
                                } finally {
                                    bis.close();
                                }
                            } catch (UnsupportedCharsetException pluralsE) {
                                Log.w(TAG4, pluralsE);
                                AppSupport.logException(pluralsE);
                            }
                            if (contentCharset == null) {
                                contentCharset = StandardCharsets.UTF_8;
                            }
                            final Charset finalCharset = contentCharset;

                            // Format comes from the URL's extension or the response Content-Type,
                            // checked in M3U, W3U, RSS order. Example: ".../get.php" served as
                            // "audio/x-mpegurl" gives M3U. Local files have no content type, and
                            // when nothing matches, null is passed to the parser.
                            String extension = FileUtils.getFileExtension(url);
                            if (extension != null) {
                                extension = extension.toLowerCase();
                            }
                            PlaylistFormat format = null;
                            if (containsAny(extension, "m3u") || containsAnyIgnoreCase(contentType, "mpegurl")) {
                                format = PlaylistFormat.M3U;
                            } else if (containsAny(extension, "w3u") || containsAnyIgnoreCase(contentType, "json")) {
                                format = PlaylistFormat.W3U;
                            } else if (containsAny(extension, "rss") || containsAnyIgnoreCase(contentType, "xml")) {
                                format = PlaylistFormat.RSS;
                            }
                            long start = System.currentTimeMillis();
                            try {
                                // The URL is passed as the base only for remote lists; local files
                                // get null.
                                playlist = (new PlaylistParser()).parse(downloadedFile, finalCharset, format, url.startsWith("/") ? null : url);
                            } finally {
                                // only the downloaded temporary copy is removed, never a local playlist file
                                if (tempFile != null) {
                                    tempFile.delete();
                                }
                            }
                            Log.d(TAG4, "IPTV LOAD " + (System.currentTimeMillis() - start));
                            // No value is emitted once the observer has been disposed.
                            if (!e.isDisposed()) {
                                e.onNext(playlist);
                            }
                        }

                    } catch (ParserException pe) {
                        parserEx = pe;
                    } catch (IOException ioe) {
                        ioEx = ioe;
                    } catch (OutOfMemoryError ofme) {
                        //File is too large.
                        AppSupport.logMessage("File " + url);
                        // An OutOfMemoryError is caught here and passed on as an error, which
                        // onError turns into a specific dialog.
                        Log.w(TAG4, ofme);
                        if (!e.isDisposed()) {
                            e.onError(ofme);
                        }
                    }

                    // Errors are signalled after the try so a parse failure can be tied to the
                    // HTTP status. Example: a 404 HTML page fails to parse, and the observer
                    // receives PlaylistNetworkException with code 404.
                    if (parserEx != null) {
                        Log.w(TAG4, parserEx);
                        if (!e.isDisposed()) {
                            if (!responseSuccess) {
                                e.onError(new PlaylistNetworkException("Invalid response code " + responseCode, responseCode, parserEx));
                            } else {
                                e.onError(parserEx);
                            }
                        }
                    } else if (ioEx != null) {
                        Log.w(TAG4, ioEx);
                        if (!e.isDisposed()) {
                            e.onError(ioEx);
                        }
                    }
                }
                // After onError the emitter reports itself disposed, so completion is sent only
                // when no error was signalled.
                if (!e.isDisposed()) {
                    e.onComplete();
                }
            }
        }).subscribeOn(IoScheduler.io())
                .observeOn(MainThreadScheduler.mainThread());
        DisposableObserver<Playlist> observer = new DisposableObserver<Playlist>() {

                    @Override
                    public void onNext(Playlist playlist) {
                        List<TreeNode> nodes = playlist.getChannels();
                        // A playlist whose only top-level node is a group is unwrapped, so its
                        // children are shown directly.
                        if (nodes.size() == 1 && (nodes.get(0) instanceof ChannelGroup)) {
                            showChannels(url, nodes.get(0).getChildren(), channels);
                        } else {
                            showChannels(url, nodes, channels);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Out-of-memory and network errors get their own messages; any other
                        // failure gets the generic contact-support text.
                        if (t instanceof OutOfMemoryError) {
                            DialogUtils.showErrorDialog(IPTVChannelActivity.this,
                                    R.string.generic_error_dialog_title, R.string.out_of_memory_iptv_list_error);
                        } else if (t instanceof PlaylistNetworkException) {
                            DialogUtils.showErrorDialogSafely(IPTVChannelActivity.this, getString(R.string.generic_error_dialog_title), getString(R.string.playlist_network_error) + " " + ((PlaylistNetworkException) t).getCode(), null);
                        } else {
                            Log.w(TAG4, "Showing unexpected error because of exception", t);

                            DialogUtils.showErrorDialog(IPTVChannelActivity.this,
                                    R.string.generic_error_dialog_title, R.string.generic_error_contact_support);
                        }
                        Log.w(TAG4, "Unable to parse for " + url, t);

                        AppSupport.logException(new Exception("iptvchannel", t));
                        //Interrupt the progress
                        channelListener.showItems(new ArrayList<TreeNode>(), false);
                    }

                    @Override
                    public void onComplete() {

                    }
                };
        // The observer is also handed to addDisposable, inherited from the base activity.
        runner.subscribeWith(observer);
        addDisposable(observer);
    }

    /**
     * Returns the items the adapter shows now, or null before the first load; the search view
     * takes its snapshot from here.
     */
    public List<TreeNode> getDisplayedChannels() {
        if (channelAdapter != null) {
            return channelAdapter.getItems();
        }
        return null;
    }

    private void setChannels(List<TreeNode> channelsToSet) {
        channelAdapter.setItems(channelsToSet);
    }

    /**
     * A null list, because search is not expanded or nothing has loaded, leaves the adapter as it
     * is; an empty query restores the snapshot.
     */
    private void applyFilter(String query, List<TreeNode> fullChannelList) {
        //Apply search logic
        if (fullChannelList != null) {
            if (!TextUtils.isEmpty(query)) {
                query = query.trim().toLowerCase();
                List<TreeNode> filteredList = filterChannels(query, fullChannelList);
                setChannels(filteredList);
            } else {
                setChannels(fullChannelList);
            }
        }
    }

    /**
     * The loading spinner is hidden only in the empty branch; the search view and proxy controls
     * are shown only when there are items.
     */
    private void updateEmptyState(List<TreeNode> r) {
        if (r.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            channelsRecycler.setVisibility(View.GONE);
            noChannelsLabel.setText(R.string.no_channels_found);
            noChannelsImage.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);
            proxyGroup.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            channelsRecycler.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            proxyGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Case-sensitive substring test; a null source returns false, and so does a call with no
     * strings to look for.
     */
    private static boolean containsAny(String source, String... containing) {
        if (source != null) {
            for (String check : containing) {
                if (source.contains(check)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the source is lower-cased, so every string to look for must already be lower-case.
     */
    private boolean containsAnyIgnoreCase(String source, String... containing) {
        if (source != null) {
            source = source.toLowerCase();
            for (String check : containing) {
                if (source.contains(check)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a new client for each call but shares one disk cache, then executes the GET
     * synchronously, so it must run off the main thread. The caller owns the returned Response and
     * must close it.
     */
    protected static Response fetchUrl(String url) throws IOException {
        OkHttpClient.Builder builder2 = new OkHttpClient.Builder();
        HttpClientUtils.configureClient(builder2);
        // Proxy settings are bypassed unless the user enabled the proxy or cast is not supported.
        if (!AppSettings.getProxyEnabled() && CastItAllApplication.isCastSupported()){
            builder2.proxy(Proxy.NO_PROXY);
        }
        builder2.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).followRedirects(true).
                followSslRedirects(true).
                authenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws MalformedURLException {
                        URL u = new URL(url);
                        String userInfo = u.getUserInfo();
                        if (userInfo != null && containsAny(userInfo, ":")
                                && u.getHost().equalsIgnoreCase(response.request().url().host())) {
                            String[] split = userInfo.split(":");
                            if (split.length >= 2) {
                                String credential = Credentials.basic(split[0], split[1]);
                                return response.request().newBuilder().header("Authorization", credential).build();
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }
                    }
                });

        // The class lock keeps concurrent fetches from creating two Cache objects on the same
        // directory.
        synchronized (IPTVChannelActivity.class) {
            if (sharedCache == null) {
                File cacheDir = new File(AppSupport.getCacheDir2(), "okhttp_cache");
                cacheDir.mkdirs();

                // 5 * 1024 * 1024 = 5,242,880 bytes of cache.
                sharedCache = new Cache(cacheDir, 5 * 1024 * 1024);
            }
        }
        builder2.cache(sharedCache);
        OkHttpClient client = builder2.build();

        try {
            // Request.Builder.url throws IllegalArgumentException for a URL OkHttp cannot parse;
            // rewrapping it as an IOException routes it through loadPlaylistUrl's IOException
            // path.
            return client.newCall(new Request.Builder().get().header("UID", "YOUR_UID_HERE").url(url).build()).execute();
        } catch (IllegalArgumentException iae) {
            throw new IOException("Error creating connection to " + url, iae);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open search, and clearing the query restores the full list
        // through onQueryTextChange. Next it moves the adapter up one level, and only then leaves
        // the activity.
        if (!searchView.isIconified()) {
            searchView.setQuery("", true);
            searchView.setIconified(true);
        } else {
            if (channelAdapter == null || !channelAdapter.goBack()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermissionUtils.statusBarTintEnabled) {
            getWindow().setStatusBarColor(
                    ColorResolver.resolve(IPTVChannelActivity.this, R.color.color_primary_dark));
        }
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        // A missing extra yields -1, which finishes the activity below.
        long id = i.getLongExtra("LIST_ID", -1);
        if (id >= 0) {
            channelsRecycler = (RecyclerView) findViewById(R.id.channels);
            RecyclerViewLinearLayout linearLayoutManager = new RecyclerViewLinearLayout(this);
            channelsRecycler.setLayoutManager(linearLayoutManager);
            emptyView = findViewById(R.id.empty_view);
            loadingProgress = (ProgressBar) findViewById(R.id.loading_list_progress);
            noChannelsLabel = (TextView) findViewById(R.id.no_channels_found_label);
            noChannelsLabel.setText(R.string.loading_list);
            noChannelsImage = findViewById(R.id.no_channels_found_image);
            routeThroughPhoneCheckBox = (AppCompatCheckBox) findViewById(R.id.route_video_through_phone);
            routeThroughPhoneCheckBox.setChecked(AppSettings.getProxyVideosAlways());
            proxyGroup = findViewById(R.id.proxy_group);
            noChannelsImage.setVisibility(View.GONE);
            // A list id with no database row closes the screen.
            NamedId iptvList = CastDatabase.getIptv(id);
            if (iptvList != null) {
                // searchView is assigned after this call; updateEmptyState uses it, so the load
                // result must arrive through the main-thread scheduler after onCreate returns.
                openPlaylist(iptvList);
                searchView = (SearchView) findViewById(R.id.search_view);
                searchView.setVisibility(View.GONE);
                // Layout changes reveal expand and collapse. The snapshot is taken on the first
                // layout while expanded and dropped on collapse, so the next search starts from
                // whatever level is shown then.
                searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (searchView.isIconified()) {
                            findViewById(R.id.title).setVisibility(View.VISIBLE);
                            findViewById(R.id.cast_icon).setVisibility(View.VISIBLE);
                            fullChannelList = null;
                        } else {
                            findViewById(R.id.title).setVisibility(View.GONE);
                            findViewById(R.id.cast_icon).setVisibility(View.GONE);
                            if (fullChannelList == null) {
                                fullChannelList = IPTVChannelActivity.this.getDisplayedChannels();
                            }
                        }
                    }
                });
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submit and text change both filter the same snapshot, so typing updates
                        // the list live.
                        applyFilter(query, fullChannelList);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        applyFilter(newText, fullChannelList);

                        return true;
                    }
                });

                // Narrows the search field's right margin to 4 dp.
                ViewGroup searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) searchEditFrame.getLayoutParams();
                lp.rightMargin = UiUtils.dpToPx(4);
                AppSupport.logEvent("f_iptvChannelsActivity", null, null);
            } else {
                Log.w(TAG4, "List is null  " + id);
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // The native-ad adapter is released before the base class tears down the activity.
        destroyNativeAd();
        super.onDestroy();
    }

    @Override
    protected boolean shouldHideAds() {
        return false;
    }

    @Override
    protected void prepareRate() {

    }
}

package com.gardelia.video.castitall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.DataBlob;
import com.gardelia.video.castitall.mostvisited.MiniMostVisitedAdapter;
import com.gardelia.video.castitall.videolist.VideoCache;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;
import com.connectsdk.core.MediaInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import unnamed.AlertDialogBuilder;
import unnamed.TabSwitcher;
import unnamed.VideoAdModeDialog;

/**
 * The main screen: a browser with tabs. The address bar loads an address, or searches for other
 * text with the chosen search engine; each tab is a WebViewController around one WebView, and only
 * the current tab's WebView is in the tab container. Pages opened from other screens arrive as the
 * intent's data. The tabs are saved when the user exits through the drawer and, as the settings say,
 * restored or offered when the browser is created again.
 */
public class WebBrowser extends BaseDrawerActivity implements AutocompleteAdapter.AutocompleteListener, VideoAdModeDialog.ModeCallback {

    /** Path under which the page scripts are served from the app's assets. */
    public static final String ASSET_PREFIX = "/ibjslib/";
    /** Address that the injected script tags load the app's scripts from. */
    public static final String jsLibraryPath = "https://localhost" + ASSET_PREFIX;

    private static final String PREF_VIDEO_AD_MODE = "pref.video.ad.mode";

    /** Set while requests must reach the WebView without the app's interception. */
    private static boolean interceptDisabled = false;

    private final List<WebViewController> tabs = new ArrayList<>();
    private WebViewController currentTab;
    private FrameLayout tabContainer;
    private FrameLayout fullScreenContainer;
    private AutoCompleteTextView addressBar;
    private ProgressBar progressBar;
    private View videosButton;
    private RecyclerView mostVisitedList;
    private BottomSheetWindow bottomSheet;
    private boolean hasNewVideos = false;
    /** Shows the videos button once the current tab's page has videos in the cache. */
    private final VideoCache.Listener videosListener = () -> {
        Object tag = currentTab == null || currentTab.getWebView() == null ? null : currentTab.getWebView().getTag();
        if (tag instanceof VideoCache.PageTag && !((VideoCache.PageTag) tag).isCleared() && VideoCache.getInstance().hasVideos((VideoCache.PageTag) tag)) {
            setHasNewVideos(true);
        }
    };

    /** The new-tab row of the tab switcher. */
    public static class NewTabItem implements TabSwitcher.TabItem {
        private final String title;

        NewTabItem(String title) {
            this.title = title;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public boolean hidesAddress() {
            return true;
        }

        @Override
        public String getDisplayName() {
            return title;
        }

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public Bitmap getFavicon() {
            return null;
        }

        @Override
        public int getIconResId() {
            return R.drawable.ic_add_black_24dp;
        }
    }

    /**
     * Opens the address in the browser screen, which loads it in its current tab.
     */
    public static void openInWebBrowser(Activity activity, String url) {
        Intent intent = new Intent(activity, WebBrowser.class);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    public static boolean isInterceptDisabled() {
        return interceptDisabled;
    }

    /**
     * True when the address names a file whose extension is a video format.
     */
    public static boolean isVideoFileUrl(String url) {
        if (url == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return MediaUtils.isVideoFile(FileUtils.getFileExtension(path != null ? path : url));
    }

    /**
     * Asks the server for the address (with the page's referer, origin and cookies) and returns a
     * video for it when the answer's content type is a video or stream, else null. Blocks: call
     * it off the main thread.
     */
    public static WebVideo detectVideoUrl(String pageUrl, String url, Map<String, String> headers, String referer, String origin, String cookies) {
        Map<String, String> requestHeaders = new HashMap<>();
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
        if (!TextUtils.isEmpty(referer)) {
            requestHeaders.put("Referer", referer);
        }
        if (!TextUtils.isEmpty(origin)) {
            requestHeaders.put("Origin", origin);
        }
        if (!TextUtils.isEmpty(cookies)) {
            requestHeaders.put("Cookie", cookies);
        }
        Response response = HttpClientUtils.fetchResponse(url, requestHeaders);
        if (response == null) {
            return null;
        }
        try {
            String mime = response.header("Content-Type");
            if (!response.isSuccessful() || !MediaUtils.isVideoOrStream(mime, url)) {
                return null;
            }
            WebVideo video = new WebVideo(MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(mime, url), null, false, pageUrl, null, "detectVideoUrl");
            video.setReferrer(referer);
            video.setOrigin(origin);
            video.addSource(url, mime, MediaUtils.parseContentLength(response.header("Content-Length")));
            return video;
        } finally {
            response.close();
        }
    }

    @Override
    protected int getBannerContainer() {
        return R.id.drawer_layout;
    }

    @Override
    protected int isInterstitialReady() {
        return R.id.nav_drawer_items;
    }

    @Override
    protected int getBannerLayoutId() {
        return R.id.ad_layout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_browser;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected MiniController getMiniController() {
        return (MiniController) findViewById(R.id.mini_controller);
    }

    @Override
    protected CheckableImageButton getMiniButton() {
        return (CheckableImageButton) findViewById(R.id.cast_icon);
    }

    @Override
    protected boolean shouldHideAds() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabContainer = findViewById(R.id.web_view_container);
        fullScreenContainer = findViewById(R.id.full_screen_container);
        progressBar = findViewById(R.id.progress_bar);
        videosButton = findViewById(R.id.videos_button);
        mostVisitedList = findViewById(R.id.most_visited_list);
        addressBar = findViewById(R.id.address_bar);
        addressBar.setAdapter(new AutocompleteAdapter(this, this));
        addressBar.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                loadAddress(addressBar.getText().toString());
                return true;
            }
            return false;
        });
        bottomSheet = new BottomSheetWindow(this);
        findViewById(R.id.browser_menu_button).setOnClickListener(new ToolbarClickListener(this));
        findViewById(R.id.tabs_icon).setOnClickListener(v -> showTabSwitcher());
        videosButton.setOnClickListener(v -> getVideoSearcher().searchForVideos());
        videosButton.setVisibility(View.GONE);
        mostVisitedList.setLayoutManager(new LinearLayoutManager(this));
        VideoCache.getInstance().addListener(videosListener);
        // An address handed in opens at once, without the question.
        String url = getIntent().getDataString();
        List<DataBlob> saved = CastDatabase.getWebViews();
        if (!saved.isEmpty() && AppSettings.getRestoreTabsAutomatic()) {
            restoreTabs(saved);
        } else if (!saved.isEmpty() && AppSettings.getRestoreTabsDialog() && url == null) {
            askToRestoreTabs(saved);
        }
        if (currentTab == null || url != null) {
            openInNewTab(url, false);
        }
    }

    /**
     * The drawer's Exit (Exit and clear drops the saved tabs instead): saves each tab with an address
     * (incognito ones aside), its WebView's state and whether it is shown.
     */
    @Override
    protected void onSessionEnd() {
        CastDatabase.clearWebViews();
        for (WebViewController tab : tabs) {
            if (tab.getCurrentUrl() != null && !tab.isIncognito()) {
                Bundle state = new Bundle();
                tab.getWebView().saveState(state);
                Parcel parcel = Parcel.obtain();
                parcel.writeBundle(state);
                CastDatabase.saveWebView(tab.getCurrentUrl(), parcel.marshall(), tab == currentTab);
                parcel.recycle();
            }
        }
    }

    private void askToRestoreTabs(final List<DataBlob> saved) {
        new AlertDialogBuilder(this).setMessage(R.string.restore_tabs_message)
                .setPositiveButton(R.string.restore_tabs_once, (dialog, which) -> restoreTabs(saved))
                .setNeutralButton(R.string.restore_tabs_always, (dialog, which) -> {
                    AppSettings.enableRestoreTabsAutomatic(this);
                    restoreTabs(saved);
                })
                .setNegativeButton(R.string.no_dialog_button, null).show();
    }

    /**
     * Opens the saved tabs, each with its history where its state gives one (else its address), and
     * shows the one that was shown; an empty tab opened meanwhile is dropped.
     */
    private void restoreTabs(List<DataBlob> saved) {
        WebViewController fresh = currentTab;
        for (DataBlob blob : saved) {
            Bundle state = null;
            if (blob.getData() != null) {
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(blob.getData(), 0, blob.getData().length);
                parcel.setDataPosition(0);
                state = parcel.readBundle(getClassLoader());
                parcel.recycle();
            }
            openTab(blob.getName(), state, !blob.getCompressed());
        }
        if (fresh != null && fresh.getCurrentUrl() == null) {
            closeTab(fresh);
        }
    }

    @Override
    protected void onDestroy() {
        VideoCache.getInstance().removeListener(videosListener);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (currentTab != null && currentTab.getCurrentUrl() == null) {
            showMostVisited(); // the start page, coming back to the one browser, lists the sites as they are now
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getDataString();
        if (url != null) {
            loadAddress(url);
        }
    }

    @Override
    public void onBackPressed() {
        WebView view = currentTab == null ? null : currentTab.getWebView();
        if (view != null && view.canGoBack()) {
            view.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * An address (with a scheme, or a dotted host without spaces) loads as it is, given http://
     * when it has no scheme; any other text goes to the chosen search engine.
     */
    public void loadAddress(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        String url = toUrl(text.trim());
        addressBar.setText(url);
        addressBar.dismissDropDown();
        if (currentTab == null) {
            openInNewTab(url, false);
        } else {
            showPage();
            currentTab.loadUrl(url);
        }
    }

    static String toUrl(String text) {
        if (text.contains("://") || text.startsWith("about:") || text.startsWith("javascript:")) {
            return text;
        }
        if (!text.contains(" ") && text.contains(".")) {
            return "http://" + text;
        }
        SearchEngine engine = AppSettings.getSearchEngine();
        if (engine == null) {
            engine = SearchEngine.GOOGLE;
        }
        try {
            return String.format(engine.getUrlTemplate(), URLEncoder.encode(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void selectSuggestion(String value) {
        loadAddress(value);
    }

    @Override
    public void fillText(String value) {
        addressBar.setText(value);
        addressBar.setSelection(value.length());
    }

    /**
     * A new tab with its own WebView; a null address shows the most visited pages instead.
     */
    public void openInNewTab(String url, boolean background) {
        openTab(url, null, background);
    }

    /** A new tab; a WebView state that it takes back replaces the address. */
    private void openTab(String url, Bundle state, boolean background) {
        BrowserWebView view = new BrowserWebView(this, true, !AppSettings.getShowZoomControls());
        WebViewController tab = new WebViewController(this, view, false, false, null);
        tabs.add(tab);
        if (state != null && view.restoreState(state) != null) {
            url = null;
        }
        if (!background || currentTab == null) {
            showTab(tab);
        }
        if (url != null) {
            tab.loadUrl(toUrl(url));
        }
    }

    /**
     * Adds a WebView that a page opened as a new window, as a tab of its own.
     */
    public void addWebViewPopup(WebView popup, boolean select, boolean incognito, String url, boolean autoPlay) {
        WebViewController tab = new WebViewController(this, popup, incognito, autoPlay, null);
        tabs.add(tab);
        if (select || currentTab == null) {
            showTab(tab);
        }
        if (url != null) {
            tab.loadUrl(url);
        }
    }

    /** Called by WebViewController.attachTo: the tab becomes the current one. */
    public void attachTab(WebViewController tab, boolean incognito) {
        if (!tabs.contains(tab)) {
            tabs.add(tab);
        }
        showTab(tab);
    }

    /**
     * The tab switcher: the new-tab row, then the tabs. A chosen tab is shown; a closed one drops
     * its WebView, and when it was the current tab the last tab left is shown.
     */
    private void showTabSwitcher() {
        final List<TabSwitcher.TabItem> items = new ArrayList<>();
        items.add(new NewTabItem(getString(R.string.browser_menu_new_tab)));
        items.addAll(tabs);
        TabSwitcher.show(this, items, new TabSwitcher.TabListener() {
            @Override
            public void onTabSelected(List<TabSwitcher.TabItem> list, int position) {
                if (list.get(position) instanceof NewTabItem) {
                    openInNewTab(null, false);
                } else {
                    showTab((WebViewController) list.get(position));
                }
            }

            @Override
            public void onTabClosed(int position) {
                closeTab((WebViewController) items.get(position));
            }
        });
    }

    private void closeTab(WebViewController tab) {
        tabs.remove(tab);
        destroyWebView(tab.getWebView());
        tab.release();
        if (tab == currentTab) {
            showTab(tabs.get(tabs.size() - 1));
        }
    }

    private void showTab(WebViewController tab) {
        currentTab = tab;
        WebView view = tab.getWebView();
        tabContainer.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            tabContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        String url = tab.getCurrentUrl();
        addressBar.setText(url == null ? "" : url);
        if (url == null) {
            showMostVisited();
        } else {
            showPage();
        }
    }

    private void showMostVisited() {
        mostVisitedList.setAdapter(new MiniMostVisitedAdapter(this, mostVisitedList, CastDatabase.getMostVisited(10), new MostVisitedBrowserCallbacks(this)));
        mostVisitedList.setVisibility(View.VISIBLE);
        tabContainer.setVisibility(View.GONE);
    }

    private void showPage() {
        mostVisitedList.setVisibility(View.GONE);
        tabContainer.setVisibility(View.VISIBLE);
    }

    public WebViewController getCurrentTab() {
        return currentTab;
    }

    public boolean hasTab(WebViewController tab) {
        return tabs.contains(tab);
    }

    public boolean hasTabWithView(WebView view) {
        for (WebViewController tab : tabs) {
            if (tab.getWebView() == view) {
                return true;
            }
        }
        return false;
    }

    public void stopWebView(WebView view) {
        view.stopLoading();
    }

    public void destroyWebView(WebView view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
    }

    /** Load progress (0 to 99) of a tab's page: the bar shows while the current tab loads. */
    public void onProgress(WebView view, int progress) {
        if (isCurrent(view)) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar(WebView view) {
        if (isCurrent(view)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private boolean isCurrent(WebView view) {
        return currentTab != null && currentTab.getWebView() == view;
    }

    public void onPageStarted(WebView view, String url) {
        if (isCurrent(view)) {
            addressBar.setText(url);
            progressBar.setVisibility(View.VISIBLE);
            showPage();
        }
    }

    public void onPageUpdated(WebView view, String url) {
        if (isCurrent(view)) {
            addressBar.setText(url);
        }
    }

    public void onPageFinished(WebView view, String url) {
        hideProgressBar(view);
        onPageUpdated(view, url);
    }

    /** A new page starts without found videos. */
    public void onPageLoadStarted() {
        setHasNewVideos(false);
    }

    /** A video that the user started in the page: the video list opens with it when the settings say so. */
    public void onVideoFound(WebVideo video) {
        setHasNewVideos(true);
        if (AppSettings.getAutoVideoList()) {
            NavigationDrawerHandler.openVideoListWithItems(this, Collections.singletonList(video));
        }
    }

    public void onVideoPosted() {
        videosButton.setVisibility(View.VISIBLE);
    }

    /** The videos button is shown while the current page has videos not looked at yet. */
    public void setHasNewVideos(boolean hasNew) {
        hasNewVideos = hasNew;
        videosButton.setVisibility(hasNew ? View.VISIBLE : View.GONE);
    }

    public void onAddedToQueue() {
        invalidateOptionsMenu();
    }

    /**
     * A video with one source plays (or asks to connect first); one with several sources opens
     * the video list.
     */
    public void playVideoOrShowList(WebVideo video) {
        if (video.getOtherSources().size() == 1) {
            String pageUrl = currentTab == null ? video.getPageUrl() : currentTab.getCurrentUrl();
            PlaybackLauncher.playVideo(this, video, video.getOtherSources().get(0).getSource(), AppSettings.getProxyVideosAlways(), pageUrl, video.getTitle());
        } else {
            NavigationDrawerHandler.openVideoListWithItems(this, Collections.singletonList(video));
        }
    }

    /** Once a video is sent to the TV, the current page's videos are handled as the video ad mode says. */
    public void pauseVideosOnUiThread() {
        UiUtils.runOnUiThreadSafely(() -> {
            if (currentTab != null) {
                currentTab.applyPlaybackPolicy();
            }
        });
    }

    /** The user agent picked in the browser menu: every tab takes it, and the current page loads again with it. */
    public void onUserAgentChosen() {
        for (WebViewController tab : tabs) {
            tab.refreshScripts();
        }
        if (currentTab != null && currentTab.getWebView() != null) {
            currentTab.getWebView().reload();
        }
    }

    public boolean isMediaPlaying() {
        return PlaybackController.getInstance((PlaybackControl) AppSupport.getHost()).isPlayingState();
    }

    @Override
    public int getMode() {
        return getVideoAdMode();
    }

    @Override
    public void setMode(int newMode) {
        AppPrefs.getPreferences(this).edit().putInt(PREF_VIDEO_AD_MODE, newMode).apply();
    }

    /** How the pages' video ads are handled (see WebViewController.applyPlaybackPolicy). */
    public int getVideoAdMode() {
        return AppPrefs.getPreferences(this).getInt(PREF_VIDEO_AD_MODE, 0);
    }

    public VideoSearcher getVideoSearcher() {
        return new VideoSearcher();
    }

    /** Lists the videos found on the current tab's page. */
    public class VideoSearcher {
        public void searchForVideos() {
            WebView view = currentTab == null ? null : currentTab.getWebView();
            Object tag = view == null ? null : view.getTag();
            NavigationDrawerHandler.openVideoList(WebBrowser.this, tag instanceof VideoCache.PageTag ? (VideoCache.PageTag) tag : null);
            setHasNewVideos(false);
        }
    }

    public BottomSheetWindow getBottomSheet() {
        return bottomSheet;
    }

    public CastItAllApplication getCastApplication() {
        return getApp();
    }

    public FrameLayout getFullScreenContainer() {
        return fullScreenContainer;
    }

    public void enterFullScreen() {
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void exitFullScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
    }

    /**
     * Before the app's data is cleared: every tab's page, history and cache are dropped and one
     * empty tab is left.
     */
    public void loadAdmobInterstitial() {
        for (WebViewController tab : new ArrayList<>(tabs)) {
            WebView view = tab.getWebView();
            if (view != null) {
                view.clearHistory();
                view.clearCache(true);
                view.clearFormData();
                destroyWebView(view);
            }
            tab.release();
        }
        tabs.clear();
        currentTab = null;
        openInNewTab(null, false);
    }
}

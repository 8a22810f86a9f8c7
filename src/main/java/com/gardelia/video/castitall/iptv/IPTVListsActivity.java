/*
 * Shows the user's saved IPTV playlists from CastDatabase and lets them add, edit, remove or open
 * one. reloadList reads the list on an IO thread on every resume, after each save or removal, and
 * on refreshUi for premium users. Each time it builds a new adapter, wrapped in a MoPub ad adapter
 * unless the user is premium. For a new http(s) address with type or output query parameters,
 * saveList probes rewritten URLs through probeUri and can store separate ts and m3u8 entries. A
 * permission result with request code 3 replays a file-chooser click that was blocked, using the
 * shared pendingFileView.
 */
package com.gardelia.video.castitall.iptv;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.PinkiePie;
import com.gardelia.video.castitall.BaseDrawerActivity;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.gardelia.video.castitall.db.NamedId;
import com.google.android.material.textfield.TextInputLayout;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.BitmapUtils;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.widgets.CheckableImageButton;
import com.garvelin.android.utils.widgets.FileChooser;
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout;
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController;
import com.garvelin.utils.ads.AdRendererFactory;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.Response;

import unnamed.AppDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;
import unnamed.DialogAction;
import unnamed.IoScheduler;
import unnamed.MainThreadScheduler;

public class IPTVListsActivity extends BaseDrawerActivity {

    private final static String TAG5 = IPTVListsActivity.class.getSimpleName();

    private View emptyView;
    private PlaylistAdapter listAdapter;
    private RecyclerView iptvRecycler;
    private View addListButton;

    /**
     * Non-null only while ads are shown. reloadList destroys the previous instance before creating
     * a new one, and onDestroy releases it too. listCallbacks.getAdapter returns the current
     * value, which is null for premium users after a reload.
     */
    private MoPubRecyclerAdapter adAdapter = null;

    /**
     * Holds the select-file button whose click found the storage check failing.
     * onRequestPermissionsResult clicks it again once permission is granted, and dismissing the
     * dialog clears it so no button from a closed dialog is replayed.
     */
    private View pendingFileView;
    private CheckableImageButton castIcon;

    private PlaylistItemListener listCallbacks = new PlaylistItemListener() {
        @Override
        public void onItemClick(NamedId item) {
            Intent parentIntent = IPTVChannelActivity.createIntent(IPTVListsActivity.this, item);
            startActivity(parentIntent);
        }

        @Override
        public void onItemRename(NamedId item) {
            showListDialog(item);
        }

        @Override
        public void onItemRemove(NamedId item) {
            // The entry is deleted at once, with no confirmation in this method. The whole list is
            // then reloaded instead of the row being removed from the adapter.
            CastDatabase.deleteIptv(item.getId());
            reloadList();
        }

        @Override
        public MoPubRecyclerAdapter getAdapter() {
            return adAdapter;
        }
    };

    // Rebuilds the list URL with the playlist type and output format replaced
    private Uri buildListUri(Uri givenUrl, String type, boolean includeOutput) {

        String ttpe = includeOutput ? "m3u_plus" : "m3u";
        Uri.Builder builder = new Uri.Builder().scheme(givenUrl.getScheme())
                .encodedAuthority(givenUrl.getEncodedAuthority())
                .encodedPath(givenUrl.getEncodedPath());
        Set<String> queryParameterNames = givenUrl.getQueryParameterNames();
        for (String q : queryParameterNames) {
            String qLowerCase = q.toLowerCase();
            // A type value that already contains the chosen text is copied unchanged. Because
            // "m3u_plus" contains "m3u", type=m3u_plus survives the includeOutput=false pass.
            // Absent parameters are never added, so a URL without output stays without one.
            if (qLowerCase.equals("type") && !givenUrl.getQueryParameter(q).toLowerCase().contains(ttpe)) {
                builder.appendQueryParameter(q, ttpe);
            }
            else if (qLowerCase.equals("output")) {
                builder.appendQueryParameter(q, type);
            }
            else {
                builder.appendQueryParameter(q, givenUrl.getQueryParameter(q));
            }
        }
        return builder.build();
    }

    /**
     * Tries the m3u_plus rewrite first and the m3u rewrite second. It makes at most two requests
     * and returns null only when both probes fail.
     */
    private String resolveListUrl(Uri givenUri, String t) {
        String worksUrl = probeUri(givenUri, t, true);
        if (worksUrl == null) {
            worksUrl = probeUri(givenUri, t, false);
        }
        return worksUrl;
    }

    private void showListDialog(@Nullable NamedId item) {
        LayoutInflater factory = getLayoutInflater();
        final View addServerDialog = factory.inflate(R.layout.iptv_add_list_dialog, null);
        final TextView serverAddress = (TextView) addServerDialog.findViewById(R.id.server_address);
        final TextView serverTitle = (TextView) addServerDialog.findViewById(R.id.server_title);
        final CheckBox modifyBox = (CheckBox) addServerDialog.findViewById(R.id.modify_list);

        // The checkbox is shown only when adding. Unchecked means resolve is true in saveList, but
        // probing also needs item == null. For an edit, the checkbox only decides whether the
        // progress dialog appears.
        UiUtils.setVisibleOrGone(item == null, new View[]{modifyBox});

        View selectFileButton = addServerDialog.findViewById(R.id.select_file);
        selectFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // When the check fails, the button is stored instead of opening the chooser, so a
                // later granted result can replay this click.
                if (PermissionUtils.checkStoragePermission(IPTVListsActivity.this)) {
                    final FileChooser chooser = new FileChooser(IPTVListsActivity.this);
                    String initialDir = null;
                    chooser.browse(initialDir, new FileChooser.FileSelectionListener() {
                        @Override
                        public void onFileSelected(String fileFullPath) {
                            File f = new File(fileFullPath);
                            // A chosen file gives an absolute path starting with "/". The save
                            // button accepts it and stores it as is, since probing applies only to
                            // http and https addresses.
                            serverAddress.setText(f.getAbsolutePath());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                else {
                    pendingFileView = view;
                }
            }
        });
        if (item != null) {
            serverTitle.setText(item.getName());
            serverAddress.setText(item.getValue());
        }
        AppDialog.DialogBuilder b = new AppDialog.DialogBuilder(this);
        b.title(R.string.add_iptv_list_title);
        b.cancelable(false);
        b.positiveText(R.string.button_save);
        b.negativeText(R.string.cancel_dialog_button);
        b.onNegative(new AppDialog.DialogButtonListener() {
            @Override
            public void onClick(AppDialog di, DialogAction which) {
                di.dismiss();
            }
        });
        b.onPositive(new AppDialog.DialogButtonListener() {

            private boolean hasPlaylistParams(Uri uri) {
                return uri.getQueryParameter("type") != null || uri.getQueryParameter("output") != null;
            }

            @Override
            public void onClick(AppDialog di, DialogAction which) {
                final String addressText = serverAddress.getText().toString().trim();
                String title = serverTitle.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    title = FileUtils.getTitleFromUrl(addressText);
                }
                // On an empty or unsupported address, the error is set on the input layout.
                // di.dismiss is called only on the accepted branch below.
                if (TextUtils.isEmpty(addressText)) {
                    ((TextInputLayout) addServerDialog.findViewById(R.id.server_address_layout)).setError(getString(R.string.you_must_enter_a_value_error_message));
                }
                else if (addressText.startsWith("http://") || addressText.startsWith("https://") || addressText.startsWith("/")) {
                    final String trimmedTitle = title;
                    saveList(addressText, trimmedTitle, !modifyBox.isChecked());
                    di.dismiss();
                }
                else {
                    ((TextInputLayout) addServerDialog.findViewById(R.id.server_address_layout)).setError(getString(R.string.invalid_address));
                }
            }

            // With resolve set, a progress dialog is shown while the work runs. d holds it, or
            // null when resolve is false, for the result callback to dismiss.
            private void saveList(final String addressText, final String trimmedTitle, final boolean resolve) {
                AppDialog pwlDialog = null;
                if (resolve) {
                    AppDialog.DialogBuilder builder = new AppDialog.DialogBuilder(IPTVListsActivity.this);
                    builder.title(R.string.analyzing_iptv_list_dialog_title);
                    builder.content(R.string.please_wait);
                    builder.progress(true, 0);
                    pwlDialog = builder.build();
                    DialogUtils.showDialogSafely(pwlDialog, IPTVListsActivity.this);
                }
                final AppDialog d = pwlDialog;
                // The callable runs on the IO scheduler because it may make network requests. The
                // resulting map is delivered on the main thread, which writes it to the database
                // and reloads the list.
                addDisposable(Observable.fromCallable((Callable<Map<String, String>>) () -> {
                    Map<String, String> listsWithUrl = new HashMap<>();
                    // Probing happens only for a new entry with resolve set and an http or https
                    // address. Edits and file paths go straight to the single-entry fallback
                    // below.
                    if (resolve && item == null && (addressText.startsWith("http://") || addressText.startsWith("https://"))) {
                        Uri givenUrl = Uri.parse(addressText);

                        boolean hasPlaylistParams = hasPlaylistParams(givenUrl);
                        // With neither parameter present, one request is made first. A failed
                        // request is only logged, and the original address then ends in the
                        // single-entry fallback.
                        if (!hasPlaylistParams) {
                            try (Response sc = IPTVChannelActivity.fetchUrl(addressText)) {
                                //Check if the url is a redirect, if so the redirected url might have the type set
                                okhttp3.Request r = sc.request();
                                // OkHttp's Response.request() is the request that produced this
                                // response, so its URL is the address reached after any redirects.
                                String url = r.url().toString();
                                if (!TextUtils.isEmpty(url) && !url.equals(addressText)) {
                                    givenUrl = Uri.parse(url);
                                    hasPlaylistParams = hasPlaylistParams(givenUrl);
                                }
                            }
                            catch (IOException e) {
                                Log.w(TAG5, e);
                            }
                        }
                        if (hasPlaylistParams) {
                            // Each format takes up to two requests, so this step can make four.
                            // Example: ?type=m3u with no output rewrites to the same
                            // ?type=m3u_plus for both formats. tsUrl then equals m3u8Url, and one
                            // entry is saved under the plain title.
                            String tsUrl = resolveListUrl(givenUrl, "ts");
                            String m3u8Url = resolveListUrl(givenUrl, "m3u8");
                            if (tsUrl != null && m3u8Url != null && tsUrl.equals(m3u8Url)) {
                                listsWithUrl.put(trimmedTitle, tsUrl);
                            }
                            else {
                                // Otherwise each format that answered is stored under the title
                                // plus its hint string, giving zero, one or two entries. The map
                                // is a HashMap, so the order in which they are saved is not fixed.
                                if (tsUrl != null) {
                                    listsWithUrl.put(trimmedTitle + " " + getString(R.string.iptv_ts_hint), tsUrl);
                                }
                                if (m3u8Url != null) {
                                    listsWithUrl.put(trimmedTitle + " " + getString(R.string.iptv_m3u8_hint), m3u8Url);
                                }
                            }
                        }
                    }
                    // Reached for edits, file paths, failed probes and addresses without playlist
                    // parameters. The trimmed address is saved under the title.
                    if (listsWithUrl.isEmpty()) {
                        listsWithUrl.put(trimmedTitle, addressText);
                    }
                    return listsWithUrl;
                }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(listsWithUrl -> {
                    DialogUtils.dismissDialog(d);

                    Set<String> keySet = listsWithUrl.keySet();
                    for (String k : keySet) {
                        // For an edit the map holds only the fallback entry, so the row is updated
                        // once. For a new list, every entry becomes its own row.
                        if (item != null) {
                            CastDatabase.updateIptvList(item.getId(), listsWithUrl.get(k), k);
                        }
                        else {
                            CastDatabase.addIptvList(listsWithUrl.get(k), k);
                        }
                    }
                    reloadList();
                }));
            }
        });
        b.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pendingFileView = null;
            }
        });
        b.customView(addServerDialog, true);
        AppDialog d = b.build();

        DialogUtils.showDialogSafely(d, this);
    }

    // Returns the rewritten list URL if it answers with content
    private String probeUri(Uri uri, String t, boolean includeOutputType) {
        String result = null;
        Uri givenUrl = buildListUri(uri, t, includeOutputType);
        String givenUrlString = givenUrl.toString();
        String uriString = uri.toString();
        // When the rewrite changes nothing, the original URL is returned without a request.
        // Example: type=m3u_plus&output=ts probed with "ts" and includeOutput true rebuilds to the
        // same string.
        if (!givenUrlString.equals(uriString)) {
            try (Response response = IPTVChannelActivity.fetchUrl(givenUrlString)) {
                // Only a 2xx status counts. Try-with-resources closes the response whatever the
                // outcome.
                if (response.code() >= 200 && response.code() < 300) {
                    //this is good url
                    String cl = response.header("Content-Length");
                    boolean hasContent = false;
                    if (!TextUtils.isEmpty(cl)) {
                        try {
                            long contentLength = Long.parseLong(cl);
                            hasContent = contentLength > 0;
                        }
                        catch (NumberFormatException e) {
                            Log.w(TAG5, e);
                        }
                    }
                    if (!hasContent) {
                        byte[] d = new byte[10];
                        int read = response.body().byteStream().read(d);
                        hasContent = read != -1;
                    }
                    if (hasContent) {
                        result = givenUrlString;
                    }
                }
            }
            catch (IOException e) {
                // Network errors are logged and leave result null. resolveListUrl then tries its
                // m3u rewrite, or returns null if this was already that one.
                Log.w(TAG5, e);
            }
        }
        else {
            Log.w(TAG5, "Same uri");
            result = uriString;
        }
        return result;
    }

    /**
     * Releases the ad adapter but leaves the field set. Callers either assign a new adapter or set
     * the field to null right after.
     */
    private void destroyAdAdapter() {
        if (adAdapter != null) {
            adAdapter.destroy();
        }
    }

    @Override
    protected int isInterstitialReady() {
        return R.id.nav_drawer_items;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 3 is handled here, and only when
        // markInterstitialShown().hasPendingPermission(3) is false. Every other result goes to the
        // base class.
        if (requestCode != 3 || markInterstitialShown().hasPendingPermission(requestCode)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else {
            PermissionUtils.onRequestPermissionsResult(this, new PermissionUtils.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted && pendingFileView != null) {
                        View v = pendingFileView;
                        // The field is cleared before the replayed click. If the check in onClick
                        // fails again, it stores the button afresh.
                        pendingFileView = null;
                        v.callOnClick();
                    }
                }
            }, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        markInterstitialShown().selectMenuItem(R.id.nav_iptv);
        // The database is read again on every resume, so the list reflects changes made while the
        // activity was in the background.
        reloadList();
    }

    @Override
    public void refreshUi() {
        super.refreshUi();
        // Only premium users trigger a reload here. That reload takes the branch in reloadList
        // that swaps the ad adapter for the plain one.
        if (isPremium()) {
            reloadList();
        }
    }

    @Override
    protected boolean shouldHideAds() {
        return false;
    }

    /**
     * Each call subscribes a new observer that receives one database snapshot on the main thread
     * and is added to the shared disposables. The source never signals completion, and a disposed
     * emitter skips the emit.
     */
    public void reloadList() {
        CompositeDisposable disps = getDisposables();
        Observable<List<NamedId>> listsObservable = Observable.create(new ObservableOnSubscribe<List<NamedId>>() {
            @Override
            public void subscribe(ObservableEmitter<List<NamedId>> channelEmitter) {
                if (!channelEmitter.isDisposed()) {
                    channelEmitter.onNext(CastDatabase.getIptvList());
                }
            }
        }).subscribeOn(IoScheduler.io()).observeOn(MainThreadScheduler.mainThread());
        DisposableObserver<List<NamedId>> listLoadedObserver = new DisposableObserver<List<NamedId>>() {
            @Override
            public void onNext(@NonNull List<NamedId> list) {
                listAdapter = new PlaylistAdapter(IPTVListsActivity.this, iptvRecycler, list, listCallbacks);
                if (!isPremium()) {
                    // Ads start at position 1 and then repeat every heightPixels / itemHeight + 1
                    // positions. For example, a 1920 px display with 160 px items gives 1920 / 160
                    // + 1 = 13. Integer division rounds down before the 1 is added.
                    MoPubNativeAdPositioning.MoPubClientPositioning adPositioning = new MoPubNativeAdPositioning.MoPubClientPositioning();
                    adPositioning.addFixedPosition(1);
                    Display display = BitmapUtils.getScreenDisplay();
                    int minItemHeight = getResources().getDimensionPixelSize(R.dimen.iptv_item_height);
                    DisplayMetrics disp = new DisplayMetrics();
                    display.getMetrics(disp);
                    adPositioning.enableRepeatingPositions(disp.heightPixels / minItemHeight + 1);
                    destroyAdAdapter();
                    adAdapter = new MoPubRecyclerAdapter(IPTVListsActivity.this, listAdapter, adPositioning);
                    AdRendererFactory.registerAdapterRenderers(adAdapter,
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

                    iptvRecycler.setAdapter(adAdapter);
                    getApp().prepareNativeAds();
                    PinkiePie.DianePie();
                }
                else {
                    // The plain adapter is attached before the old ad adapter is destroyed. The
                    // field is then nulled so listCallbacks.getAdapter returns null.
                    iptvRecycler.setAdapter(listAdapter);
                    destroyAdAdapter();
                    adAdapter = null;
                }
                if (list.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    iptvRecycler.setVisibility(View.GONE);
                }
                else {
                    emptyView.setVisibility(View.GONE);
                    iptvRecycler.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable error) {
                showError(error);
            }

            @Override
            public void onComplete() {

            }
        };
        listsObservable.subscribeWith(listLoadedObserver);
        disps.add(listLoadedObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iptvRecycler = (RecyclerView) findViewById(R.id.iptv_list);
        emptyView = findViewById(R.id.empty_view);
        iptvRecycler.setLayoutManager(new RecyclerViewLinearLayout(this));

        addListButton = findViewById(R.id.add_list_iptv);
        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListDialog(null);
            }
        });
        castIcon = (CheckableImageButton) findViewById(R.id.cast_icon);

        AppSupport.logEvent("f_iptvListsActivity", null, null);
    }

    @Override
    protected void onDestroy() {
        // The ad adapter is released before the base class tears the activity down.
        destroyAdAdapter();
        super.onDestroy();
    }

    @Override
    protected int getBannerLayoutId() {
        return -1;
    }

    @Override
    protected MiniController getMiniController() {
        return findViewById(R.id.mini_controller);
    }

    @Override
    protected CheckableImageButton getMiniButton() {
        return castIcon;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.iptv_lists_layout;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getBannerContainer() {
        return R.id.drawer_layout;
    }

}

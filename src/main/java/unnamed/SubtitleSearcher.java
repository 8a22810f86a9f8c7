/*
 * Builds and runs the subtitle search dialog. showDialog inflates the form and restores earlier
 * entries from shared preferences. On the search button, or at once when a name is prefilled, it
 * calls saveAndSearch, which stores the entries and hands a query to performSearch. performSearch
 * submits a SubtitleSearchTask whose consumers fill a SubtitleListAdapter; row clicks then start
 * the download chain. The helper classes share this instance's context, user agent and
 * progressDialog field, and the static language list ties spinner positions to languages.
 * fetchUserAgent loads the search page in a WebView so that SUBSCENE headers can carry its user
 * agent and cookies.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.core.MediaInfo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.android.utils.WebViews;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SubtitleSearcher {
    /**
     * Log tag shared by every class in this search and download flow.
     */
    static final String LOG_TAG = "o60";
    /**
     * Static and rebuilt by each setupLanguageSpinner call. Spinner position i means
     * languages.get(i), which onItemSelected and saveAndSearch rely on.
     */
    private static List<SubtitleLanguage> languages;
    /**
     * Starts as the host's build type string and is replaced in fetchUserAgent by the WebView's
     * user agent when that one is non-empty.
     */
    private String userAgent = AppSupport.getHost().getBuildType();
    final Context context;
    /**
     * Download progress dialog shared with SubtitleClickHandler and the download consumers;
     * DownloadDismissListener sets it back to null on dismiss.
     */
    AppDialog progressDialog;

    public SubtitleSearcher(Context context) {
        this.context = context;
    }


    /**
     * Reads the cookies that the app-wide CookieManager holds for the URL, which include those
     * stored while the WebView from fetchUserAgent loaded a page.
     */
    private String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * Only SUBSCENE gets headers: the current user agent and the cookie string for url. Any other
     * source, such as OPENSUBTITLES, gets an empty map. When no cookie is stored, getCookie
     * returns null, and HashMap keeps that null value.
     */
    Map<String, String> buildHeaders(SubtitleSource provider, String url) {
        Map<String, String> headers = new HashMap<>();
        switch (provider) {
            case SUBSCENE:
                headers.put("User-Agent", userAgent);
                headers.put("Cookie", getCookie(url));
                break;

        }
        return headers;
    }

    /**
     * Resets the results area to its loading state, builds the query and submits the search task;
     * SearchResultsConsumer switches the views back once results arrive.
     */
    private void performSearch(Dialog dialog, View view, SubtitlesManager.SubtitleCallback callback, MediaInfo mediaInfo, String movieName, String season, String episode, SubtitleLanguage selectedLanguage, List<SubtitleSearchRequest> providers) {

        View resultsLayout = view.findViewById(ViewIds.search_results_layout);
        resultsLayout.setVisibility(View.VISIBLE);
        View emptyView = view.findViewById(ViewIds.empty_view);
        RecyclerView resultsView = (RecyclerView) view.findViewById(ViewIds.subtitle_search_result);
        ProgressBar progressBar = (ProgressBar) view.findViewById(ViewIds.progress);
        // Hiding old results and the empty view means a repeated search shows no stale entries
        // while loading.
        resultsView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        SubtitleQuery criteria = new SubtitleQuery();
        // Blank fields are left out of the query. Season and episode go in as the raw trimmed
        // text, so a non-numeric season such as "abc" still reaches the query even though
        // saveAndSearch could not store it.
        if (!TextUtils.isEmpty(movieName)) {
            criteria.setName(movieName);
        }
        if (!TextUtils.isEmpty(season)) {
            criteria.setSeason(season);
        }
        if (!TextUtils.isEmpty(episode)) {
            criteria.setEpisode(episode);
        }
        criteria.setLanguage(selectedLanguage);
        // On the host executor; the task's consumers observe results on MainThreadScheduler before
        // touching these views.
        AppSupport.getHost().getExecutor().execute(new SubtitleSearchTask(this, mediaInfo, criteria, providers, resultsView, progressBar, dialog, callback, emptyView));
    }

    /**
     * Fills the language spinner and restores its selection; the display strings and languages are
     * built in the same order so that positions match.
     */
    private void setupLanguageSpinner(final AppCompatSpinner spinner) {
        // Every SubtitleLanguage except undefined, sorted by getCode() with String.compareTo.
        languages = new ArrayList<>(Arrays.asList(SubtitleLanguage.values()));
        languages.remove(SubtitleLanguage.undefined);
        Collections.sort(languages, new Comparator<SubtitleLanguage>() {
            @Override
            public int compare(SubtitleLanguage subtitleLanguage, SubtitleLanguage other) {
                return subtitleLanguage.getCode().compareTo(other.getCode());
            }
        });

        List<String> languagesString = new ArrayList<>();
        SharedPreferences prefs = AppPreferences.getPrefs(spinner.getContext());
        String commonLanguages = prefs.getString("subtitles_common_langs", null);
        if (commonLanguages != null) {
            // recently used languages go to the top of the list
            for (String languageForDisplay :
                    commonLanguages.split(",")) {
                // Each saved code is inserted at index 0, so the saved order ends up reversed at
                // the top: "a,b" gives b, a, then the sorted list. Those languages also stay in
                // the sorted part and so appear twice. Codes that fromCode cannot map return null
                // and are skipped.
                SubtitleLanguage lang = SubtitleLanguage.fromCode(languageForDisplay, false);
                if (lang != null) {
                    languages.add(0, lang);
                }
            }
        }
        for (SubtitleLanguage language :
                languages) {
            // Each entry reads as the code followed by the enum name in parentheses; this list
            // must stay parallel to languages.
            String text = language.getCode() + " (" + language.name() + ")";
            languagesString.add(text);
        }
        spinner.setAdapter(new ArrayAdapter<String>(spinner.getContext(), ResourceLayouts.languages_spinner, languagesString));
        String utf82ISOLanguageCode = prefs.getString("subtitles_lang", null);
        // With no saved choice, the device locale's three-letter ISO language code is used.
        if (TextUtils.isEmpty(utf82ISOLanguageCode)) {
            utf82ISOLanguageCode = Locale.getDefault().getISO3Language();
        }

        if (!TextUtils.isEmpty(utf82ISOLanguageCode)) {
            SubtitleLanguage sl = SubtitleLanguage.fromCode(utf82ISOLanguageCode, false);
            if (sl != null) {

                // indexOf returns the first match, so a language in the recent list is selected at
                // its top position rather than its sorted one. The check skips the -1 returned
                // when it is absent.
                int languagePos = languages.indexOf(sl);
                if (languagePos >= 0 && languagePos < languagesString.size()) {
                    spinner.setSelection(languagePos);
                }
            }
        }

        // Each selection is saved as the current language and added to the comma-separated recent
        // list.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                final String selectedLanguage = languages.get(i).toString();
                AppPreferences.putString(spinner.getContext(), "subtitles_lang", selectedLanguage);

                SharedPreferences prefs = AppPreferences.getPrefs(spinner.getContext());
                String commonLanguages = prefs.getString("subtitles_common_langs", null);
                String newCommonLanguage = commonLanguages;
                // The first selection starts the list. Later ones are appended only when the
                // existing string does not contain them, so "x" plus "y" becomes "x,y".
                if (commonLanguages != null) {
                    if (!commonLanguages.contains(selectedLanguage)) {
                        newCommonLanguage = commonLanguages + "," + selectedLanguage;
                    }
                } else {
                    newCommonLanguage = selectedLanguage;
                }
                AppPreferences.putString(spinner.getContext(), "subtitles_common_langs", newCommonLanguage);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The SUBSCENE URL is both the page loaded for the user agent and the URL whose cookies go
     * into the SUBSCENE search headers.
     */
    private String getSearchUrl() {
        return SubtitleUrls.getSubsceneUrl();
    }


    // Loads the search page in a WebView to take over its user agent and cookies
    private void fetchUserAgent() {
        try {
            String url = getSearchUrl();
            // The user agent is read before loading, so it is available at once; cookies reach
            // CookieManager only after the page loads.
            WebView webView = WebViews.createWebView(context);
            WebSettings webSettings = webView.getSettings();
            String ua = webSettings.getUserAgentString();
            if (!TextUtils.isEmpty(ua)) {
                this.userAgent = ua;
            }
            // JavaScript is enabled so the page's scripts can run as they would in a browser.
            webSettings.setJavaScriptEnabled(true);
            // This client destroys the WebView after the page finishes, so no reference to it is
            // kept here.
            webView.setWebViewClient(new PageLoadWebViewClient(this, webView));
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(url);
        } catch (Throwable e) {
            Log.w(LOG_TAG, e);
            AppSupport.logException(e);
        }
    }

    /**
     * Shows the search dialog and returns it, or returns null when it could not be shown.
     * previousSearch, season and episode prefill the form and take priority over saved
     * preferences.
     */
    public Dialog showDialog(final SubtitlesManager.SubtitleCallback callback, final MediaInfo mediaInfo, String previousSearch, Integer season, Integer episode, String higherConfidenceString) {
        // Called first so that userAgent is updated before any headers are built below, including
        // by the automatic search.
        fetchUserAgent();
        AlertDialogBuilder adb = new AlertDialogBuilder(context);
        adb.setTitle(StringResources.subtitle_search_dialog_title);

        final View searchLayout = LayoutInflater.from(context).inflate(ResourceLayouts.subtitles_search, null, false);
        View resultsLayout = searchLayout.findViewById(ViewIds.search_results_layout);
        // Results stay hidden until performSearch makes them visible.
        resultsLayout.setVisibility(View.GONE);
        adb.setView(searchLayout);
        // Cancel dismisses the dialog and tells the callback that nothing was chosen.
        adb.setNegativeButton(StringResources.cancel_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelSearch(dialogInterface, callback);
            }
        });

        final AppCompatButton btnSearch = (AppCompatButton) searchLayout.findViewById(ViewIds.search_button);
        final AppCompatSpinner languagesSpinner = (AppCompatSpinner) searchLayout.findViewById(ViewIds.languages);
        // Must run before the automatic search below, which reads languages at the spinner's
        // position.
        setupLanguageSpinner(languagesSpinner);
        final AppCompatEditText videoNameField = (AppCompatEditText) searchLayout.findViewById(ViewIds.video_name);
        final AppCompatEditText seasonField = (AppCompatEditText) searchLayout.findViewById(ViewIds.season);
        final AppCompatEditText episodeField = (AppCompatEditText) searchLayout.findViewById(ViewIds.episode);
        final AppCompatCheckBox openSubsCheckBox = (AppCompatCheckBox) searchLayout.findViewById(ViewIds.open_subtitles_checkbox);
        final AppCompatCheckBox subSceneCheckBox = (AppCompatCheckBox) searchLayout.findViewById(ViewIds.subscene_checkbox);


        final SharedPreferences prefs = AppPreferences.getPrefs(context);
        // Both sources default to on when no preference is stored.
        boolean defaultUseOpenSubs = prefs.getBoolean("pref_use_open_subs", true);
        boolean defaultUseSubscene = prefs.getBoolean("pref_use_subscene", true);
        openSubsCheckBox.setChecked(defaultUseOpenSubs);
        subSceneCheckBox.setChecked(defaultUseSubscene);


        // Keeps the search button enabled and tinted with the primary colour only while at least
        // one source is checked; with none checked it is disabled and greyed.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSearchEnabled();
            }

            private void updateSearchEnabled() {
                boolean checked = openSubsCheckBox.isChecked() || subSceneCheckBox.isChecked();
                btnSearch.setEnabled(checked);
                if (checked) {
                    ViewCompat.setBackgroundTintList(btnSearch, ColorStateList.valueOf(ColorResolver.resolve(context, ColorResources.color_primary)));
                } else {
                    ViewCompat.setBackgroundTintList(btnSearch, ColorStateList.valueOf(ColorResolver.resolve(context, ColorResources.black_24_percent)));
                }
            }
        };

        // Registered after the setChecked calls above, so those calls do not run
        // updateSearchEnabled.
        openSubsCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        subSceneCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);


        // An explicit previousSearch wins; otherwise the last saved name, if there is one, is
        // restored.
        String previousSearchText = prefs.getString("pref_last_used_name", null);

        if (previousSearch != null) {
            videoNameField.setText(previousSearch);
        } else {
            if (previousSearchText != null) {
                videoNameField.setText(previousSearchText);
            }
        }

        // -1 means no saved value. A null season with a saved 3 shows "3", while a season of 5
        // shows "5" whatever is saved.
        int previousSearchSeason = prefs.getInt("pref_last_used_SEASON", -1);

        if (season != null) {
            seasonField.setText(String.valueOf(season));
        } else {
            if (previousSearchSeason >= 0) {
                seasonField.setText(String.valueOf(previousSearchSeason));
            }
        }

        // Episode follows the same priority as season.
        int previousSearchEpisode = prefs.getInt("pref_last_used_episode", -1);

        if (episode != null) {
            episodeField.setText(String.valueOf(episode));
        } else {
            if (previousSearchEpisode >= 0) {
                episodeField.setText(String.valueOf(previousSearchEpisode));
            }
        }


        // Created before the click listener and the automatic search, because both capture it and
        // pass it on to the search task.
        final Dialog dialog = adb.create();

        final View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sources are read from the checkboxes at click time, so toggling them between
                // searches takes effect.
                List<SubtitleSearchRequest> providers = buildSourceList(subSceneCheckBox, openSubsCheckBox);
                saveAndSearch(mediaInfo, videoNameField, seasonField, episodeField, dialog, callback, languagesSpinner, searchLayout, providers);
                // Hides the keyboard through the focused view's token when there is one, otherwise
                // through the context cast to Activity.
                View focus = dialog.getWindow().getCurrentFocus();
                if (focus != null) {
                    UiUtils.hideKeyboardFromWindow(context, focus.getWindowToken());
                } else {
                    UiUtils.hideKeyboard((Activity) context);
                }
            }
        };

        btnSearch.setOnClickListener(l);

        // A prefilled name starts a search at once, before the dialog is shown, using the
        // spinner's current selection and the checkbox states.
        if (!TextUtils.isEmpty(videoNameField.getText())) {
            List<SubtitleSearchRequest> providers = buildSourceList(subSceneCheckBox, openSubsCheckBox);
            saveAndSearch(mediaInfo, videoNameField, seasonField, episodeField, dialog, callback, languagesSpinner, searchLayout, providers);
        }
        // The dialog is shown only for a live Activity context; otherwise, or when show throws
        // DialogException, null is returned.
        if (context instanceof Activity && UiUtils.isActivityAlive((Activity) context)) {
            try {
                dialog.show();
            } catch (AppDialog.DialogException e) {
                return null;
            }
            return dialog;
        } else {
            return null;
        }

    }

    /**
     * Builds one request per checked source, SUBSCENE first and then OPENSUBTITLES; with none
     * checked the list is empty. The SUBSCENE request carries headers built from the search URL's
     * cookies and the current user agent. The OPENSUBTITLES URL depends on the playback control's
     * subtitle language.
     */
    protected List<SubtitleSearchRequest> buildSourceList(AppCompatCheckBox subSceneCheckBox, AppCompatCheckBox openSubsCheckBox) {
        List<SubtitleSearchRequest> providers = new ArrayList<>();
        if (subSceneCheckBox.isChecked()) {
            providers.add(new SubtitleSearchRequest(SubtitleSource.SUBSCENE, SubtitleUrls.getSubsceneUrl(),
                    buildHeaders(SubtitleSource.SUBSCENE, getSearchUrl())));
        }
        if (openSubsCheckBox.isChecked()) {
            providers.add(new SubtitleSearchRequest(SubtitleSource.OPENSUBTITLES,
                    SubtitleUrls.getOpenSubtitlesUrl(PlaybackController.getInstance((PlaybackControl) null).getPlaybackControl().getSubtitleLanguage())));
        }
        return providers;
    }


    /**
     * Reports a cancel by calling the callback with a null language and a null path.
     */
    public void cancelSearch(DialogInterface dialogInterface, SubtitlesManager.SubtitleCallback callback) {
        dialogInterface.dismiss();
        callback.onSubtitleSelected(null, null, false);
    }


    /**
     * Saves the entered name, season and episode, then starts the search. The name is saved
     * trimmed, even when empty. A numeric season or episode is stored as an int, so " 4 " stores
     * 4. An empty one removes its preference, and a non-numeric one is logged while the old
     * preference stays.
     */
    public void saveAndSearch(MediaInfo mediaInfo, AppCompatEditText nameEditText, AppCompatEditText seasonEditText, AppCompatEditText episodeEditText, Dialog dialog, SubtitlesManager.SubtitleCallback callback, AppCompatSpinner languagesSpinner, View view, List<SubtitleSearchRequest> providers) {
        String newName = nameEditText.getText().toString().trim();
        //Save for future use
        AppPreferences.putString(view.getContext(), "pref_last_used_name", newName);

        String newSeason = seasonEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(newSeason)) {
            try {
                AppPreferences.putInt(view.getContext(), "pref_last_used_SEASON", Integer.parseInt(newSeason));
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "Error converting number ", e);
                AppSupport.logException(e);
            }
        } else {
            AppPreferences.removePref(dialog.getContext(), "pref_last_used_SEASON");
        }

        String newEpisode = episodeEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(newEpisode)) {
            try {
                AppPreferences.putInt(view.getContext(), "pref_last_used_episode", Integer.parseInt(newEpisode));
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "Error converting number ", e);
                AppSupport.logException(e);
            }
        } else {
            AppPreferences.removePref(dialog.getContext(), "pref_last_used_episode");
        }
        // The language is taken from the static list at the spinner's current position, which
        // setupLanguageSpinner keeps aligned with the displayed entries.
        performSearch(dialog, view, callback, mediaInfo, newName, newSeason, newEpisode, languages.get(languagesSpinner.getSelectedItemPosition()), providers);

    }

    /**
     * Receives the tapped result and its adapter position; SubtitleClickHandler implements it to
     * start the download.
     */
    public interface OnSubtitleClickListener {
        void onSubtitleSelected(Subtitle subtitleSearchResult, int adapterPosition);
    }

    /**
     * Non-static inner class, so it can use the searcher's context for inflation and formatted
     * strings. It shows the given list as it is; filtering happens in SearchResultsConsumer.
     */
    class SubtitleListAdapter extends RecyclerView.Adapter<SubtitleListAdapter.SubtitleViewHolder> {

        private final List<Subtitle> items;
        private final OnSubtitleClickListener listener;


        SubtitleListAdapter(List<Subtitle> items, OnSubtitleClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public void onBindViewHolder(SubtitleListAdapter.SubtitleViewHolder holder, int position) {
            Subtitle subtitleSearchResult = items.get(position);
            holder.titleView.setText(subtitleSearchResult.getTitle());
            // Download count and language are inserted into string resources with format
            // arguments; the provider label comes from the source enum.
            holder.downloadsView.setText(context.getString(StringResources.downloads_title_on_subtitles_dialog, String.valueOf(subtitleSearchResult.getDownloads())));

            holder.languageView.setText(context.getString(StringResources.language_title_on_subtitles_dialog, subtitleSearchResult.getLanguage()));
            holder.providerView.setText(subtitleSearchResult.getSource().getLabel());

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent but not attached to it, as RecyclerView requires.
            View v = LayoutInflater.from(context)
                    .inflate(ResourceLayouts.subtitles_search_list_item, parent, false);
            return new SubtitleViewHolder(v);
        }


        /**
         * Holds the four text views and makes the whole row a click target.
         */
        public class SubtitleViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleView;
            private final TextView downloadsView;
            private final TextView languageView;
            private final TextView providerView;

            public SubtitleViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(ViewIds.title);
                downloadsView = (TextView) itemView.findViewById(ViewIds.downloads);
                languageView = (TextView) itemView.findViewById(ViewIds.language);
                providerView = (TextView) itemView.findViewById(ViewIds.provider);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so the reported item matches the
                        // row's current place in items.
                        int adapterPosition = getAdapterPosition();
                        listener.onSubtitleSelected(items.get(adapterPosition), adapterPosition);
                    }
                });
            }
        }
    }
}

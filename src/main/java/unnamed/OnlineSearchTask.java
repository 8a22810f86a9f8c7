package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.core.SubtitleInfo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The OpenSubtitles search of the login flow: a form (name, season, episode, year) whose search
 * fills a result list; picking a result downloads it and hands it to the callback. The language is
 * the one last chosen in the subtitle search, else the device's.
 */
class OnlineSearchTask implements OpenSubtitlesClient2.Listener {
    private final Context context;
    private final List<Subtitle> results = new ArrayList<>();
    private SubtitlesManager.SubtitleCallback callback;
    private Dialog dialog;
    private ArrayAdapter<String> resultsAdapter;
    private TextView status;
    /**
     * Set once a result is picked, so a later error is reported as a download error.
     */
    private boolean downloading;

    OnlineSearchTask(Context context) {
        this.context = context;
    }

    /**
     * Shows the form filled with what is known of the media; fileSize (negative when unknown) and
     * hash go with every search. Returns the shown dialog, or null when it could not be shown.
     */
    Dialog createDialog(final SubtitlesManager.SubtitleCallback callback, String title, Integer season, Integer episode,
                        String year, final long fileSize, final String hash) {
        this.callback = callback;
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText nameField = field(form, StringResources.subtitle_video_name_hint, title, InputType.TYPE_CLASS_TEXT);
        final EditText seasonField = field(form, StringResources.subtitle_season_hint,
                season != null ? String.valueOf(season) : null, InputType.TYPE_CLASS_NUMBER);
        final EditText episodeField = field(form, StringResources.subtitle_episode_hint,
                episode != null ? String.valueOf(episode) : null, InputType.TYPE_CLASS_NUMBER);
        final EditText yearField = field(form, StringResources.subtitle_year_hint, year, InputType.TYPE_CLASS_NUMBER);
        Button searchButton = new Button(context);
        searchButton.setText(StringResources.subtitles_search_button);
        form.addView(searchButton);
        status = new TextView(context);
        form.addView(status);
        ListView resultsList = new ListView(context);
        resultsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        resultsList.setAdapter(resultsAdapter);
        form.addView(resultsList);

        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(StringResources.opensubtitles_search_dialog_title);
        builder.setView(form);
        builder.setNegativeButton(StringResources.cancel_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                callback.onSubtitleSelected(null, null, false);
            }
        });
        dialog = builder.create();

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                results.clear();
                downloading = false;
                resultsAdapter.clear();
                status.setText(null);
                boolean started = SubtitlesManager.getInstance().searchSubtitles(nameField.getText().toString().trim(),
                        seasonField.getText().toString().trim(), episodeField.getText().toString().trim(),
                        yearField.getText().toString().trim(), fileSize, hash, OnlineSearchTask.this, language());
                if (!started) {
                    status.setText(StringResources.error_searching_subtitles_message);
                }
            }
        });
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Subtitle chosen = results.get(position);
                downloading = true;
                status.setText(StringResources.txt_dialog_subtitle_download);
                SubtitleInfo info = new SubtitleInfo.Builder(chosen.getId()).setLabel(chosen.getName())
                        .setLanguage(chosen.getLanguage()).build();
                SubtitlesManager.getInstance().downloadSubtitle(info, false);
            }
        });
        return DialogUtils.showDialogSafely(dialog, context) ? dialog : null;
    }

    private EditText field(LinearLayout form, int hint, String value, int inputType) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setText(value);
        form.addView(field);
        return field;
    }

    /**
     * The code saved by the subtitle search's language choice, else the device language's.
     */
    private String language() {
        String language = AppPreferences.getPrefs(context).getString("subtitles_lang", null);
        return TextUtils.isEmpty(language) ? Locale.getDefault().getISO3Language() : language;
    }

    @Override
    public void onSearchFinished(List<Subtitle> found) {
        results.addAll(found);
        for (Subtitle subtitle : found) {
            resultsAdapter.add(subtitle.getTitle() + " (" + subtitle.getLanguage() + ")");
        }
        if (found.isEmpty()) {
            status.setText(StringResources.open_subtitles_no_subtitles_found);
        }
    }

    @Override
    public void onDownloadFinished(File subtitle, boolean type) {
        DialogUtils.dismissDialog(dialog);
        SubtitlesManager.getInstance().sendConvertedSubtitle(subtitle, context, callback);
    }

    @Override
    public void onError(Throwable error) {
        Log.w(SubtitlesManager.TAG, error);
        AppSupport.logException(error);
        status.setText(downloading ? StringResources.error_downloading_subtitle_message
                : StringResources.error_searching_subtitles_message);
    }
}

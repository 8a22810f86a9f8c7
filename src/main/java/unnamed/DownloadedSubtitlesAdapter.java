/*
 * Backs the list of cached subtitle files that SubtitlesManager.showDownloadedSubtitles shows.
 * Each row shows the file's last-modified time and its name. The row's radio button and a tap on
 * the row both lead to onFileChosen, which dismisses the list dialog and hands the file's absolute
 * path to the callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

class DownloadedSubtitlesAdapter extends ArrayAdapter<File> {
    private final Dialog dialog;
    private final SubtitlesManager.SubtitleCallback callback;
    private final LayoutInflater inflater;
    /**
     * Shows day of week, month, day and 12-hour time with an AM/PM marker in the default locale;
     * the year is not shown.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d h:mm a");

    DownloadedSubtitlesAdapter(SubtitlesManager m, Context ctx, int resource, List<File> filteredSubtitles, LayoutInflater inflater, Dialog d, SubtitlesManager.SubtitleCallback callback) {
        super(ctx, resource, filteredSubtitles);
        this.inflater = inflater;
        this.dialog = d;
        this.callback = callback;
    }

    /**
     * Dismisses the dialog first, then reports the file with label "na" and runConvert false, so
     * the caller gets a plain path to an existing .srt or .vtt file.
     */
    public void onFileChosen(File file) {
        dialog.dismiss();
        String u = file.getAbsolutePath();
        callback.onSubtitleSelected("na", u, false);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final File item = getItem(position);
        // Row views are recycled, so a view is inflated only once, but the texts and both
        // listeners are rebound on every call so they point at the current item.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceLayouts.downloaded_subtitles_item, null);
        }
        TextView timeText = (TextView) convertView.findViewById(ViewIds.downloaded_sub_time);
        TextView addressText = (TextView) convertView.findViewById(ViewIds.downloaded_sub_address);
        RadioButton selector = (AppCompatRadioButton) convertView.findViewById(ViewIds.downloaded_sub_selector);

        timeText.setText(sdf.format(item.lastModified()));
        addressText.setText(item.getName());
        selector.setOnCheckedChangeListener(new DownloadedSubtitleCheckListener(this, item));
        convertView.setOnClickListener(new DownloadedSubtitleClickListener(this, item));

        return convertView;
    }
}

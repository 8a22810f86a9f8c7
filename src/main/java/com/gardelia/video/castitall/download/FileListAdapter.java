/*
 * Binds FileEntry rows for the folder chooser. It holds the dialog and list it belongs to, so
 * FileItemClickListener can refill the list or close the dialog from a row tap.
 */
package com.gardelia.video.castitall.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.gardelia.video.castitall.R;

final class FileListAdapter extends ArrayAdapter<DownloadHelper.FileEntry> {
    final LayoutInflater inflater;
    final Activity activity;
    final ListView listView;
    final Dialog dialog;

    FileListAdapter(Context context, int resource, LayoutInflater layoutInflater, Activity activity, ListView fileList, Dialog alertDialog) {
        super(context, resource);
        inflater = layoutInflater;
        this.activity = activity;
        listView = fileList;
        dialog = alertDialog;
    }

    ArrayAdapter<DownloadHelper.FileEntry> asAdapter() {
        return this;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadHelper.FileEntry entry = getItem(position);
        View v = convertView;
        // A recycled row is reused, and only a missing row is inflated.
        if (v == null) {
            v = inflater.inflate(R.layout.download_file_chooser_item, null);
        }

        TextView fileName = (TextView) v.findViewById(R.id.file_list_item_file_name);
        AppCompatImageView imageView = (AppCompatImageView) v.findViewById(R.id.file_list_item_image);

        fileName.setText(entry.getDisplayName(activity));
        // Rows get a back arrow for the parent entry, a folder icon for other folders, and no icon
        // otherwise. Visibility is set in both branches because a recycled row keeps its earlier
        // state.
        if (entry.isDirectory()) {
            imageView.setVisibility(View.VISIBLE);
            if (entry.isParent()) {
                imageView.setImageResource(R.drawable.ic_arrow_back_black_24dp);
            } else {
                imageView.setImageResource(R.drawable.ic_folder_black_24dp);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind so a recycled row acts on its current entry,
        // not the one it showed before.
        v.setOnClickListener(new FileItemClickListener(this, entry));
        return v;
    }
}

/*
 * Turns the subtitle chooser's list items into rows that show the item name and, for directories,
 * an icon. Each bound row gets its own ItemClickListener that holds this adapter. Through the
 * adapter the listener reaches the chooser, the list view, the current-directory label, the dialog
 * and the selection callback, so the adapter carries the shared state of one open chooser dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

class FileListAdapter extends ArrayAdapter<SubtitleFileChooser.ListItem> {
    final LayoutInflater inflater;
    final ListView listView;
    final AppCompatTextView currentDirectoryView;
    final Dialog dialog;
    final SubtitlesManager.SubtitleCallback callback;
    final SubtitleFileChooser chooser;

    FileListAdapter
            (SubtitleFileChooser c, Context context, int resourceItemId, LayoutInflater inflater,
             ListView list, AppCompatTextView currentDirectoryView, Dialog dialog,
             SubtitlesManager.SubtitleCallback callback) {
        super(context, resourceItemId);
        this.chooser = c;
        this.inflater = inflater;
        this.listView = list;
        this.currentDirectoryView = currentDirectoryView;
        this.dialog = dialog;
        this.callback = callback;
    }

    /**
     * Lets the click listener pass this adapter to SubtitleFileChooser.updateList, which takes an
     * ArrayAdapter.
     */
    ArrayAdapter<SubtitleFileChooser.ListItem> asArrayAdapter() {
        return this;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SubtitleFileChooser.ListItem fileItem = getItem(i);

        //use the convert view if possible to recycle objects
        View v;
        if (convertView == null) {
            // With a null root, layout attributes on the row's top element are not applied.
            v = inflater.inflate(ResourceLayouts.subtitle_file_list_item, null);
        } else {
            v = convertView;
        }

        TextView name = (TextView) v.findViewById(ViewIds.subtitle_file_list_item_file_name);
        AppCompatImageView bgimage = (AppCompatImageView) v.findViewById(ViewIds.subtitle_file_list_item_image);

        name.setText(fileItem.getName());

        // Visibility is set in both branches because a recycled row may still show the icon from a
        // directory it displayed before.
        if (fileItem.isDirectory()) {
            bgimage.setVisibility(View.VISIBLE);
            if (fileItem.isParent()) {
                //don't set the folder icon for the .. folder
                bgimage.setImageResource(DrawableResources2.ic_arrow_back_black_24dp);
            } else {
                bgimage.setImageResource(DrawableResources2.ic_folder_black_24dp);
            }
        } else {
            bgimage.setVisibility(View.GONE);
        }
        // Replaced on every bind so a recycled row opens the item it now shows, not an earlier
        // one.
        v.setOnClickListener(new ItemClickListener(this, fileItem));

        return v;
    }

}

package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ListView;

import java.util.List;

/**
 * The tab switcher: a dialog listing the tabs as TabAdapter rows; a row selects its tab, its close
 * button closes it.
 */
public class TabSwitcher {

    /** A row of the switcher. */
    public interface TabItem {
        String getTitle();

        boolean hidesAddress();

        String getDisplayName();

        String getUrl();

        Bitmap getFavicon();

        /** The icon shown while there is no favicon. */
        int getIconResId();
    }

    public interface TabListener {
        void onTabSelected(List<TabItem> items, int position);

        void onTabClosed(int position);
    }

    public static void show(Context context, List<TabItem> items, TabListener listener) {
        ListView list = new ListView(context);
        Dialog dialog = new AppDialog.DialogBuilder(context).customView(list, false).build();
        list.setAdapter(new TabAdapter(context, items, dialog, listener));
        dialog.show();
    }
}

/*
 * Fills the rows of the tab switcher list. Each row shows a tab's title, address and icon, a close
 * button, and a clickable area that reports the selection and dismisses the dialog. The new-tab
 * row gets a large icon, no address and no close button. Other rows use the tab's favicon or load
 * one through Glide. Closing a tab notifies the listener, removes it from the adapter and
 * refreshes the list.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.WebBrowser;
import com.garvelin.android.utils.UiUtils;

import java.util.List;

class TabAdapter extends ArrayAdapter<TabSwitcher.TabItem>{

	private static final String logTag = TabAdapter.class.getName();
	/**
	 * The same list handed to ArrayAdapter, so remove(tab) in the close handler also changes the
	 * list later passed to onTabSelected.
	 */
	private final List<TabSwitcher.TabItem> items;
	private final TabSwitcher.TabListener listener;
	private Dialog dialog = null;
	/**
	 * Both widths are -1 until the first row that needs them reads the dimension resource; after
	 * that the stored pixel value is reused.
	 */
	private int largeIconWidth = -1;
	private int defaultIconWidth = -1;

	public TabAdapter(Context context, List<TabSwitcher.TabItem> items, Dialog dialog, TabSwitcher.TabListener selectionListener) {
      super(context, R.layout.tab_item, items);
      this.items = items;
      this.listener = selectionListener;
      this.dialog = dialog;
	}

	/**
	 * Makes the icon square by editing its existing layout params object in place.
	 */
	public void setIconSize(ImageView icon, int width) {
		ViewGroup.LayoutParams p = icon.getLayoutParams();
		p.width = width;
		p.height = width;
	}

   
   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
     LayoutInflater inflater = (LayoutInflater) getContext()
         .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     // A new row is inflated on every call and convertView is ignored, so no listener or icon
     // state carries over from another row.
     View rowView = inflater.inflate(R.layout.tab_item, parent, false);
       View mainTabLayout = rowView.findViewById(R.id.main_tab_layout);
     TextView title = (TextView) rowView.findViewById(R.id.tab_title);
     TextView address = (TextView) rowView.findViewById(R.id.tab_address);
     final TabSwitcher.TabItem tab = getItem(position);
     // The tab's own title is shown only when it is non-empty and the tab hides its address;
     // otherwise the display name is used.
     title.setText(!TextUtils.isEmpty(tab.getTitle()) && tab.hidesAddress() ? tab.getTitle() : tab.getDisplayName());
     String addressText = tab.getUrl();
     if (!tab.hidesAddress()) {
       address.setText(addressText);
     } else {
       address.setText("");
     }
     ImageView icon = (ImageView) rowView.findViewById(R.id.tab_icon);
    final ImageView close = (ImageView) rowView.findViewById(R.id.tab_close);
    
    // The last remaining tab cannot be closed (the new-tab row is one of the rows).
    boolean disableDelete = getCount() > 2 ? false : true;
    
    if (tab instanceof WebBrowser.NewTabItem) {
    	disableDelete = true;
    	icon.setImageResource(tab.getIconResId());
      if (largeIconWidth < 0) {
    		largeIconWidth = getContext().getResources().getDimensionPixelSize(R.dimen.tab_icon_large_width);
      }
      setIconSize(icon, largeIconWidth);
      address.setVisibility(View.GONE);
    } else {
      if (tab.getFavicon() != null) {
        icon.setImageBitmap(tab.getFavicon());
         } else if (getContext() instanceof Activity) {
              if (UiUtils.isActivityAlive((Activity) getContext())) {
                  try {
                      RequestOptions requestOptions = new RequestOptions()
                              .format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                              .placeholder(tab.getIconResId());
                      RequestBuilder request = Glide.with(getContext()).asBitmap();
                      // Asks Google's favicon service for the tab's address, while the tab's icon
                      // resource is shown as the placeholder.
                      request.load("http://www.google.com/s2/favicons?domain=" + addressText);
                      request.apply(requestOptions).into(icon);
                  } catch (IllegalStateException ie) {
                      Log.w(logTag, ie);
                  }
              }
          }
      address.setVisibility(View.VISIBLE);
      if (defaultIconWidth < 0) {
            defaultIconWidth = getContext().getResources().getDimensionPixelSize(R.dimen.tab_icon_default_width);
        }
        setIconSize(icon, defaultIconWidth);
    }
    
    if (disableDelete) {
    	// A disabled close button shows no image, so it stays invisible as well as inactive.
    	close.setImageDrawable(null);
    	close.setEnabled(false);
    } else {
      close.setEnabled(true);
      close.setImageResource(R.drawable.ic_navigation_close);
      close.setOnClickListener(new View.OnClickListener() {
      
        @Override
        public void onClick(View v) {
          // The listener hears of the close using the position captured when the row was bound,
          // before the item is removed and the list refreshes.
          listener.onTabClosed(position);
          remove(tab);
          notifyDataSetChanged();
        }
      });
    }
    
    mainTabLayout.setOnClickListener(new View.OnClickListener() {
     
      @Override
      public void onClick(View v) {
        // Passes the live item list with the row position; the dialog is closed only if one was
        // given.
        listener.onTabSelected(items, position);
        if (dialog != null) {
        	dialog.dismiss();
        }
      }
    });
     
     return rowView;
   }
}

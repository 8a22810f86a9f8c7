/*
 * Shows most-visited pages from an in-memory list, each row with its url, title and a favicon
 * loaded through Glide, dimmed for users who are not premium. A row tap or a row menu turns the
 * tapped position back into a list index, going through the ad-wrapping adapter from the listener
 * when one exists. The item or its url is then handed to the listener. Opening a page needs
 * premium; other users see a premium prompt first, and dismissing it calls refreshUi on the host,
 * which must be an AdSupportedActivity.
 */
package com.gardelia.video.castitall.mostvisited;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.gardelia.video.castitall.AdSupportedActivity;
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.R;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.UiUtils;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import unnamed.PremiumPrompt;

public class MiniMostVisitedAdapter extends RecyclerView.Adapter<MiniMostVisitedAdapter.MiniViewHolder> {

    final List<MostVisitedItem> items;


    final Activity activity;
    final MiniListener listener;

    public MiniMostVisitedAdapter(Activity activity, RecyclerView
            recyclerView, List<MostVisitedItem> items, MiniListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(MiniViewHolder holder, int position) {
        MostVisitedItem llh = items.get(position);
        final String urlStr = llh.getUrl();
        holder.urlText.setText(urlStr);
        holder.titleText.setText(llh.getTitle());

        // Glide is started only while the activity is alive, because Glide.with on a destroyed
        // activity throws; the icon view then keeps whatever it showed before.
        if (UiUtils.isActivityAlive(activity)) {
            // Asks the Google favicon service for the icon, passing the whole url as the domain
            // parameter.
            String iconUrl = "http://www.google.com/s2/favicons?domain=" + urlStr;

            // Google pages use Google's own icon
            if (urlStr.startsWith("https://www.google.com")) {
                iconUrl = "https://www.google.com/images/branding/product/ico/googleg_lodp.ico";
            }

            // ARGB_8888 decodes the icon with full colour and alpha; the globe drawable shows
            // while it loads and, with no error drawable set, also when loading fails.
            RequestOptions options = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.ic_language_white_24dp);

            RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap();
            request.load(iconUrl);
            request.apply(options).into(holder.pageIcon);
        }

        // Rows are dimmed to 54% opacity for non-premium users and drawn fully opaque otherwise;
        // both branches set alpha because a recycled view keeps the value from its last bind.
        if (CastItAllApplication.isPremium(activity)) {
            holder.itemView.setAlpha(1.0f);
        } else {
            holder.itemView.setAlpha(0.54f);
        }

    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public MiniViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.most_visited_item_mini, parent, false);
        return new MiniViewHolder(view);
    }

    /**
     * Callbacks from the host. getAdapter returns the ad-wrapping adapter around this one, or null
     * when rows are shown without it, and the position mapping in the click handlers depends on
     * that.
     */
    public interface MiniListener {
        MoPubRecyclerAdapter getAdapter();

        void onCreateShortcut(MostVisitedItem llh);

        void onOpenItem(String getUrl);

        void onAddBookmark(MostVisitedItem llh);
    }

    /**
     * Finds the row views once and wires the row tap and the overflow menu; both handlers look up
     * the item when tapped, not when bound, so they follow the row's current position.
     */
    class MiniViewHolder extends RecyclerView.ViewHolder {

        private final ImageView pageIcon;
        private final TextView urlText;
        private final TextView titleText;

        public MiniViewHolder(View itemView) {
            super(itemView);
            pageIcon = (ImageView) itemView.findViewById(R.id.page_icon);
            urlText = (TextView) itemView.findViewById(R.id.url);
            titleText = (TextView) itemView.findViewById(R.id.title);
            TextView dayLabel = (TextView) itemView.findViewById(R.id.day_label);
            itemView.findViewById(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Premium users open the page at once; others get the prompt, and the page
                    // opens only if onPremiumGranted runs and the premium check then passes.
                    if (CastItAllApplication.isPremium(activity)) {
                        openItem();
                    } else {
                        PremiumPrompt.show(activity, "most_visited_start",
                                new PremiumPrompt.Listener() {
                                    @Override
                                    public void onPremiumGranted() {
                                        // Premium is read again here, so a grant that has not yet
                                        // taken effect opens nothing.
                                        if (CastItAllApplication.isPremium(activity)) {
                                            openItem();
                                        }
                                    }
                                },
                                activity.getString(R.string.most_visited_requires_premium),
                                new DialogInterface.OnDismissListener() {
                                    // The cast requires the activity given to this adapter to be
                                    // an AdSupportedActivity.
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        ((AdSupportedActivity) activity).refreshUi();
                                    }
                                });
                    }
                }

                protected void openItem() {

                    // This is the index in whatever adapter the RecyclerView holds, ad rows
                    // included, and is NO_POSITION (-1) while the row is being removed or before
                    // layout.
                    int position = MiniViewHolder.this.getAdapterPosition();
                    MoPubRecyclerAdapter adrecyclerAdapter = listener.getAdapter();
                    if (adrecyclerAdapter != null) {
                        // With one ad at index 1, for example, the row shown at index 3 maps back
                        // to item 2 here.
                        position = adrecyclerAdapter.getOriginalPosition(position);
                    }
                    // A negative index, from NO_POSITION or from a position the wrapper can't map
                    // to an item, is logged instead of being used to read the list.
                    if (position >= 0) {
                        MostVisitedItem llh = items.get(position);
                        listener.onOpenItem(llh.getUrl());
                    } else {
                        AppSupport.logException(new
                                Exception("Odd original position of " + position));
                    }

                }
            });

            itemView.findViewById(R.id.most_visited_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Uses the same position mapping as a row tap, but the menu opens for every
                    // user, premium or not.
                    int position = MiniViewHolder.this.getAdapterPosition();
                    MoPubRecyclerAdapter adrecyclerAdapter = listener.getAdapter();
                    if (adrecyclerAdapter != null) {
                        position = adrecyclerAdapter.getOriginalPosition(position);
                    }
                    if (position >= 0) {
                        final MostVisitedItem llh = items.get(position);

                        PopupMenu popup = new PopupMenu(activity, v);
                        //Inflating the Popup using xml file
                        popup.getMenuInflater().inflate(R.menu.most_visited_menu, popup.getMenu());

                        //registering popup with OnMenuItemClickListener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.create_shortcut:
                                        // Each case acts on the item resolved when the menu was
                                        // opened, not on whatever the row shows later.
                                        listener.onCreateShortcut(llh);
                                        return true;
                                    case R.id.add_bookmark:
                                        listener.onAddBookmark(llh);
                                        return false;
                                }
                                return false;
                            }
                        });

                        popup.show();
                    } else {
                        AppSupport.logException(new Exception("Odd original position of " + position));
                    }

                }
            });
        }

    }
}

/*
 * Binds rows of a most-visited database cursor into a RecyclerView, reading each row into a
 * MostVisitedItem with CastDatabase.readMostVisited after moving the cursor to the bound or tapped
 * position. MostVisitedActivity owns the cursor and closes it. Every access therefore checks
 * isCursorUnavailable first, and once the cursor is null or closed the adapter does nothing and
 * reports zero items. Taps map positions through the listener's MoPub wrapper when one is
 * installed. Opening a page needs premium; other users get a prompt whose dismissal calls the
 * activity's refreshUi.
 */
package com.gardelia.video.castitall.mostvisited;

import android.database.Cursor;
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
import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.UiUtils;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.Calendar;
import java.util.GregorianCalendar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import unnamed.PremiumPrompt;

class MostVisitedAdapter extends RecyclerView.Adapter<MostVisitedAdapter.MostVisitedViewHolder> {

    /**
     * Shared with the activity, which may close it from onPause or onStop; reads after that are
     * skipped rather than failing.
     */
    Cursor cursor;

    final MostVisitedActivity activity;
    final MostVisitedListener listener;

    /**
     * Local midnight at the start of today and of yesterday, computed once when the adapter is
     * built.
     */
    private final Calendar todayCalendar;
    private final GregorianCalendar yesterdayCalendar;

    public MostVisitedAdapter(MostVisitedActivity activity, RecyclerView
            recyclerView, Cursor cursor, MostVisitedListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.cursor = cursor;

        // Zeroing hour, minute, second and millisecond turns the current time into today's local
        // midnight; for example, a build at 15:42:07.310 gives 00:00:00.000 of the same day.
        todayCalendar = new GregorianCalendar();
        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);

        // Copying today's midnight and subtracting one day gives yesterday's midnight;
        // Calendar.DATE rolls over months and years, so a build on the first of a month yields the
        // last day of the month before.
        yesterdayCalendar = new GregorianCalendar();
        yesterdayCalendar.setTime(todayCalendar.getTime());
        yesterdayCalendar.add(Calendar.DATE, -1);

    }

    /**
     * True for a null or closed cursor; every cursor read in this class checks it first.
     */
    final boolean isCursorUnavailable() {
        return cursor == null || cursor.isClosed();
    }

    @Override
    public void onBindViewHolder(MostVisitedViewHolder holder, int position) {
        // If the cursor is already closed, the holder keeps whatever it showed before.
        if (isCursorUnavailable()) {
            return;
        }
        // RecyclerView binds only positions below getItemCount, which is the cursor's row count,
        // so the move lands on a real row.
        cursor.moveToPosition(position);
        // readMostVisited reads whichever row the cursor is on, so the move above must come first.
        MostVisitedItem llh = CastDatabase.readMostVisited(cursor);
        final String urlStr = llh.getUrl();
        holder.urlText.setText(urlStr);
        holder.titleText.setText(llh.getTitle());

        if (UiUtils.isActivityAlive(activity)) {
            // Asks the Google favicon service for the icon, passing the whole url as the domain
            // parameter.
            String iconUrl = "http://www.google.com/s2/favicons?domain=" + urlStr;

            // Google pages use Google's own icon
            if (urlStr.startsWith("https://www.google.com")) {
                iconUrl = "https://www.google.com/images/branding/product/ico/googleg_lodp.ico";
            }

            // ARGB_8888 decodes with full colour and alpha; the globe drawable shows while loading
            // and, with no error drawable set, when loading fails.
            RequestOptions options = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.ic_language_white_24dp);

            RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap();
            request.load(iconUrl);
            request.apply(options).into(holder.pageIcon);
        }


        // Non-premium rows are dimmed to 54% opacity; both branches set alpha because a recycled
        // view keeps its last value.
        if (CastItAllApplication.isPremium(activity)) {
            holder.itemView.setAlpha(1.0f);
        } else {
            holder.itemView.setAlpha(0.54f);
        }

    }

    @Override
    public int getItemCount() {
        // Reports zero items while the cursor is null or closed, so nothing is bound until a new
        // adapter with an open cursor is set.
        int count = 0;
        if (!isCursorUnavailable()) {
            count = cursor.getCount();
        }
        return count;
    }

    @Override
    public MostVisitedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.most_visited_item, parent, false);
        return new MostVisitedViewHolder(view);
    }

    /**
     * Row views are found once; click handlers read the cursor when tapped, using the row's
     * position at that moment.
     */
    class MostVisitedViewHolder extends RecyclerView.ViewHolder {

        private final ImageView pageIcon;
        private final TextView urlText;
        private final TextView titleText;

        public MostVisitedViewHolder(View itemView) {
            super(itemView);
            pageIcon = (ImageView) itemView.findViewById(R.id.page_icon);
            urlText = (TextView) itemView.findViewById(R.id.url);
            titleText = (TextView) itemView.findViewById(R.id.title);
            TextView dayLabel = (TextView) itemView.findViewById(R.id.day_label);
            itemView.findViewById(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CastItAllApplication.isPremium(activity)) {
                        openItem();
                    } else {
                        // Uses the tag "most_visited", while the compact list passes
                        // "most_visited_start".
                        PremiumPrompt.show(activity, "most_visited",
                                new PremiumPrompt.Listener() {
                                    @Override
                                    public void onPremiumGranted() {
                                        if (CastItAllApplication.isPremium(activity)) {
                                            openItem();
                                        }
                                    }
                                },
                                activity.getString(R.string.most_visited_requires_premium),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // The activity's refreshUi reloads the list if the user is
                                        // now premium, which removes the ad rows and the dimming.
                                        activity.refreshUi();
                                    }
                                });
                    }
                }

                protected void openItem() {
                    // The cursor may have been closed by a pause between bind and tap; the tap is
                    // then ignored.
                    if (!isCursorUnavailable()) {

                        int position = getAdapterPosition();
                        MoPubRecyclerAdapter adrecyclerAdapter = listener.getAdapter();
                        if (adrecyclerAdapter != null) {
                            // Mapping through the wrapper turns a list index that counts ad rows
                            // into a cursor row; with one ad at index 1, list index 4 becomes
                            // cursor row 3.
                            position = adrecyclerAdapter.getOriginalPosition(position);
                        }
                        // A negative result, from NO_POSITION or an unmappable position, is logged
                        // and never passed to the cursor.
                        if (position >= 0) {
                            // onBindViewHolder moves the cursor to its own position before every
                            // read, so moving it here for a tap leaves binds unaffected.
                            cursor.moveToPosition(position);
                            MostVisitedItem llh = CastDatabase.readMostVisited(cursor);
                            listener.onOpenItem(llh.getUrl());
                        } else {
                            AppSupport.logException(new
                                    Exception("Odd original position of " + position));
                        }
                    }
                }
            });

            itemView.findViewById(R.id.most_visited_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!isCursorUnavailable()) {
                        // Uses the same guard and mapping as a row tap, but the menu opens for
                        // every user, premium or not.
                        int position = getAdapterPosition();
                        MoPubRecyclerAdapter adrecyclerAdapter = listener.getAdapter();
                        if (adrecyclerAdapter != null) {
                            position = adrecyclerAdapter.getOriginalPosition(position);
                        }
                        if (position >= 0) {
                            cursor.moveToPosition(position);
                            final MostVisitedItem llh = CastDatabase.readMostVisited(cursor);

                            // The item was read before the popup opens, so menu choices act on
                            // that row even if the cursor later moves or closes.
                            PopupMenu popup = new PopupMenu(activity, v);
                            //Inflating the Popup using xml file
                            popup.getMenuInflater().inflate(R.menu.most_visited_menu, popup.getMenu());

                            //registering popup with OnMenuItemClickListener
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.create_shortcut:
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
                }
            });
        }

    }

    /**
     * Implemented by MostVisitedActivity; getAdapter returns its current MoPub wrapper, or null
     * when no ads are shown.
     */
    public interface MostVisitedListener {
        MoPubRecyclerAdapter getAdapter();

        void onCreateShortcut(MostVisitedItem llh);

        void onOpenItem(String getUrl);

        void onAddBookmark(MostVisitedItem llh);
    }
}

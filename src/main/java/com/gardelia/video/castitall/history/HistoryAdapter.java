/*
 * Binds the rows of a history cursor to list items. Each row shows its URL, its title and a
 * favicon loaded with Glide, and the first row of each day group gets a Today, Yesterday or Older
 * label. The labels assume rows come sorted newest first, because each row is compared with the
 * row just before it. Row clicks and the overflow menu read the clicked row back from the cursor
 * and pass it to a HistoryListener. The listener also supplies the optional ad wrapper that maps
 * wrapped positions to cursor positions. A null or closed cursor makes the adapter report zero
 * items and skip binding and clicks.
 */
package com.gardelia.video.castitall.history;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.CastDatabase;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.UiUtils;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    private final HistoryActivity activity;
    private Cursor cursor;
    /**
     * Set to local midnight when the adapter is built and fixed after that; reloadHistory builds a
     * new adapter, but removeItem keeps the old boundaries.
     */
    private final Calendar today;
    private final GregorianCalendar yesterday;
    private final HistoryAdapter.HistoryListener listener;

    /**
     * Shared guard for binding, counting and both click handlers, so a cursor released by the
     * activity in onPause is never read.
     */
    private boolean isCursorInvalid() {
        return cursor == null || cursor.isClosed();
    }

    /**
     * The caller passes a requeried cursor; it is swapped in before the notice so getItemCount and
     * rebinds of shifted rows see post-delete data. position must be the removed row's cursor
     * index.
     */
    public void removeItem(Cursor cursor, int position) {
        AppSupport.logMessage("Removing history item");
        this.cursor = cursor;
        notifyItemRemoved(position);
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView urlView;
        private final TextView titleView;
        public final TextView dayLabel;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.page_icon);
            urlView = (TextView) itemView.findViewById(R.id.url);
            titleView = (TextView) itemView.findViewById(R.id.title);
            dayLabel = (TextView) itemView.findViewById(R.id.day_label);
            itemView.findViewById(R.id.item_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isCursorInvalid()) {
                        // getAdapterPosition counts ad slots when a wrapper is present;
                        // getOriginalPosition maps back, e.g. with an ad at 1, adapter position 3
                        // becomes cursor row 2.
                        int position = getAdapterPosition();
                        MoPubRecyclerAdapter adapter = listener.getAdapter();
                        if (adapter != null) {
                            position = adapter.getOriginalPosition(position);
                        }
                        // A negative result, such as RecyclerView.NO_POSITION for a holder being
                        // removed, is logged and the click ignored.
                        if (position < 0) {
                            AppSupport.logException(new Exception("Odd original position of " + position));
                            return;
                        }
                        // Bind code also moves this shared cursor, so it is repositioned before
                        // every read.
                        cursor.moveToPosition(position);
                        HistoryItem item = CastDatabase.readHistory(cursor);
                        listener.onUrlClick(item.getUrl());
                    }
                }
            });
            itemView.findViewById(R.id.history_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isCursorInvalid()) {
                        int position = getAdapterPosition();
                        MoPubRecyclerAdapter adapter = listener.getAdapter();
                        if (adapter != null) {
                            position = adapter.getOriginalPosition(position);
                        }
                        if (position < 0) {
                            AppSupport.logException(new Exception("Odd original position of " + position));
                            return;
                        }
                        cursor.moveToPosition(position);
                        // The row is read into an item before the popup opens, so later cursor
                        // moves cannot change which entry the menu acts on; p keeps the cursor
                        // index for removal.
                        final HistoryItem item = CastDatabase.readHistory(cursor);
                        PopupMenu popup = new PopupMenu(activity, v);
                        popup.getMenuInflater().inflate(R.menu.history_menu, popup.getMenu());
                        final int p = position;
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item1) {
                                switch (item1.getItemId()) {
                                    case R.id.remove:
                                        listener.onRemoveItem(item, p);
                                        return true;
                                    case R.id.add_bookmark:
                                        listener.onAddBookmark(item);
                                        break;
                                    case R.id.create_shortcut:
                                        listener.onCreateShortcut(item);
                                        return true;
                                }
                                return false;
                            }
                        });
                        popup.show();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the activity; getAdapter returns null when no ad wrapper is in use.
     */
    public interface HistoryListener {
        MoPubRecyclerAdapter getAdapter();

        void onCreateShortcut(HistoryItem historyItem);

        void onRemoveItem(HistoryItem historyItem, int position);

        void onUrlClick(String url);

        void onAddBookmark(HistoryItem historyItem);
    }

    public HistoryAdapter(HistoryActivity ba, RecyclerView rc, Cursor query, HistoryListener l) {
        listener = l;
        activity = ba;
        cursor = query;
        // Zeroing the time fields truncates now to local midnight; yesterday is that midnight
        // minus one day, and add rolls month boundaries, so on the first of a month it lands on
        // the previous month's last day.
        today = new GregorianCalendar();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        yesterday = new GregorianCalendar();
        yesterday.setTime(today.getTime());
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
    }


    @Override
    public void onBindViewHolder(HistoryAdapter.HistoryViewHolder viewHolder, int position) {
        if (isCursorInvalid()) {
            return;
        }
        // Positions the cursor on this row before reading; later moveToPrevious calls rely on that
        // starting point.
        cursor.moveToPosition(position);
        HistoryItem item = CastDatabase.readHistory(cursor);
        String url = item.getUrl();
        viewHolder.urlView.setText(url);
        viewHolder.titleView.setText(item.getTitle());
        // Glide.with rejects a destroyed activity, so icon loading is skipped once the activity
        // has gone.
        if (UiUtils.isActivityAlive(activity)) {
            // Passes the full URL as the favicon service's domain parameter; pages on the Google
            // host get a fixed icon instead.
            String iconURL = "http://www.google.com/s2/favicons?domain=" + url;
            //Let's try this for pages from google
            if (url.startsWith("https://www.google.com")) {
                iconURL = "https://www.google.com/images/branding/product/ico/googleg_lodp.ico";
            }
            RequestOptions reqOptions = new RequestOptions().format(
                    com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.ic_language_white_24dp);


            RequestBuilder<Bitmap> navRequestBuilder = Glide.with(activity)
                    .asBitmap();
            navRequestBuilder.load(iconURL);
            navRequestBuilder
                    .apply(reqOptions)
                    .into(viewHolder.icon);
        }
        long time = item.getTime();
        Calendar date = new GregorianCalendar();
        date.setTime(new Date(time));
        // before is strict, so a timestamp exactly at midnight counts toward the earlier group.
        // Trace, newest first: 10:00 today, 09:00 today, 20:00 yesterday, 08:00 two days ago give
        // Today, none, Yesterday, Older.
        if (today.before(date)) {
            //today
            //it is today
            if (position == 0) {
                viewHolder.dayLabel.setText(R.string.today_history_label);
                viewHolder.dayLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dayLabel.setVisibility(View.GONE);
            }
        } else if (yesterday.before(date)) {
            //it is yesterday
            if (cursor.moveToPrevious()) {
                item = CastDatabase.readHistory(cursor);
                time = item.getTime();
                date = new GregorianCalendar();
                date.setTime(new Date(time));
                if (today.before(date)) {
                    //The time before yesterday is today, so show it
                    viewHolder.dayLabel.setText(R.string.yesterday_history_label);
                    viewHolder.dayLabel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dayLabel.setVisibility(View.GONE);
                }
            } else {
                viewHolder.dayLabel.setText(R.string.yesterday_history_label);
                viewHolder.dayLabel.setVisibility(View.VISIBLE);
            }
        } else {
            //it is older than yesterday
            if (cursor.moveToPrevious()) {
                item = CastDatabase.readHistory(cursor);
                time = item.getTime();
                date = new GregorianCalendar();
                date.setTime(new Date(time));
                if (yesterday.before(date)) {
                    //The previous item is from yesterday or today, so show it
                    viewHolder.dayLabel.setText(R.string.older_history_label);
                    viewHolder.dayLabel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dayLabel.setVisibility(View.GONE);
                }
            } else {
                viewHolder.dayLabel.setText(R.string.older_history_label);
                viewHolder.dayLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero while the cursor is null or closed, which keeps RecyclerView from binding rows.
        return isCursorInvalid() ? 0 : cursor.getCount();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        // Inflates with attachToRoot false so the parent supplies layout params and RecyclerView
        // attaches the view itself.
        return new HistoryViewHolder(activity.getLayoutInflater().inflate(R.layout.history_item, parent, false));
    }
}

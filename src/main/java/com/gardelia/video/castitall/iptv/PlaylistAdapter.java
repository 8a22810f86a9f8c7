/*
 * Lists saved playlists, each a NamedId whose value is shown as the address, using the same row
 * layout as the channel list. Each row gets a letter icon from LetterIconCache keyed on its
 * display name. A tap on a row or its more button is mapped through the listener's ad adapter, if
 * there is one, and reported to PlaylistItemListener as a click, rename or remove. There is no
 * back row or nesting, so adapter positions index items directly.
 */
package com.gardelia.video.castitall.iptv;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.db.NamedId;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.List;

import unnamed.LetterIcon;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {
    private static final String LOG_TAG = "com.gardelia.video.castitall.iptv.i";


    /**
     * One click handler serves both the row layout and the more button, which are told apart by
     * view id.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView posterView;
        private final AppCompatTextView titleView;
        private final AppCompatTextView addressView;
        private final AppCompatImageView moreButton;

        public PlaylistViewHolder(PlaylistAdapter playlistAdapter, final View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.iptv_poster);
            titleView = itemView.findViewById(R.id.playlist_title);
            moreButton = itemView.findViewById(R.id.iptv_item_more);
            addressView = itemView.findViewById(R.id.playlist_address);

            View layout = itemView.findViewById(R.id.iptv_item_layout);
            layout.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            // A long press turns on marquee scrolling for long titles and addresses, and consumes
            // the press so no click follows.
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    UiUtils.enableMarquee(titleView);
                    UiUtils.enableMarquee(addressView);
                    return true;
                }
            });
        }

        @SuppressWarnings("WeakerAccess")
        @Override
        public void onClick(final View view) {
            int originalPosition;
            // Ad rows inserted by a MoPubRecyclerAdapter shift positions, so the tapped position
            // is mapped back to this list when such an adapter exists.
            MoPubRecyclerAdapter adapter = listener.getAdapter();
            if (adapter == null) {
                originalPosition = getAdapterPosition();
            } else {
                originalPosition = adapter.getOriginalPosition(getAdapterPosition());
            }
            // A negative position, such as RecyclerView.NO_POSITION (-1), cannot index the list,
            // so the tap is logged and ignored.
            if (originalPosition < 0) {
                AppSupport.logException(new Exception("Odd original position of " + originalPosition));
                return;
            }

            // No offset is applied because this list has no back row.
            final NamedId item = items.get(originalPosition);

            if (item == null) {
                Log.w(LOG_TAG, "List is null");
                AppSupport.logException(new Exception("Video is null at " + originalPosition + " and adapter pos " + getAdapterPosition() + " with items " + items.size()));
                return;
            }

            if (listener == null) {
                AppSupport.logException(new NullPointerException("Listener is null"));
                return;
            }
            switch (view.getId()) {
                case R.id.iptv_item_layout:
                    listener.onItemClick(item);
                    break;
                case R.id.iptv_item_more:
                    // The popup offers rename and remove. The anonymous listener uses the final
                    // item captured above, so the action targets the row that was tapped.
                    PopupMenu popupMenu = new PopupMenu(getContext(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.iptv_list_item_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                             @Override
                                                             public boolean onMenuItemClick(MenuItem item2) {
                                                                 switch (item2.getItemId()) {
                                                                     case R.id.rename:
                                                                         listener.onItemRename(item);
                                                                         return true;
                                                                     case R.id.remove:
                                                                         listener.onItemRemove(item);
                                                                         return true;
                                                                 }
                                                                 return false;
                                                             }
                                                         }

                    );
                    popupMenu.show();
                    break;
            }
        }
    }


    /**
     * True when the RecyclerView uses a GridLayoutManager or a subclass of it.
     */
    private boolean isGridLayout(RecyclerView recyclerView) {
        return recyclerView.getLayoutManager() instanceof GridLayoutManager;
    }


    /**
     * The caller's list itself, held by reference. This adapter never changes it, so whoever edits
     * the list must also notify this adapter.
     */
    private final List<NamedId> items;
    private final Context context;
    private final PlaylistItemListener listener;

    public PlaylistAdapter(Context context, RecyclerView recyclerView, List<NamedId> items, PlaylistItemListener listener) {
        super();
        //make sure we have Cast controller.
        PlaybackController.getInstance((PlaybackControl) null);

        this.context = context;
        this.listener = listener;
        this.items = items;
        if (isGridLayout(recyclerView)) {
            getContext().getResources().getDimensionPixelSize(R.dimen.recent_videos_poster_size_without_margin);
        } else {
            getContext().getResources().getDimensionPixelSize(R.dimen.recent_videos_poster_size);
        }
    }

    @Override
    public PlaylistAdapter.PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.iptv_list_item, parent, false);
        return new PlaylistViewHolder(this, v);
    }

    /**
     * Chooses the name, or else the file name parsed from the value, or else the raw value, and
     * trims the result. An item with an empty name whose parsed file name is also empty shows its
     * whole value.
     */
    protected String getDisplayName(NamedId item) {
        String name;
        if (TextUtils.isEmpty(item.getName())) {
            name = FileUtils.parseFileName(item.getValue());
        } else {
            name = item.getName();
        }
        if (TextUtils.isEmpty(name)) {
            name = item.getValue();
        }
        return name.trim();

    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        final NamedId item = items.get(position);

        if (item != null) {
            // The value fills the address line, while the display name sets both the title and the
            // letter for the icon.
            String address = item.getValue();
            String title = getDisplayName(item);
            holder.titleView.setText(title);
            holder.addressView.setText(address);
            LetterIcon letterIcon = LetterIconCache.getLetterIcon(getContext(), title);
            // No image is loaded for playlists; the letter icon is the only poster.
            holder.posterView.setImageDrawable(letterIcon);
        } else {
            AppSupport.logException(new Exception("Got null video for position " + position + " with items " + items.size() + " and item at position " + items.get(position)));
        }
    }

    public Context getContext() {
        return context;
    }


    @Override
    public int getItemCount() {
        // Exactly one row per list entry, because there is no back row here.
        return items.size();
    }
}

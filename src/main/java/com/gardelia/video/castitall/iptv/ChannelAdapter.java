/*
 * Shows an IPTV source as a navigable tree in a RecyclerView, where groups open in place and
 * channels are cast, played or shared through the IptvListView listener. The visible level lives
 * in items and the levels above it in backStack. Whenever backStack is non-empty, adapter position
 * 0 is a synthetic back row and every real item moves down by one. A click maps its view position
 * through any ad-wrapping adapter, then pops the stack, pushes and descends into a group, or hands
 * a channel to the listener.
 */
package com.gardelia.video.castitall.iptv;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.connectsdk.core.MediaInfo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.List;
import java.util.Stack;

import unnamed.Channel;
import unnamed.ChannelGroup;
import unnamed.ChannelType;
import androidx.core.content.res.ResourcesCompat;
import com.bumptech.glide.Glide;
import unnamed.LetterIcon;
import com.bumptech.glide.request.RequestOptions;
import unnamed.TreeNode;

@SuppressWarnings("ConstantConditions")
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
    private static final String LOG_TAG = "com.gardelia.video.castitall.iptv.f";
    private final String sourceName;

    /**
     * Row holder whose single click handler serves both the row layout and the more button,
     * telling them apart by view id.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView posterView;
        private final AppCompatTextView titleView;
        private final AppCompatTextView addressView;
        private final AppCompatImageView moreButton;

        public ChannelViewHolder(ChannelAdapter channelAdapter, final View itemView) {
            super(itemView);
            posterView = itemView.findViewById(R.id.iptv_poster);
            titleView = itemView.findViewById(R.id.playlist_title);
            moreButton = itemView.findViewById(R.id.iptv_item_more);
            addressView = itemView.findViewById(R.id.playlist_address);

            View layout = itemView.findViewById(R.id.iptv_item_layout);
            layout.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            // A long press starts marquee scrolling of the title and address so truncated text can
            // be read. Returning true consumes the press, so no click follows it.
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
            // Position in this adapter's own numbering, which still counts the back row when one
            // is shown.
            int originalPosition;
            // When a MoPubRecyclerAdapter inserts ad rows, adapter positions include those rows,
            // so they are translated back to this adapter's positions.
            MoPubRecyclerAdapter adapter = listener.getAdapter();
            if (adapter == null) {
                originalPosition = getAdapterPosition();
            } else {
                originalPosition = adapter.getOriginalPosition(getAdapterPosition());
            }
            // A negative value, such as RecyclerView.NO_POSITION (-1) while a layout is pending,
            // cannot index the list, so the click is logged and dropped.
            if (originalPosition < 0) {
                AppSupport.logException(new Exception("Odd original position of " + originalPosition));
                return;
            }
            // A tap on the back row is handled entirely by popBackStack; only real items continue
            // below.
            if (!popBackStack(originalPosition)) {
                final TreeNode channelOrGroup = getItem(originalPosition);

                if (channelOrGroup == null) {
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
                        if (channelOrGroup instanceof ChannelGroup) {
                            // Saving the current list before replacing it makes the back row
                            // appear inside the group and lets popBackStack return to this level.
                            backStack.push(items);
                            items = ((ChannelGroup) channelOrGroup).getChildren();
                            refreshItems(true);
                        } else if (channelOrGroup instanceof Channel) {
                            Channel channel = (Channel) channelOrGroup;
                            switch (channel.getParser().getType()) {
                                case PLAYLIST_RSS:
                                    // For playlist feeds the current level is pushed but items is
                                    // not replaced here; the listener receives the channel and the
                                    // stack.
                                    backStack.push(items);
                                    listener.onPathChanged(channel, backStack);
                                    break;
                                case HTML:
                                    listener.onItemSelected(channel);
                                    break;
                                default:
                                    // The index passed on counts positions within items, so the
                                    // back row is subtracted: with a back row shown, a tap at
                                    // position 3 becomes index 2.
                                    WebVideo webvideo = createVideoItem((Channel) channelOrGroup, hasBackStack() ? originalPosition - 1 : originalPosition, sourceName, getItems());
                                    listener.onCastWithImage(webvideo, channel.getUrl(), posterView);
                            }
                        }

                        break;
                    case R.id.iptv_item_more:
                        final Channel channel = ((Channel) channelOrGroup);
                        PopupMenu popupMenu = new PopupMenu(getContext(), view);
                        popupMenu.getMenuInflater().inflate(R.menu.iptv_channel_item_menu, popupMenu.getMenu());
                        MenuItem openLiveMenuItem = popupMenu.getMenu().findItem(R.id.play_live_stream);

                        ChannelType type = channel.getParser().getType();
                        // Live play is hidden for HTML pages and playlist feeds, which a normal
                        // tap opens instead of casting.
                        openLiveMenuItem.setVisible(!(type == ChannelType.HTML || type == ChannelType.PLAYLIST_RSS));

                        // The video is built once, before the menu opens, so all three menu
                        // actions share the same WebVideo.
                        final WebVideo webVideo = createVideoItem(channel, hasBackStack() ? originalPosition - 1 : originalPosition, sourceName, items);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                                 @Override
                                                                 public boolean onMenuItemClick(MenuItem item) {
                                                                     switch (item.getItemId()) {
                                                                         case R.id.open_with:
                                                                             listener.onPlay(webVideo, webVideo.getOtherSource(0));
                                                                             return true;
                                                                         case R.id.share_invite:
                                                                             listener.onShare(webVideo, channel.getUrl());
                                                                             return true;
                                                                         case R.id.play_live_stream:
                                                                             listener.onCast(webVideo, channel.getUrl());
                                                                             return true;
                                                                     }
                                                                     return false;
                                                                 }
                                                             }

                        );
                        // The context is the IPTVChannelActivity given to the constructor, and the
                        // popup is shown only while that activity is still alive.
                        if (UiUtils.isActivityAlive((Activity) context)) {
                            popupMenu.show();
                        }
                        break;
                }
            }
        }
    }


    /**
     * Builds a castable WebVideo from a channel. The channel's label serves as the image URL, the
     * MIME type is taken from the URL's file extension, and the media type comes from that MIME
     * type or the URL. Any parser subtitle is attached, the URL becomes the source, and a
     * ChannelPlaylistSource built from the list and index is set as the listener. The index must
     * count positions within items, without the back row.
     */
    static WebVideo createVideoItem(final Channel tvChannel, int originalPosition, String sourceName, final List<TreeNode>items) {

        final String imageUrl = tvChannel.getLabel();
        final String url = tvChannel.getUrl();
        String mimeTypeFromExtension = MediaUtils.getMimeFromExtension(FileUtils.getFileExtension(url));
        WebVideo webvideo = new WebVideo(MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(mimeTypeFromExtension, url), imageUrl, false, sourceName, tvChannel.getName(), "iptv");
        if (!TextUtils.isEmpty(tvChannel.getParser().getSubtitles())) {
            webvideo.addSubtitle(tvChannel.getParser().getSubtitles());
        }
        webvideo.addSource(url, mimeTypeFromExtension, -1L);
        webvideo.setListener(new ChannelPlaylistSource(items, originalPosition, sourceName));
        return webvideo;
    }


    /**
     * The level currently shown, not counting the back row. It is replaced when entering a group,
     * when popping the stack, or through setItems.
     */
    private List<TreeNode> items;
    private final Context context;
    /**
     * Lists of the levels above the current one, with the most recent on top. Whether it is empty
     * alone decides if the back row exists.
     */
    private Stack<List<TreeNode>> backStack = new Stack<>();
    private final IptvListView listener;

    /**
     * A passed stack is adopted only when it already holds entries. A null or empty one leaves the
     * adapter with its own new stack, so later pushes never reach the caller's stack.
     */
    public ChannelAdapter(IPTVChannelActivity context, String sourceName, List<TreeNode> items, Stack<List<TreeNode>> stack, IptvListView listener) {
        super();
        //make sure we have Cast controller.
        PlaybackController.getInstance((PlaybackControl) null);
        this.context = context;
        this.sourceName = sourceName;
        this.listener = listener;
        this.items = items;
        if (stack != null && !stack.isEmpty()) {
            backStack = stack;
        }

    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.iptv_list_item, parent, false);
        return new ChannelAdapter.ChannelViewHolder(this, v);
    }

    private boolean isBackItem(final int position) {
        return position == 0 && hasBackStack();
    }

    private boolean hasBackStack() {
        return !backStack.isEmpty();
    }

    /**
     * Maps an adapter position to items. Position 0 is not shifted, so with a back row getItem(0)
     * returns items[0], and callers must test for the back row first. With a back row and three
     * items, positions 1 to 3 give items 0 to 2.
     */
    protected TreeNode getItem(final int position) {
        int pos = position;
        //Removes 1 to the position if we have a back button since the back button is item 0
        if (hasBackStack() && pos > 0) {
            pos--;
        }
        return items.get(pos);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        // The back row shows a faded arrow at alpha 0.54, no text and no more button.
        if (isBackItem(position)) {
            bindItemView(holder, null, null, ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_subdirectory_arrow_left_black_24dp, context.getTheme()), 0.54f, false);
        } else {
            final TreeNode item = getItem(position);

            if (item != null) {
                String address = null;
                boolean isChannel = item instanceof Channel;
                final String imageUrl = item.getLabel();
                if (isChannel) {
                    address = ((Channel) item).getUrl();
                } else if (item instanceof ChannelGroup) {
                    // A group row shows how many direct children it holds in place of an address.
                    address = getContext().getString(R.string.channel_count, String.valueOf(((ChannelGroup) item).getChildren().size()));
                }
                String title = item.getName();
                if (TextUtils.isEmpty(title)) {
                    title = getContext().getString(R.string.channel_name_not_available);
                }
                LetterIcon letterIcon = LetterIconCache.getLetterIcon(getContext(), title);
                // Cancels any image load still pending on a recycled row, so a picture requested
                // for an earlier item cannot land on this one.
                Glide.with(getContext()).clear(holder.posterView);
                bindItemView(holder, address, title, letterIcon, 1.0f, isChannel);
                // The letter icon is bound first and reused as Glide's placeholder, so it stays
                // visible if the label image is slow or fails.
                if (imageUrl != null) {
                    RequestOptions options = new RequestOptions()
                            .placeholder(letterIcon);
                    Glide.with(getContext())
                            .load(imageUrl)

                            .apply(options)
                            .into(holder.posterView);
                }
            } else {
                AppSupport.logException(new Exception("Got null video for position " + position + " with items " + items.size() + " and item at position " + getItem(position)));
            }
        }
    }

    /**
     * Alpha is set on every bind because a recycled holder may come from the back row (0.54) or
     * from a normal row (1.0).
     */
    protected void bindItemView(ChannelViewHolder holder, String address, String title, Drawable letterTileDrawable, float alpha, boolean moreVisible) {
        holder.posterView.setAlpha(alpha);
        holder.titleView.setText(title);
        holder.addressView.setText(address);
        holder.posterView.setImageDrawable(letterTileDrawable);
        UiUtils.setVisibleOrGone(moreVisible, holder.moreButton);
    }

    /**
     * Replaces the current level without touching backStack, so the back row remains while the
     * stack is non-empty.
     */
    public void setItems(List<TreeNode> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }


    /**
     * Redraws this adapter and passes the new list to the listener. Both callers pass true for
     * goingNext.
     */
    private void refreshItems(boolean goingNext) {
        notifyDataSetChanged();
        listener.showItems(items, goingNext);
    }

    /**
     * Restores the previous level only when the position is the back row. For any other position,
     * or when the stack is empty, it returns false and changes nothing.
     */
    protected boolean popBackStack(final int position) {
        if (isBackItem(position)) {
            items = backStack.pop();
            refreshItems(true);
            return true;
        }
        return false;
    }

    public List<TreeNode> getItems() {
        return items;
    }

    /**
     * Steps up one level for a back-key handler. A false result means the top level was already
     * shown and nothing changed.
     */
    public boolean goBack() {
        return popBackStack(0);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the back item whenever the stack is non-empty, so three items inside a
        // group give a count of 4.
        return items.size() + (backStack.isEmpty() ? 0 : 1);
    }
}

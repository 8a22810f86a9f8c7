/*
 * Shows a folder's entries as a RecyclerView list or grid, one row per File, where position 0 is a
 * parent or root entry when showRoot is set. getItemViewType sorts each entry into one of four
 * view types: root entry, folder, media file or other file. onCreateViewHolder and
 * onBindViewHolder then pick the layout, margins and content for that type. Thumbnails load
 * through Glide into a ThumbnailTarget, which checks that the holder still shows the same file
 * before it draws. A MoPub ad adapter from the FolderNavigator can wrap this adapter, so adapter
 * positions are mapped back to indices into files before use. Clicks go through the holders to the
 * FolderNavigator, which opens a folder, casts a file, plays it or queues it.
 */
package com.gardelia.video.castitall.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelia.video.castitall.CastItAllApplication;
import com.gardelia.video.castitall.R;
import com.gardelia.video.castitall.videolist.WebVideo;
import com.connectsdk.core.MediaInfo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.ControlUtils;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.io.File;
import java.util.List;

import com.garvelin.android.utils.BitmapUtils;
import unnamed.ColorResolver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import unnamed.ThumbnailServlet;

/**
 * Every position that this adapter receives, and every position kept in a ThumbnailTarget, is an
 * index into files. A holder's adapter position can count ad rows, so the holders first convert
 * it.
 */
public class FileExplorerAdapter extends RecyclerView.Adapter<FileExplorerAdapter.ExplorerViewHolder> {

    private final Context context;
    private final List<File> files;
    /**
     * Supplies the optional MoPub wrapper used for position mapping, and receives every open,
     * cast, play and queue action.
     */
    private final LocalExplorerFragment.FolderNavigator listener;
    private final RecyclerView recyclerView;
    /**
     * Poster size in pixels, fixed at construction. It sets the requested thumbnail size and the
     * crop size in ThumbnailTarget, while onBindViewHolder re-reads the dimension on each bind to
     * size the view.
     */
    final int thumbnailSize;
    /**
     * When true, position 0 always gets view type 2, whatever file it holds.
     */
    private final boolean showRoot;

    public FileExplorerAdapter(Context context, RecyclerView recyclerView, List<File> files, boolean showRoot, LocalExplorerFragment.FolderNavigator listener) {
        this.context = context;
        this.listener = listener;
        this.files = files;
        this.showRoot = showRoot;
        // Uses the recyclerView parameter because the field is only assigned on the next line.
        thumbnailSize = (isGridLayout(recyclerView))?getContext().getResources().getDimensionPixelSize(R.dimen.explorer_poster_size_without_margin):getContext().getResources().getDimensionPixelSize(R.dimen.explorer_poster_size);
        this.recyclerView = recyclerView;
        // Without stable ids, a row is known only by its position, so asynchronous thumbnail
        // callbacks re-check the position before they touch a holder.
        setHasStableIds(false);
    }

    /**
     * Turns a file into a playable item. The extension gives a MIME type, and that MIME type plus
     * the path gives the media type. The thumbnail URL uses the servlet's maximum size, the title
     * is the name without its extension, and the only source is the absolute path with its MIME
     * type and byte length. When no listener is given, an ExplorerItemListener built over files
     * and this file is attached.
     */
    protected static WebVideo createMediaItem(List<File> files, File file, final WebVideo.Playlist videoItemMenuListener) {
        String absolutePath = file.getAbsolutePath();
        String fileExt = FileUtils.getFileExtension(absolutePath);
        String mimeType = MediaUtils.getMimeFromExtension(fileExt);
        MediaInfo.MediaType mediaType = MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(mimeType, absolutePath);
        WebVideo item = new WebVideo(
                mediaType,
                getThumbnailPath(file, -1),
                false,
                null,
                FileUtils.removeExtension(file.getName()),
            "explorer");
        item.addSource(absolutePath, mimeType, file.length());
        if (videoItemMenuListener == null) {
            item.setListener(new ExplorerItemListener(files, file));
        } else if (videoItemMenuListener != null) {
            item.setListener(videoItemMenuListener);
        }
        return item;
    }

    /**
     * A size of zero or less, such as the -1 passed by createMediaItem, asks for
     * ThumbnailServlet's maximum size. A positive size, such as thumbnailSize from binding, is
     * passed through unchanged.
     */
    private static String getThumbnailPath(File file, int initialSize) {
        return ThumbnailServlet.buildThumbnailUrl(file.getAbsolutePath(),
                (initialSize <= 0) ? ThumbnailServlet.getMaxThumbnailSize() : initialSize, true);
    }

    /**
     * Runs after a failed or cleared load. It does nothing if the holder has since been rebound
     * elsewhere, and media types other than IMAGE, VIDEO and AUDIO leave the poster unchanged.
     */
    private void updatePlaceholder(ExplorerViewHolder explorerViewHolder, int position, MediaInfo.MediaType mediaType) {
        if (isHolderAtPosition(explorerViewHolder, position)) {
            switch (mediaType) {
                case IMAGE:
                    explorerViewHolder.poster.setImageResource(R.drawable.image_placeholder);
                    break;
                case VIDEO:
                    explorerViewHolder.poster.setImageResource(R.drawable.video_placeholder);
                    break;
                case AUDIO:
                    explorerViewHolder.poster.setImageResource(R.drawable.audio_placeholder);
                    break;
            }
        }
    }

    private boolean isGridLayout(final RecyclerView recyclerView) {
        return recyclerView.getLayoutManager() instanceof GridLayoutManager;
    }

    /**
     * A file counts as audio when its mapped MIME type starts with "audio". If it does not, the
     * extension is checked against MediaUtils' own list. A file with no extension is not audio.
     */
    private static boolean isAudioFile(final File file) {
        boolean ret = false;
        final String fileExt = FileUtils.getFileExtension(file.getName());
        String mimeType = MediaUtils.getMimeFromExtension(fileExt);
        if (mimeType != null && mimeType.startsWith("audio")) {
            ret = true;
        }

        if (!ret && fileExt != null) {
            ret = MediaUtils.isAudioFile(fileExt);
        }
        return ret;
    }

    /**
     * Maps the holder's current adapter position, which includes ad rows when MoPub wraps this
     * adapter, back to an index into files and compares it with the expected index. For example,
     * with one ad above it, a holder at adapter position 3 maps to index 2.
     */
    final boolean isHolderAtPosition(ExplorerViewHolder explorerViewHolder, int position) {
        int originalPosition = explorerViewHolder.getAdapterPosition();
        MoPubRecyclerAdapter moPubRecyclerAdapter = listener.getAdapter();
        if (moPubRecyclerAdapter != null) {
            originalPosition = moPubRecyclerAdapter.getOriginalPosition(originalPosition);
        }
        return originalPosition == position;
    }

    /**
     * Works the same way as isAudioFile, but uses the "image" MIME prefix and the image extension
     * list.
     */
    private static boolean isImageFile(final File file) {
        boolean ret = false;
        final String fileExt = FileUtils.getFileExtension(file.getName());
        String mimeType = MediaUtils.getMimeFromExtension(fileExt);
        if (mimeType != null && mimeType.startsWith("image")) {
            ret = true;
        }

        if (!ret && fileExt != null) {
            ret = MediaUtils.isImageFile(fileExt);
        }
        return ret;
    }

    /**
     * Decides between view type 0 (media) and view type 3 (other) for plain files.
     */
    protected static boolean isMediaFile(final File file) {
        return isVideoFile(file) || isImageFile(file) || isAudioFile(file);
    }

    /**
     * Works the same way as isAudioFile, but uses the "video" MIME prefix and the video extension
     * list.
     */
    private static boolean isVideoFile(final File file) {
        boolean ret = false;
        final String fileExt = FileUtils.getFileExtension(file.getName());

        String mimeType = MediaUtils.getMimeFromExtension(fileExt);

        if (mimeType != null && mimeType.startsWith("video")) {
            ret = true;
        }

        if (!ret && fileExt != null) {
            ret = MediaUtils.isVideoFile(fileExt);
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(final ExplorerViewHolder explorerViewHolder, final int position) {
        int viewType = getItemViewType(position);

        final File file = files.get(position);

        // These layout params are edited in place. Holders are recycled, so each branch below sets
        // every margin and size that the other branch changes.
        ViewGroup.MarginLayoutParams posterLayoutParams = (ViewGroup.MarginLayoutParams) explorerViewHolder.poster.getLayoutParams();
        ViewGroup.MarginLayoutParams itemViewLayoutParams = (ViewGroup.MarginLayoutParams) explorerViewHolder.itemView.getLayoutParams();
        // Grid cells get a card background, a poster with no vertical margins, and no left indent.
        if (isGridLayout(recyclerView)) {
            explorerViewHolder.itemView.setBackgroundColor(ColorResolver.getColor(context, R.color.tablet_item_card_background));
            //Set the margins so it looks good on a grid
            posterLayoutParams.topMargin = 0;
            posterLayoutParams.bottomMargin = 0;

            int thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.explorer_poster_size_without_margin);
            posterLayoutParams.height = thumbnailSize;
            posterLayoutParams.width = thumbnailSize;

            itemViewLayoutParams.leftMargin = 0;

            // The more button is only looked up with findViewById, so a layout without it leaves
            // this null.
            if (explorerViewHolder.moreButton != null) {
                ViewGroup.MarginLayoutParams moreButtonLayoutParams = (ViewGroup.MarginLayoutParams) explorerViewHolder.moreButton.getLayoutParams();
                moreButtonLayoutParams.rightMargin = 0;
            }
        } else {
            // In list mode the root entry is drawn as a full-width shortcut with no indent. All
            // other rows are indented.
            if (viewType == 2) {
                explorerViewHolder.itemView.setBackgroundColor(ColorResolver.getColor(context, R.color.quick_shortcut_background));

                itemViewLayoutParams.leftMargin = 0;
            } else {
                explorerViewHolder.itemView.setBackgroundColor(ColorResolver.getColor(context, R.color.window_background));

                itemViewLayoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.explorer_item_left_margin);
            }
            posterLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.explorer_poster_margin);
            posterLayoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.explorer_poster_margin);

            int thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.explorer_poster_size);
            posterLayoutParams.height = thumbnailSize;
            posterLayoutParams.width = thumbnailSize;


            if (explorerViewHolder.moreButton != null) {
                ViewGroup.MarginLayoutParams moreButtonLayoutParams = (ViewGroup.MarginLayoutParams) explorerViewHolder.moreButton.getLayoutParams();
                moreButtonLayoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.overflow_dots_in_list_item_right_margin);
            }
        }
        if (viewType == 1) {
            FolderViewHolder folderViewHolder = (FolderViewHolder) explorerViewHolder;
            folderViewHolder.title.setText(file.getName());
        } else if (viewType == 2) {
            FolderViewHolder folderViewHolder = (FolderViewHolder) explorerViewHolder;
            String name = file.getName();
            String title = "/";
            if (file.getParentFile() != null) {
                String parentDirName = file.getParentFile().getName();
                if (!TextUtils.isEmpty(parentDirName)) {
                    title = parentDirName + "/" + name;
                } else {
                    title = name;
                }
                title = "../" + title;
            }
            folderViewHolder.title.setText(title);
        } else {
            FileViewHolder fileViewHolder = (FileViewHolder) explorerViewHolder;
            fileViewHolder.title.setText(file.getName());
            // The media type comes from the file name alone, and it only chooses the placeholder
            // if the thumbnail load fails.
            MediaInfo.MediaType mediaType = MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(null, file.getName());
            // Non-media files (type 3) request no thumbnail, hide the more button and are dimmed
            // to 0.54 alpha.
            if (viewType != 3) {
                String thumbnailUrl = getThumbnailPath(file, thumbnailSize);
                if (thumbnailUrl != null) {
                    // The target keeps the position so that a late result can tell whether this
                    // holder has moved on to another file.
                    ThumbnailTarget target = new ThumbnailTarget(this, fileViewHolder, position, mediaType);
                    RequestBuilder<Bitmap> request = Glide.with(context)
                            .asBitmap();
                    request.load((Object) ControlUtils.createThumbnailRequest(thumbnailUrl, true));
                    request.into(target);
                }

                fileViewHolder.moreButton.setVisibility(View.VISIBLE);
                explorerViewHolder.itemView.setAlpha(1.0f);
            } else {
                fileViewHolder.moreButton.setVisibility(View.GONE);
                explorerViewHolder.itemView.setAlpha(0.54f);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public List<File> getFiles() {
        return files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(final int position) {
        if (showRoot && position == 0) {
            return 2;
        }
        final File file = files.get(position);
        if (file.isDirectory()) {
            return 1;
        } else if (isMediaFile(file)) {
            return 0;
        } else {
            return 3;
        }
    }

    @Override
    public FileExplorerAdapter.ExplorerViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        switch (viewType) {
            case 0:
                View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.local_explorer_file_item, viewGroup, false);
                return new FileViewHolder(this, rootView);
            case 1:
                View folderView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.local_explorer_folder_item, viewGroup, false);
                return new FolderViewHolder(this, folderView);
            case 2:
                View rootFolderView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.local_explorer_root_item, viewGroup, false);
                return new FolderViewHolder(this, rootFolderView);
            case 3:
                View unknownView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.local_explorer_unknown_item, viewGroup, false);
                return new FileViewHolder(this, unknownView);
        }
        return null;
    }

    /**
     * Taps on the row layout and on the more button both go to the subclass's onClick, which tells
     * them apart by view id. A long press turns on the title marquee so a long name can scroll,
     * and it consumes the press.
     */
    public abstract class ExplorerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected AppCompatImageView moreButton;
        protected AppCompatTextView title;
        protected AppCompatImageView poster;
        public ExplorerViewHolder(View itemView) {
            super(itemView);
            View rootView = itemView.findViewById(R.id.explorer_item_layout);
            poster = itemView.findViewById(R.id.video_poster);
            title = itemView.findViewById(R.id.video_title);
            moreButton = itemView.findViewById(R.id.explorer_item_more);
            itemView.findViewById(R.id.explorer_item_layout);
            itemView.findViewById(R.id.more_button_layout);
            rootView.setOnClickListener(this);
            if (moreButton != null) {
                moreButton.setOnClickListener(this);
            }

            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    UiUtils.enableMarquee(ExplorerViewHolder.this.title);
                    return true;
                }
            });
        }
    }

    /**
     * Glide target tied to one holder and one files index. Its callbacks only change the poster
     * when the holder still shows that index.
     */
    class ThumbnailTarget extends SimpleTarget<Bitmap> {

        final FileViewHolder holder;
        final FileExplorerAdapter adapter;
        final MediaInfo.MediaType mediaType;
        final int position;

        ThumbnailTarget(FileExplorerAdapter adapter, FileViewHolder holder, int position, MediaInfo.MediaType mediaType) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
            this.mediaType = mediaType;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            // Crops the bitmap to a thumbnailSize square. If the holder was recycled, no drawing
            // happens here.
            if (this.adapter.isHolderAtPosition(this.holder, this.position)) {
                Bitmap scaled = BitmapUtils.crop(bitmap, this.adapter.thumbnailSize, this.adapter.thumbnailSize);
                this.holder.poster.setImageBitmap(scaled);
                return;
            }
            // The holder was recycled for another item, so refresh the original position
            UiUtils.runOnUiThread(new ItemChangedRunnable(this));
        }

        /**
         * A failed load shows the placeholder for the media type derived from the file name.
         */
        @Override
        public void onLoadFailed(Drawable drawable) {
            super.onLoadFailed(drawable);
            this.adapter.updatePlaceholder(this.holder, this.position, this.mediaType);
        }

        @Override
        public void onLoadCleared(Drawable drawable) {
            super.onLoadCleared(drawable);
            this.adapter.updatePlaceholder(this.holder, this.position, this.mediaType);
        }

        /**
         * Asks for a rebind of the original files index on the UI thread. That rebind issues a new
         * thumbnail request for whichever holder now shows it.
         */
        class ItemChangedRunnable implements Runnable {
            final ThumbnailTarget target;

            ItemChangedRunnable(ThumbnailTarget target) {
                this.target = target;
            }

            @Override
            public void run() {
                target.adapter.notifyItemChanged(this.target.position);
            }
        }
    }

    public class FileViewHolder extends ExplorerViewHolder {
        public FileViewHolder(FileExplorerAdapter adapter, View itemView) {
            super(itemView);
        }

        public void onClick(final View view) {
            // Type 3 rows are dimmed and have no more button, so a tap on them does nothing.
            if (getItemViewType() == 3) {
                //No point in doing anything on unknown views because we don't know what to look for
                return;
            }
            CastItAllApplication.isPremium(FileExplorerAdapter.this.getContext());
            // Converts the adapter position to an index into files. NO_POSITION and other negative
            // results are logged and the tap is dropped.
            int position = getAdapterPosition();
            MoPubRecyclerAdapter moPubRecyclerAdapter = FileExplorerAdapter.this.listener.getAdapter();
            if (moPubRecyclerAdapter != null) {
                position = moPubRecyclerAdapter.getOriginalPosition(position);
            }
            if (position < 0) {
                AppSupport.logException(new Exception("Odd original position of " + position));
                return;
            }
            File file = FileExplorerAdapter.this.files.get(position);
            // The item is built fresh on each tap, with the default ExplorerItemListener attached.
            final WebVideo item = createMediaItem(FileExplorerAdapter.this.files, file, null);
            if (FileExplorerAdapter.this.listener == null) {
                AppSupport.logException(new NullPointerException("Listener is null"));
                return;
            }

            // A tap on the row casts the file and passes the poster view along. A tap on the more
            // button opens a menu with "open with", which plays the item's first other source, and
            // "add to queue".
            switch (view.getId()) {
                case R.id.explorer_item_layout:
                    FileExplorerAdapter.this.listener.onCastWithImage(item, file.getAbsolutePath(), poster);
                    break;
                case R.id.explorer_item_more:
                    PopupMenu popupMenu = new PopupMenu(FileExplorerAdapter.this.getContext(), view);
                    popupMenu.getMenuInflater().inflate(R.menu.explorer_item_menu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.open_with:
                                    FileExplorerAdapter.this.listener.onPlay(item, item.getOtherSource(0));
                                    return true;
                                case R.id.add_to_queue:
                                    FileExplorerAdapter.this.listener.onAddToQueue(item, file.getAbsolutePath());
                                    return true;
                            }
                            return false;
                        }
                    });

                    popupMenu.show();
                    break;
            }


        }
    }

    /**
     * Only taps on the row layout do anything. The second argument to openPath tells the navigator
     * whether the root entry (type 2) was tapped.
     */
    public class FolderViewHolder extends ExplorerViewHolder {
        public FolderViewHolder(FileExplorerAdapter adapter, View itemView) {
            super(itemView);
        }

        public void onClick(final View view) {

            switch (view.getId()) {
                case R.id.explorer_item_layout:
                    // Uses the same position mapping and negative-position guard as
                    // FileViewHolder.onClick.
                    int position = getAdapterPosition();
                    MoPubRecyclerAdapter moPubRecyclerAdapter = FileExplorerAdapter.this.listener.getAdapter();
                    if (moPubRecyclerAdapter != null) {
                        position = moPubRecyclerAdapter.getOriginalPosition(position);
                    }
                    if (position < 0) {
                        AppSupport.logException(new Exception("Odd original position of " + position));
                        return;
                    }
                    File file = FileExplorerAdapter.this.files.get(position);
                    FileExplorerAdapter.this.listener.openPath(file.getAbsolutePath(), getItemViewType() == 2);
                    break;
            }

        }
    }
}

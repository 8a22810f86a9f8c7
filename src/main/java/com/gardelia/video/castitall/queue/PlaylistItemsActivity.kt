/*
 * Shows the items of one playlist in a paged list that the user can reorder, and lets them play,
 * rename, remove, download or open each item. onCreate reads the playlist id from the intent and
 * finishes if it is missing. It then observes the playlist to keep the title and the auto-remove
 * check mark current, and feeds the paged items into QueueAdapter. The adapter binds rows, loads
 * posters asynchronously, and sends taps either to premium-gated playback or to a popup menu. An
 * ItemTouchHelper built from the adapter's callback and kept in a field handles drags started from
 * the handle and right swipes that remove items. A pulsing icon warns while battery optimization
 * is not ignored; onResume starts the pulse and onPause stops it.
 */
package com.gardelia.video.castitall.queue

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.gardelia.video.castitall.CastItAllApplication
import com.gardelia.video.castitall.PlaybackLauncher
import com.gardelia.video.castitall.R
import com.gardelia.video.castitall.AdSupportedActivity
import com.gardelia.video.castitall.AppSettings
import com.gardelia.video.castitall.download.DownloadHelper
import com.gardelia.video.castitall.download.DownloadType
import com.gardelia.video.castitall.videolist.WebVideo
import com.garvelin.android.utils.FileUtils
import com.garvelin.android.utils.UiUtils
import com.garvelin.android.utils.widgets.CheckableImageButton
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout
import com.garvelin.android.utils.PermissionUtils
import com.garvelin.cast.util.connectsdkhelper.control.ControlUtils
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController
import com.garvelin.cast.util.connectsdkhelper.ui.BatteryWarnings

import kotlinx.coroutines.launch

import com.garvelin.android.utils.BitmapUtils
import unnamed.AppDialog
import unnamed.PremiumPrompt
import unnamed.ThumbnailServlet

import java.net.URL

class PlaylistItemsActivity : AdSupportedActivity() {

    /**
     * Returning false means the base class is not asked to hide ads on this screen.
     */
    override fun shouldHideAds(): Boolean {
        return false
    }

    override fun prepareRate() {}

    override fun getBannerLayoutId(): Int {
        return -1
    }

    /**
     * Looked up anew on every call; the !! throws if the layout from getLayoutId has no cast_icon
     * view.
     */
    override fun getMiniButton(): CheckableImageButton {
        return findViewById<CheckableImageButton>(R.id.cast_icon)!!
    }

    override fun getLayoutId(): Int {
        return R.layout.playlist_items_activity
    }

    /**
     * Like getMiniButton, this depends on the layout from getLayoutId containing mini_controller.
     */
    override fun getMiniController(): MiniController {
        return findViewById<MiniController>(R.id.mini_controller)!!
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    /**
     * Assigned in onCreate before any observer or adapter callback can use it, so nothing may
     * touch it earlier.
     */
    private lateinit var viewModel: QueueViewModel
    /**
     * Stays -1 until read from the intent; onCreate finishes the activity for any negative value,
     * so later code can treat the id as valid.
     */
    private var playlistId: Long = -1
    /**
     * Latest playlist from the observer; while it is null the auto-remove item shows unchecked and
     * tapping it does nothing.
     */
    private var currentList: Playlist? = null
    /**
     * Lazy, so the lookup happens on first use, after the layout has been set, rather than at
     * construction.
     */
    private val itemsRecycler by lazy { findViewById<RecyclerView>(R.id.itemsRecycler)!! }
    private val dozeIcon by lazy { findViewById<AppCompatImageView>(R.id.dozeIcon)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep the default
        // colour.
        if (PermissionUtils.isAtLeastLollipop) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.color_primary_dark)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Scoped to this activity, so the same view model and its LiveData survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(QueueViewModel::class.java)
        playlistId = intent.getLongExtra(LIST_ID_KEY, -1L)
        // A missing extra yields -1, so an intent not built by createIntent closes the screen
        // immediately.
        if (playlistId < 0) {
            finish()
            return
        }
        // Each emission stores the playlist and rebuilds the menu so that onPrepareOptionsMenu can
        // sync the check mark; a null playlist leaves the old title in place.
        viewModel.getPlaylist(playlistId).observe(this, Observer { playlist ->
            currentList = playlist
            invalidateOptionsMenu()
            if (playlist != null) {
                findViewById<TextView>(R.id.playlistTitle)!!.text = playlist.title
            }
        })
        viewModel.getPagedItems(playlistId)
        val adapter = QueueAdapter(this)
        // Created before the adapter binds rows, because each row's drag handle calls
        // itemTouchHelper.startDrag.
        itemTouchHelper = ItemTouchHelper(adapter.QueueItemTouchCallback())
        itemsRecycler.layoutManager = RecyclerViewLinearLayout(this)
        itemsRecycler.adapter = adapter
        itemTouchHelper.attachToRecyclerView(itemsRecycler)
        observeQueue(adapter)
        dozeIcon.setOnClickListener {
            showDozeWarning()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.playlist_overflow, menu)
        return true
    }

    /**
     * Runs after every invalidateOptionsMenu, so the check mark follows the stored flag rather
     * than the last tap. For example, autoRemovePlayed true with the item unchecked sets it
     * checked, and a null list clears it.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val optionsMenuItem: MenuItem? = menu?.findItem(R.id.remove_on_played)
        val removeOnPlayCheckState =
            currentList != null && currentList?.autoRemovePlayed == true
        if (optionsMenuItem != null
            && removeOnPlayCheckState != optionsMenuItem.isChecked
        ) {
            optionsMenuItem.isChecked = removeOnPlayCheckState
        }
        return true
    }

    private var dozeAnimator: ValueAnimator? = null

    override fun onPause() {
        super.onPause()
        stopDozeAnimator()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume because the battery setting can change while the user is away.
        // Once optimization is ignored, the icon is hidden and the pulse stopped; otherwise it is
        // shown and pulses.
        if (!PermissionUtils.isIgnoringBatteryOptimizations(this@PlaylistItemsActivity.applicationContext)) {
            UiUtils.setVisibleOrGone(true, dozeIcon)
            startDozeAnimator()
        } else {
            stopDozeAnimator()
            UiUtils.setVisibleOrGone(false, dozeIcon)
        }
    }

    /**
     * Tints from the accent colour to red over 1000 ms and back, forever, so a full cycle takes 2
     * seconds. A new animator is built on each call; onPause clears the old one first, so resume
     * and pause pairs keep only one running.
     */
    private fun startDozeAnimator() {
        val colorFrom = ContextCompat.getColor(this, R.color.color_accent)
        val colorTo = ContextCompat.getColor(this, R.color.red_500)
        dozeAnimator = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        dozeAnimator?.let {
            it.duration = 1000
            it.repeatMode = ValueAnimator.REVERSE
            it.repeatCount = ValueAnimator.INFINITE
            // Each frame tints the icon's current drawable with the ARGB int produced by
            // ArgbEvaluator.
            it.addUpdateListener { animator ->
                val drawable: Drawable = dozeIcon.drawable
                val value = animator.animatedValue as Int
                DrawableCompat.setTint(drawable, value)
            }
            it.start()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            R.id.remove_on_played -> {
                // Toggle auto-remove-played for this playlist
                val currentPlaylist = currentList
                if (currentPlaylist != null) {
                    // isChecked still holds the old state here, so the new flag is its inverse;
                    // the menu is re-synced only once the view model reports back.
                    val newValue = !(item!!.isChecked)
                    viewModel.setPlaylistFlag(currentPlaylist, newValue)
                        .observe(this@PlaylistItemsActivity, Observer<Boolean> {
                            invalidateOptionsMenu()
                        })
                }
                return true
            }

            // The toolbar's Up arrow behaves exactly like Back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return false
    }

    /**
     * Listeners are removed before end() so the jump to the final value does not retint the icon.
     * Nulling the field lets startDozeAnimator build a fresh animator, and calling this when
     * nothing runs does nothing.
     */
    private fun stopDozeAnimator() {
        dozeAnimator?.let {
            it.removeAllUpdateListeners()
            it.end()
            dozeAnimator = null
        }
    }

    private lateinit var itemTouchHelper: ItemTouchHelper

    private fun observeQueue(adapter: QueueAdapter) {
        // Each new PagedList updates the empty view first, then goes to the adapter, which diffs
        // it against the old list using QueueItemDiffCallback.
        viewModel.getPagedItems(playlistId)
            .observe(
                this@PlaylistItemsActivity, Observer<PagedList<PlaylistItem>> { queueItems ->
                    updateEmptyState(queueItems)
                    adapter.submitList(queueItems)
                }
            )
    }

    /**
     * An empty list shows emptyViewGroup and hides the recycler; a non-empty list does the
     * reverse, so exactly one of them is visible.
     */
    private fun updateEmptyState(items: PagedList<PlaylistItem>) {
        UiUtils.setVisibleOrGone(items.isEmpty(), findViewById<View>(R.id.emptyViewGroup)!!)
        UiUtils.setVisibleOrGone(!items.isEmpty(), itemsRecycler)
    }

    /**
     * Rows are matched by id, so a moved item keeps its row and is rebound only when equality says
     * its contents changed.
     */
    class QueueItemDiffCallback : DiffUtil.ItemCallback<PlaylistItem>() {

        override fun areContentsTheSame(oldItem: PlaylistItem, newItem: PlaylistItem): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: PlaylistItem, newItem: PlaylistItem): Boolean {
            return oldItem.id == newItem.id
        }
    }

    companion object {

        private const val LIST_ID_KEY = "LIST_ID"

        /**
         * Puts the playlist id under LIST_ID_KEY, which is the extra onCreate reads to decide
         * whether to stay open.
         */
        fun createIntent(activity: Activity, list: Playlist): Intent {
            val returnVal = Intent(activity, PlaylistItemsActivity::class.java)
            returnVal.putExtra(LIST_ID_KEY, list.id)
            return returnVal
        }
    }

    /**
     * Passes the address, possibly null, straight to the base class's openUrl.
     */
    private fun openWebPage(url: String?) {
        openUrl(url)
    }

    /**
     * Paged adapter for the rows. It is an inner class, so it can reach the activity's viewModel,
     * itemTouchHelper and playback helpers directly.
     */
    inner class QueueAdapter(val context: Context) :
        PagedListAdapter<PlaylistItem, QueueAdapter.QueueItemViewHolder>(QueueItemDiffCallback()) {

        /**
         * Read once per adapter and used both as the requested thumbnail size and as the square
         * crop size.
         */
        private var posterSize =
            context.resources.getDimensionPixelSize(R.dimen.playlistPosterSize)

        /**
         * Used only when an item has no poster of its own.
         */
        private fun createThumbnailUrl(videoUrl: String, imageSize: Int): String {
            return ThumbnailServlet.buildThumbnailUrl(videoUrl, imageSize, true)
        }

        /**
         * A null item is a placeholder row that paging has not loaded yet, so its text fields are
         * blanked.
         */
        override fun onBindViewHolder(holderOri: QueueItemViewHolder, position: Int) {
            val item = getItem(position)
            val view = holderOri.itemView
            if (item == null) {
                view.findViewById<TextView>(R.id.videoTitle)!!.text = ""
                view.findViewById<TextView>(R.id.videoType)!!.text = ""
                view.findViewById<TextView>(R.id.videoHost)!!.text = ""
                view.findViewById<TextView>(R.id.videoFile)!!.text = ""
            } else {
                view.findViewById<TextView>(R.id.videoTitle)!!.text = item.title
                view.findViewById<TextView>(R.id.videoType)!!.text = item.mimeType
                // Addresses starting with "/" are shown whole as local paths; any other address is
                // parsed as a URL and only its host is shown.
                view.findViewById<TextView>(R.id.videoHost)!!.text =
                    if (item.videoAddress.startsWith("/")) item.videoAddress else URL(item.videoAddress).host
                view.findViewById<TextView>(R.id.videoFile)!!
                    .text = FileUtils.getFileName(item.videoAddress)
                val dragHandle: AppCompatImageView = view.findViewById<AppCompatImageView>(R.id.dragHandle)!!
                // Drags start on ACTION_DOWN because long-press drag is turned off in
                // QueueItemTouchCallback. Returning true consumes every touch on the handle.
                dragHandle.setOnTouchListener { _, event ->
                    // If the user presses down on the handle anywhere, start the drag
                    if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(holderOri)
                    }
                    true
                }

                // Load poster with placeholder and error handling
                var poster = item.poster
                // Only a null poster falls back to a generated thumbnail; an empty string is kept
                // and then skipped by the check below.
                if (poster == null) {
                    poster = createThumbnailUrl(
                        item.videoAddress,
                        posterSize
                    )
                }
                if (!TextUtils.isEmpty(poster)) {
                    // Loaded as a Bitmap so the target can crop it. The bind position goes along
                    // so a late result can detect that the holder was recycled.
                    Glide.with(context)
                        .asBitmap()
                        .load(ControlUtils.createThumbnailRequest(poster, true))
                        .into(PosterBitmapTarget(holderOri, position, view))
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QueueItemViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.playlist_items_item, parent, false)
            return QueueItemViewHolder(view)
        }

        /**
         * Glide results arrive asynchronously, and by then the holder may show another row. Each
         * callback therefore compares holder.adapterPosition with the position captured at bind
         * time.
         */
        inner class PosterBitmapTarget(
            private val holder: QueueItemViewHolder,
            private val position: Int,
            private val itemView: View
        ) :
            SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                // If the positions match, the image is cropped to a posterSize square and shown.
                // Otherwise the row at the original position is rebound, which starts a new load;
                // for example, bound at 5 but now at 9 calls notifyItemChanged(5).
                if (holder.adapterPosition == position) {
                    val cropCenter = BitmapUtils.crop(
                        resource,
                        posterSize,
                        posterSize
                    )
                    itemView.findViewById<AppCompatImageView>(R.id.videoPoster)!!
                        .setImageBitmap(cropCenter)
                } else {
                    // Adapter notifications must happen on the main thread, so this one is posted
                    // there.
                    UiUtils.runOnUiThread {
                        notifyItemChanged(position)
                    }
                }
            }

            /**
             * Cleared and failed loads both restore the placeholder, with the same position check
             * as a successful load.
             */
            override fun onLoadCleared(placeholder: Drawable?) {
                super.onLoadCleared(placeholder)
                clearPoster(holder, position)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                clearPoster(holder, position)
            }
        }

        private fun clearPoster(holder: QueueItemViewHolder, position: Int) {
            if (holder.adapterPosition == position) {
                val itemView = holder.itemView
                itemView.findViewById<AppCompatImageView>(R.id.videoPoster)!!.setImageResource(R.drawable.video_placeholder)
            }
        }

        inner class QueueItemViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            /**
             * Prefills the dialog with the title, or with pageTitle when the title is empty. The
             * position is carried along so the row can be refreshed after the save.
             */
            private fun rename(
                queueItem: PlaylistItem,
                position: Int
            ) {
                val currentTitle = if (TextUtils.isEmpty(queueItem.title)) {
                    queueItem.pageTitle
                } else {
                    queueItem.title
                }
                val dialogBuilder = AppDialog.Builder(this@PlaylistItemsActivity)
                dialogBuilder.title(R.string.change_video_name)
                dialogBuilder.inputType(InputType.TYPE_CLASS_TEXT)
                dialogBuilder.input(
                    getString(R.string.change_video_name_hint), currentTitle,
                    RenameDialogListener(queueItem, position)
                )
                dialogBuilder.show()
            }

            private fun remove(queueItem: PlaylistItem) {
                viewModel.removeItem(queueItem)
            }

            /**
             * The row body and the more button share one handler, which branches on the clicked
             * view's id.
             */
            init {
                val itemClickHandler = ItemClickHandler()
                itemView.findViewById<View>(R.id.playlistItemLayout)!!
                    .setOnClickListener { v -> itemClickHandler.onItemClick(v) }
                itemView.findViewById<View>(R.id.playlistItemMore)!!
                    .setOnClickListener { v -> itemClickHandler.onItemClick(v) }
            }

            inner class ItemClickHandler {

                /**
                 * The Open web page entry is hidden when the item has no webPageAddress. Handled
                 * entries return true, and any other id falls through to false.
                 */
                private fun openMoreMenu(v: View, queueItem: PlaylistItem, queueItemPlayer: WebVideo) {
                    val popup = PopupMenu(context, v)
                    popup.menuInflater.inflate(R.menu.queue_item_menu, popup.menu)
                    val webPageMenuItem = popup.menu.findItem(R.id.open_web_page)
                    webPageMenuItem.isVisible =
                        !TextUtils.isEmpty(queueItem.webPageAddress)
                    popup.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.open_with -> {
                                launchStreamChoice(
                                    queueItemPlayer,
                                    queueItemPlayer.getOtherSource(0)
                                )
                                return@setOnMenuItemClickListener true
                            }

                            R.id.download -> {
                                startDownload(queueItemPlayer, queueItem.videoAddress)
                                return@setOnMenuItemClickListener true
                            }

                            R.id.open_web_page -> {
                                openWebPage(queueItem.webPageAddress)
                                return@setOnMenuItemClickListener true
                            }

                            // Unlike a row tap, this path calls playVideo directly, without the
                            // premium check and without QueueHelper.setPlayListToPlay.
                            R.id.play_queue_without_start -> {
                                startQueueWithoutStart(
                                    queueItemPlayer,
                                    queueItem.videoAddress,
                                    queueItemPlayer.origin
                                )
                                return@setOnMenuItemClickListener true
                            }

                            R.id.rename_video -> {
                                // Uses the holder's position at menu-click time, so a row that
                                // moved after binding refreshes its current slot.
                                rename(queueItem, adapterPosition)
                                return@setOnMenuItemClickListener true
                            }

                            R.id.remove_queue_item -> {
                                remove(queueItem)
                                return@setOnMenuItemClickListener true
                            }
                        }
                        false
                    }
                    popup.show()
                }

                /**
                 * The position is read at click time, not bind time, so a moved row still acts on
                 * its current item; a placeholder row with no item ignores the click.
                 */
                fun onItemClick(v: View) {
                    val adapterPosition = adapterPosition
                    val queueItem: PlaylistItem? = getItem(adapterPosition)
                    if (queueItem == null) {
                        return
                    }
                    val queueItemPlayer = QueueHelper.toVideoInfo(queueItem)
                    when (v.id) {
                        R.id.playlistItemLayout -> playWithPremiumCheck(queueItem, queueItemPlayer)

                        R.id.playlistItemMore -> openMoreMenu(v, queueItem, queueItemPlayer)
                    }
                }
            }
        }

        inner class RenameDialogListener(
            private val queueItem: PlaylistItem,
            private val position: Int
        ) : AppDialog.InputCallback {

            /**
             * Whatever value the save reports, the row at the stored position is rebound so it
             * shows the new title.
             */
            inner class RenameObserver : Observer<Boolean?> {
                override fun onChanged(t: Boolean?) {
                    notifyItemChanged(position)
                }
            }

            /**
             * Empty or null input leaves the item untouched. Otherwise the title is set on the
             * bound item object itself before it is saved.
             */
            override fun onInput(dialog: AppDialog, input: CharSequence?) {
                if (!TextUtils.isEmpty(input)) {
                    val title = input.toString()
                    queueItem.title = title
                    viewModel.saveItem(queueItem)
                        .observe(this@PlaylistItemsActivity, RenameObserver())
                }
            }
        }

        /**
         * Up and down drags reorder rows and a right swipe removes one; left swipes are not
         * enabled.
         */
        inner class QueueItemTouchCallback : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.RIGHT
        ) {

            /**
             * A drag dims the row to half alpha and a swipe swaps the handle for a close icon;
             * clearView undoes both.
             */
            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder?.itemView?.alpha = 0.5f
                } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    viewHolder?.let {
                        val dragHandleView: AppCompatImageView? = it.itemView?.findViewById(R.id.dragHandle)
                        dragHandleView?.setImageResource(R.drawable.ic_close_24dp)
                    }
                }
            }

            /**
             * Runs when a drag or swipe ends. It restores the icon and alpha, sends the recorded
             * first and last positions to moveItem, and rebinds every row once the view model
             * answers.
             */
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                val dragHandleView: AppCompatImageView = viewHolder.itemView.findViewById<AppCompatImageView>(R.id.dragHandle)!!
                dragHandleView.setImageResource(R.drawable.ic_drag_handle_black_24dp)
                viewHolder.itemView.alpha = 1.0f
                val moveMessage = "Moving $dragFromPosition:$dragToPosition"
                viewModel.moveItem(dragFromPosition, dragToPosition, playlistId)
                    .observe(this@PlaylistItemsActivity, Observer<Boolean> {
                        notifyDataSetChanged()
                    })
                // Each drag starts with fresh positions
                dragFromPosition = RecyclerView.NO_POSITION
                dragToPosition = RecyclerView.NO_POSITION
            }

            /**
             * Removal is left to the view model; the row disappears when the next PagedList
             * arrives through observeQueue.
             */
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val queueItem = getItem(viewHolder.adapterPosition)
                queueItem?.let {
                    viewModel.removeItem(queueItem)
                }
            }

            /**
             * Called at each step as the dragged row passes a neighbour. It records the items' own
             * position fields rather than adapter indexes: from only on the first step, to on
             * every step. For example, dragging stored position 10 over 11 and then 12 gives
             * from=10 and to=12. notifyItemMoved moves only the views; the data is reordered
             * later, in clearView.
             */
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val from = viewHolder.adapterPosition
                val inItem = getItem(from)
                val to = target.adapterPosition
                val outItem = getItem(to)
                return if (inItem == null || outItem == null) {
                    false
                } else {
                    if (dragFromPosition < 0) {
                        dragFromPosition = inItem.position
                    }
                    dragToPosition = outItem.position
                    notifyItemMoved(from, to)
                    true
                }
            }

            /**
             * Reset to NO_POSITION in clearView; a negative dragFromPosition marks the next onMove
             * as the start of a new drag.
             */
            private var dragFromPosition = RecyclerView.NO_POSITION
            private var dragToPosition = RecyclerView.NO_POSITION

            /**
             * Disabled so that drags start only from the handle touch listener set in
             * onBindViewHolder.
             */
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }
        }
    }

    /**
     * Shows the battery warning with a dismiss listener that does nothing.
     */
    private fun showDozeWarning() {
        BatteryWarnings.showBatteryWarning(
            this@PlaylistItemsActivity,
            false,
            DialogInterface.OnDismissListener { }
        )
    }

    /**
     * Runs in the view model's coroutine scope. setPlayListToPlay runs before playVideo inside the
     * same coroutine, so playback begins only after it returns.
     */
    private fun playVideoAndStartQueueAfterPremiumCheck(queueItem: PlaylistItem, videoInfo: WebVideo) {
        viewModel.viewModelScope.launch {
            QueueHelper.setPlayListToPlay(queueItem)
            PlaybackLauncher.playVideo(
                this@PlaylistItemsActivity,
                videoInfo,
                queueItem.videoAddress,
                AppSettings.getProxyVideosAlways(),
                queueItem.webPageAddress,
                queueItem.pageTitle
            )
        }
    }

    private fun launchStreamChoice(videoInfo: WebVideo, otherSource: WebVideo.OtherSource?) {
        PlaybackLauncher.openWithExternalPlayer(this, videoInfo, otherSource)
    }

    /**
     * Downloads the item's videoAddress as DownloadType.VIDEO, using the WebVideo built from the
     * item.
     */
    private fun startDownload(videoInfo: WebVideo, videoaAddressString: String) {
        Uri.parse(videoaAddressString)
        DownloadHelper.startDownload(
            this@PlaylistItemsActivity,
            videoInfo,
            videoaAddressString,
            DownloadType.VIDEO
        )
    }

    private fun startQueueWithoutStart(videoInfo: WebVideo, playURL: String, title: String?) {
        PlaybackLauncher.playVideo(
            this@PlaylistItemsActivity,
            videoInfo,
            playURL,
            AppSettings.getProxyVideosAlways(),
            videoInfo.pageUrl,
            videoInfo.title
        )
    }

    /**
     * Premium users go straight to playback. Others see PremiumPrompt, whose callback checks
     * premium status again and plays only if it now holds, so closing the prompt without upgrading
     * plays nothing; dismissal goes to the base onDialogDismissed.
     */
    private fun playWithPremiumCheck(queueItem: PlaylistItem, videoInfo: WebVideo) {
        if (!isPremium()) {
            PremiumPrompt.show(
                this,
                "play_queue",
                {
                    if (CastItAllApplication.isPremium(this@PlaylistItemsActivity)) {
                        playVideoAndStartQueueAfterPremiumCheck(queueItem, videoInfo)
                    }
                },
                getString(R.string.queue_requires_premium),
                DialogInterface.OnDismissListener { onDialogDismissed(it) }
            )
        } else {
            playVideoAndStartQueueAfterPremiumCheck(queueItem, videoInfo)
        }
    }
}

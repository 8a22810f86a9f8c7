/*
 * Lists the saved playlists from QueueViewModel.pagedPlaylists in a paged RecyclerView and lets
 * the user add, rename, delete and play them. onCreate wires the add button, gets the view model
 * and attaches the adapter. After that, each new paged list is submitted to the adapter and
 * switches between the list and an empty view. A row's overflow menu opens the rename or delete
 * dialog or starts playback of the playlist's next item, and tapping the row opens
 * PlaylistItemsActivity. The remaining overrides supply layout, toolbar, cast button, mini
 * controller and ad-related values to BaseDrawerActivity.
 */
package com.gardelia.video.castitall.queue

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.gardelia.video.castitall.AppSettings
import com.gardelia.video.castitall.BaseDrawerActivity
import com.gardelia.video.castitall.CastItAllApplication
import com.gardelia.video.castitall.PlaybackLauncher
import com.gardelia.video.castitall.R
import com.garvelin.android.utils.DialogUtils
import com.garvelin.android.utils.widgets.CheckableImageButton
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout
import com.garvelin.cast.util.connectsdkhelper.ui.MiniController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AppDialog
import unnamed.DialogAction

class PlaylistsListActivity : BaseDrawerActivity() {

    /**
     * Assigned in onCreate before observePlaylists runs; the observer and every dialog callback
     * read it.
     */
    private lateinit var viewModel: QueueViewModel
    /**
     * Resolved on first access and then cached; the !! throws if the layout has no view with this
     * id.
     */
    private val playlists_list by lazy { findViewById<RecyclerView>(R.id.playlists_list)!! }
    private val empty_view by lazy { findViewById<View>(R.id.empty_view)!! }

    /**
     * The activity is the lifecycle owner, so updates arrive only while it is active and the
     * observer is dropped when it is destroyed.
     */
    private fun observePlaylists(adapter: PlaylistsListAdapter) {
        viewModel.pagedPlaylists.observe(this, Observer {
            adapter.submitList(it)
            updateEmptyView(it.size)
        })
    }

    /**
     * Exactly one of the two views is visible. For example, size 3 shows the list and hides
     * empty_view, while size 0 hides the list and shows empty_view.
     */
    private fun updateEmptyView(size: Int) {
        if (size > 0) {
            playlists_list.visibility = View.VISIBLE
            empty_view.visibility = View.GONE
        } else {
            playlists_list.visibility = View.GONE
            empty_view.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the add-playlist dialog, wired to the add_list button in onCreate. The typed text
     * becomes the title of a new Playlist passed to viewModel.addPlaylist.
     */
    private fun removeBanner() {

        val dialogBuilder = AppDialog.DialogBuilder(this)
        dialogBuilder.title(R.string.add_playlist_dialog_title)
        dialogBuilder.inputType(InputType.TYPE_CLASS_TEXT)
        dialogBuilder.input(getString(R.string.enter_name_hint), null, false, object : AppDialog.InputListener {
            override fun onInput(dialog: AppDialog, charSequence: CharSequence?) {
                // The LiveData returned by addPlaylist is observed with an empty observer, so its
                // value is not used here.
                viewModel.addPlaylist(Playlist(charSequence.toString())).observe(this@PlaylistsListActivity, Observer {
                })

            }
        })
        dialogBuilder.negativeText(R.string.cancel_dialog_button)
        // Cancel only dismisses the dialog; no playlist is created.
        dialogBuilder.onNegative(object : AppDialog.DialogButtonListener {
            override fun onClick(dialog: AppDialog, which: DialogAction) {
                dialog.dismiss()
            }
        })

        DialogUtils.showDialogSafely(dialogBuilder.build(), this)
    }

    /**
     * Only forwards to showDeleteDialog; nothing is deleted until the dialog's positive button is
     * pressed.
     */
    private fun confirmDelete(playlist: Playlist) {

        showDeleteDialog(playlist)

    }

    private fun showDeleteDialog(playlist: Playlist) {
        val dialogBuilder = AppDialog.DialogBuilder(this)
        dialogBuilder.content(R.string.delete_playlist_message)
        dialogBuilder.title(R.string.delete_playlist_dialog_title)
        dialogBuilder.negativeText(R.string.cancel_dialog_button)
        dialogBuilder.onNegative(object : AppDialog.DialogButtonListener {
            override fun onClick(dialog: AppDialog, which: DialogAction) {
                dialog.dismiss()
            }
        })
        dialogBuilder.positiveText(R.string.delete_dialog_button)
        // Deletion happens only here. The Playlist taken from the tapped row is passed as it is to
        // deletePlaylist, and the result is observed but not used.
        dialogBuilder.onPositive(object : AppDialog.DialogButtonListener {
            override fun onClick(dialog: AppDialog, which: DialogAction) {
                viewModel.deletePlaylist(playlist).observe(this@PlaylistsListActivity, Observer {
                })
            }
        })
        DialogUtils.showDialogSafely(dialogBuilder.build(), this)

    }

    /**
     * Forwards to showRenameDialog2, which builds the actual dialog.
     */
    private fun showRenameDialog(item: Playlist) {

        showRenameDialog2(item)

    }

    private fun showRenameDialog2(item: Playlist) {
        val dialogBuilder = AppDialog.DialogBuilder(this)
        dialogBuilder.title(R.string.rename_playlist_dialog_title)
        dialogBuilder.inputType(InputType.TYPE_CLASS_TEXT)
        // The input field starts out filled with the playlist's current title.
        dialogBuilder.input(getString(R.string.enter_a_new_name_hint), item.title, false, object : AppDialog.InputListener {
            override fun onInput(dialog: AppDialog, charSequence: CharSequence?) {

                // TextUtils.isEmpty is true for null or zero-length text, so such an entry is
                // ignored. A whitespace-only name still passes. Only the id and the new text are
                // sent to renamePlaylist.
                if (!TextUtils.isEmpty(charSequence)) {
                    viewModel.renamePlaylist(item.id, charSequence.toString()).observe(this@PlaylistsListActivity, Observer {
                    })

                }

            }
        })
        dialogBuilder.negativeText(R.string.cancel_dialog_button)
        dialogBuilder.onNegative(object : AppDialog.DialogButtonListener {
            override fun onClick(dialog: AppDialog, which: DialogAction) {
                dialog.dismiss()
            }
        })

        DialogUtils.showDialogSafely(dialogBuilder.build(), this)
    }

    /**
     * Ads are never hidden on this screen.
     */
    override fun shouldHideAds(): Boolean {
        return false

    }

    override fun getBannerContainer(): Int {
        return R.id.drawer_layout
    }

    override fun isInterstitialReady(): Int {
        return R.id.nav_drawer_items
    }

    override fun getBannerLayoutId(): Int {
        return -1
    }

    override fun getMiniButton(): CheckableImageButton {
        return findViewById<CheckableImageButton>(R.id.cast_icon)!!
    }

    override fun getLayoutId(): Int {
        return R.layout.playlists_list_activity
    }

    override fun getMiniController(): MiniController {
        return findViewById<MiniController>(R.id.mini_controller)!!
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<View>(R.id.add_list)!!.setOnClickListener {
            removeBanner()
        }
        // Must be set before observePlaylists below, because the observer reads
        // viewModel.pagedPlaylists.
        viewModel = ViewModelProviders.of(this).get(QueueViewModel::class.java)

        val adapter = PlaylistsListAdapter(this)
        playlists_list.layoutManager = RecyclerViewLinearLayout(this)
        playlists_list.adapter = adapter

        // Started last, so the adapter and layout manager are already attached when the first list
        // arrives.
        observePlaylists(adapter)


    }

    /**
     * Each time the screen resumes, the playlist entry is marked as selected in the navigation
     * view returned by markInterstitialShown.
     */
    override fun onResume() {
        super.onResume()
        val navigationView =  markInterstitialShown()
        navigationView.selectMenuItem(R.id.nav_playlist)
    }

    class PlaylistDiffCallback : DiffUtil.ItemCallback<Playlist>() {
        override fun areItemsTheSame(oldItem: Playlist, newItem: Playlist): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: Playlist, newItem: Playlist): Boolean {
            return oldItem.id == newItem.id
        }
    }

    /**
     * Declared inner so row callbacks can reach the activity's dialogs, startActivity and toasts.
     * Rows come from a PagedList, so getItem may return null for positions that are not yet
     * loaded.
     */
    inner class PlaylistsListAdapter internal constructor(private val context: Context) :
            PagedListAdapter<Playlist, PlaylistsListAdapter.PlaylistViewHolder>(PlaylistDiffCallback()) {

        override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
            val playlist = getItem(position)
            // A null item is a placeholder. Its title is blanked so a recycled holder does not
            // keep showing an earlier row's title.
            if (playlist == null) {
                holder.titleView.text = ""
            } else {
                holder.titleView.text = playlist.title
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
            val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.playlists_list_item, parent, false)
            return PlaylistViewHolder(itemView)
        }

        inner class PlaylistViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val titleView: TextView = view.findViewById<TextView>(R.id.playlist_title)!!

            /**
             * Listeners are set once per holder. They look up the item at click time through
             * adapterPosition, so a recycled holder always acts on the row it currently shows.
             */
            init {
                view.findViewById<AppCompatImageView>(R.id.playlists_item_more)!!.setOnClickListener { v ->
                    val context = v.context

                    val popup = PopupMenu(context, v)
                    val inflater = popup.menuInflater
                    inflater.inflate(R.menu.playlists_list_item, popup.menu)

                    // If no item is loaded at this position, the menu is inflated but never shown.
                    val item = getItem(adapterPosition)

                    if (item != null) {

                        popup.setOnMenuItemClickListener { menuItem ->
                            when (menuItem.itemId) {

                                R.id.rename -> {
                                    showRenameDialog(item)
                                }
                                R.id.delete -> {
                                    confirmDelete(item)
                                }
                                R.id.playAll -> {
                                    // Launched on Dispatchers.Main, so the Toast and
                                    // PlaybackLauncher calls made after the suspend lookup run on
                                    // the main thread.
                                    CoroutineScope(Dispatchers.Main).launch {
                                        // Asks the history DAO for the playlist's next item,
                                        // passing the playlist id and -1. A null result means the
                                        // playlist has nothing to play and shows a toast.
                                        val nextToPlay = CastItAllApplication.getHistoryDao().findNextItemSuspend(item.id, -1)
                                        if (nextToPlay == null) {
                                            Toast.makeText(this@PlaylistsListActivity,
                                                    R.string.no_items_to_play_on_playlist, Toast.LENGTH_LONG).show()
                                        } else {
                                            // The found item is converted to the video info that
                                            // PlaybackLauncher takes.
                                            val videoToPlay = QueueHelper.toVideoInfo(nextToPlay)
                                            // The playlist is handed to QueueHelper, via the item
                                            // found above, before playback starts.
                                            QueueHelper.setPlayListToPlay(nextToPlay)
                                            // Playback uses the item's address, the app's
                                            // proxy-always setting and the item's page address and
                                            // page title.
                                            PlaybackLauncher.playVideo(this@PlaylistsListActivity, videoToPlay,
                                                    nextToPlay.videoAddress, AppSettings.getProxyVideosAlways(),
                                                    nextToPlay.webPageAddress, nextToPlay.pageTitle)
                                        }
                                    }



                                }
                            }
                            // The listener returns false for every menu entry, including the three
                            // it handles.
                            false
                        }

                        popup.show()
                    }
                }

                // Tapping the row itself opens the item list for that playlist; a placeholder row
                // does nothing.
                view.setOnClickListener {
                    val item = getItem(adapterPosition)
                    if (item != null) {
                        startActivity(PlaylistItemsActivity.createIntent(this@PlaylistsListActivity, item))
                    }
                }
            }
        }

    }
}

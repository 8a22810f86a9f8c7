/*
 * Keeps a playback queue of playlists stored in a database. A picker dialog adds media to a chosen
 * or newly created playlist, and a two-stage state machine tracks which playlist item is pending
 * and which is confirmed as playing. Play-state events from the cast controller are queued onto a
 * single-thread "playlist" context. There, PlayStateHandler either confirms the pending item by
 * comparing URLs or, once the confirmed item goes idle or finished, moves on to the next item,
 * removing the played one or wrapping around when the playlist and preferences ask for it. Each
 * shown read and write of the four id fields runs on that single thread, so they happen in
 * submission order. WebVideo objects built by toVideoInfo get a QueueNextPreviousHandler that
 * answers next and previous queries against the same state.
 */
package com.gardelia.video.castitall.queue

import android.content.DialogInterface
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.gardelia.video.castitall.AppSettings
import com.gardelia.video.castitall.AdSupportedActivity
import com.gardelia.video.castitall.CastItAllApplication
import com.gardelia.video.castitall.ExtraInfoMediaInfo
import com.gardelia.video.castitall.PlaybackLauncher
import com.gardelia.video.castitall.R
import com.gardelia.video.castitall.WebBrowser
import com.gardelia.video.castitall.db.PlaylistDao
import com.gardelia.video.castitall.db.QueueItem
import com.gardelia.video.castitall.videolist.WebVideo
import com.connectsdk.core.MediaInfo
import com.connectsdk.service.capability.MediaControl
import com.garvelin.android.utils.AppSupport
import com.garvelin.android.utils.DialogUtils
import com.garvelin.android.utils.MediaUtils
import com.garvelin.android.utils.widgets.RecyclerViewLinearLayout
import com.garvelin.cast.util.connectsdkhelper.control.AppPreferences
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import unnamed.AppDialog
import unnamed.PremiumPrompt
import unnamed.WebPageUtils
import java.util.Arrays

/**
 * Process-wide singleton, so queue state outlives any activity that adds to or reads the queue.
 */
object QueueHelper {

    // playlist and item whose playback has been confirmed
    private var currentItemId: Long? = null
    private var currentPlaylistId: Long? = null

    // playlist and item that were requested but not yet confirmed as playing
    private var pendingItemId: Long? = null
    private var pendingPlaylistId: Long? = null

    /**
     * Counts play-state events; each queued handler receives the count as it was when its event
     * arrived.
     */
    private var statusCounter = 0
    private val TAG = QueueHelper::class.java.simpleName
    /**
     * A single-thread context: executor tasks and coroutines on it run one at a time, which orders
     * the reads and writes of the id fields.
     */
    private val scope = newSingleThreadContext("playlist")

    fun getDatabase(): PlaylistDao = CastItAllApplication.getHistoryDao()

    /**
     * Callbacks for the picker rows: the first row creates a playlist, every other row selects an
     * existing one.
     */
    interface PlaylistListener {
        fun onCreatePlaylist()
        fun onPlaylistSelected(list: Playlist)
    }

    /**
     * Row 0 is reserved for the "create playlist" entry, so playlist index equals adapter position
     * minus one; with 3 playlists there are 4 rows, and position 2 shows list[1].
     */
    class PlaylistAdapter(
        private val activity: FragmentActivity,
        private val list: List<Playlist>,
        val listener: PlaylistListener
    ) : RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>() {

        private fun getItem(i1: Int): Playlist = list[i1]

        override fun onBindViewHolder(holder: PlaylistViewHolder, i1: Int) {
            // Row 0 always shows the create label and add icon instead of playlist data.
            if (i1 == 0) { //if it is the first item
                holder.itemView.findViewById<AppCompatTextView>(R.id.playlist_title)!!.setText(R.string.create_playlist)
                holder.itemView.findViewById<AppCompatImageView>(R.id.playlistPoster)!!
                    .setImageResource(R.drawable.ic_add_black_24dp)
            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.playlistPoster)!!
                    .setImageResource(R.drawable.ic_playlist_play_black_24dp)
                val item: Playlist? = getItem(i1 - 1)
                if (item == null) {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.playlist_title)!!.text = ""
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.playlist_title)!!.text = item.title
                }
            }
        }

        override fun getItemCount(): Int {
            // One extra row for the create entry.
            return list.size + 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, i1: Int): PlaylistViewHolder {
            val inflater = activity.layoutInflater
            return PlaylistViewHolder(
                inflater.inflate(
                    R.layout.add_playlists_list_item, parent, false
                )
            )
        }

        /**
         * The click handler reads adapterPosition at click time, so it maps to the row currently
         * shown in that holder.
         */
        inner class PlaylistViewHolder(
            view: View
        ) : RecyclerView.ViewHolder(view) {
            init {
                // Uses the same minus-one offset as onBindViewHolder to turn a row position into a
                // playlist index.
                view.setOnClickListener {
                    if (adapterPosition == 0) {
                        listener.onCreatePlaylist()
                    } else {
                        listener.onPlaylistSelected(getItem(adapterPosition - 1))
                    }
                }
            }
        }
    }

    /**
     * The get methods pass setAsPlaying=true, so the found item becomes pending; hasPrevious and
     * hasNext pass false, so they only look ahead without changing queue state or removing
     * anything.
     */
    class QueueNextPreviousHandler : WebVideo.Playlist {
        override suspend fun getPreviousVideo(): WebVideo? {
            return getPreviousAsync(true)
        }

        override suspend fun getNextVideo(removeLastPlayed: Boolean): WebVideo? {
            return getNextAsync(true, removeLastPlayed)
        }

        override suspend fun hasPrevious(): Boolean {
            return getPreviousAsync(false) != null
        }

        override suspend fun hasNext(): Boolean {
            return getNextAsync(false, false) != null
        }
    }

    /**
     * Premium users get a dialog listing playlists; picking one or creating one inserts every
     * given media info into it. Other users see a premium prompt, and the call repeats itself if
     * premium is granted.
     */
    fun addToQueue(activity: FragmentActivity, vararg infos: ExtraInfoMediaInfo) {
        if (CastItAllApplication.isPremium(activity)) {
            val d1 = AppDialog.Builder(activity)
            d1.title(R.string.add_to_playlist_dialog_title)
            d1.positiveText(R.string.close_dialog_button)
            d1.onPositive { dialog, _ -> dialog.dismiss() }
            val recyclerView = RecyclerView(activity)
            recyclerView.layoutManager = RecyclerViewLinearLayout(activity)
            d1.customView(recyclerView, false)
            val id1 = d1.build()
            DialogUtils.showDialogSafely(id1, activity)
            // A new view model is made per call, and its playlist LiveData replaces the adapter on
            // each emission, so a newly created playlist appears without reopening the dialog.
            val d6 = QueueViewModel(activity.application)
            val playlists = d6.getPlaylists()
            val listener = object : PlaylistListener {
                override fun onCreatePlaylist() {
                    val builder = AppDialog.Builder(activity)
                    builder.title(R.string.add_playlist_dialog_title)
                    // The name entered here becomes the new playlist's title; once the insert
                    // reports the new id, the items are added to that playlist.
                    builder.inputType(InputType.TYPE_CLASS_TEXT)
                    builder.input(
                        activity.getString(R.string.enter_name_hint), null, false
                    ) { dialog, sequence ->
                        d6.addPlaylist(Playlist(sequence.toString()))
                            .observe(activity, Observer<Long> { id ->
                                addToPlaylist(id)
                            })
                    }
                    builder.negativeText(R.string.cancel_dialog_button)
                    builder.onNegative { dialog, _ ->
                        dialog.dismiss()
                    }
                    DialogUtils.showDialogSafely(builder.build(), activity)
                    // The picker closes as soon as the name dialog is shown; the name dialog then
                    // drives the rest.
                    id1.dismiss()
                }

                override fun onPlaylistSelected(list: Playlist) {
                    addToPlaylist(list.id)
                }

                // Builds one PlaylistItem per media info, in the order given, then inserts them as
                // one batch.
                private fun addToPlaylist(playlistId: Long) {
                    val items = ArrayList<PlaylistItem>(infos.size)
                    for (info in infos) {
                        val images = info.images
                        // Only the first image is used as the poster candidate.
                        val imageUrl = if (images != null && images.isNotEmpty()) {
                            images[0].url
                        } else {
                            null
                        }
                        // Images served by the local server are dropped as posters, so a stored
                        // item never points at that server.
                        val poster = if (imageUrl != null && !CastItAllApplication.isLocalServerUrl(imageUrl)) {
                            imageUrl
                        } else {
                            null
                        }
                        var title = info.title
                        // Title falls back from the media title to the playlist name and then to a
                        // fixed string; for example, title "  " with playlistName "Clips" gives
                        // "Clips".
                        if (title == null || title.isBlank()) {
                            title = info.playlistName
                        }
                        if (title == null || title.isBlank()) {
                            title = activity.getString(R.string.video_title_for_when_there_is_no_title)
                        }
                        val isLive = info.queue?.cached ?: false
                        items.add(
                            PlaylistItem(
                                playlistId,
                                title ?: "",
                                -1,
                                info.url,
                                info.mimeType,
                                isLive,
                                poster,
                                info.userAgent,
                                info.referrer,
                                info.originHeader,
                                info.playlistName,
                                info.playlistId
                            )
                        )
                    }
                    // After the insert completes, on the main thread: if nothing is pending or
                    // playing, the new playlist's first item becomes pending; then the user is
                    // notified, and a WebBrowser activity is told as well.
                    d6.addItems(items).observe(activity, Observer<Boolean> {
                        CoroutineScope(Dispatchers.Main).async {
                            if (!isPlayingPlaylistOrAboutToONUIThread()) {
                                setNextPlaylist(playlistId)
                            }
                            Toast.makeText(activity, R.string.added_to_queue, Toast.LENGTH_LONG).show()
                            if (activity is WebBrowser) {
                                activity.onAddedToQueue()
                            }
                        }
                    })
                    id1.dismiss()
                }
            }
            playlists.observe(activity, Observer<List<Playlist>> { list ->
                recyclerView.adapter = PlaylistAdapter(activity, list, listener)
            })
        } else {
            // Without premium, the prompt's dismissal is routed to the activity, which is assumed
            // to be an AdSupportedActivity.
            PremiumPrompt.show(activity, "add_to_queue", object : PremiumPrompt.Listener {
                override fun onPremiumGranted() {
                    if (CastItAllApplication.isPremium(activity)) {
                        addToQueue(activity, *infos)
                    }
                }
            }, activity.getString(R.string.queue_requires_premium), DialogInterface.OnDismissListener {
                (activity as AdSupportedActivity).onDialogDismissed(it)
            })
        }
    }

    /**
     * The counter is bumped on the caller's thread, while the handling runs later on the playlist
     * thread in arrival order.
     */
    fun onPlayStateChanged(status: MediaControl.PlayStateStatus) {
        statusCounter++
        val counter = statusCounter
        scope.executor.execute(
            PlayStateHandler(
                counter, status
            )
        )
    }

    /**
     * Creates a playlist that removes items once played and copies each old queue item into it,
     * one append per item. It calls the DAO directly on the caller's thread.
     */
    fun importOldQueue(queueList: ArrayList<QueueItem>) {
        val playlist = Playlist(AppSupport.getInstance().application.getString(R.string.old_queue_title))
        playlist.autoRemovePlayed = true
        val db = getDatabase()
        val imported = db.insertPlaylist(playlist)
        for (queueItem in queueList) {
            val title = queueItem.title ?: ""
            val item = PlaylistItem(
                imported,
                title,
                -1,
                queueItem.address,
                null,
                queueItem.secureURI,
                queueItem.poster,
                queueItem.userAgent,
                queueItem.referrer,
                queueItem.originHeader,
                title,
                queueItem.webPageAddress
            )
            db.appendItems(Arrays.asList(item))
        }
    }

    /**
     * Each run snapshots the four id fields once, so later changes during the database calls do
     * not mix states within one event.
     */
    private class PlayStateHandler(private val statusCounter: Int, val status: MediaControl.PlayStateStatus) :
        Runnable {

        override fun run() {
            val itemId = currentItemId
            val playlistId = currentPlaylistId
            val pendingItem = pendingItemId
            val pendingPlaylist = pendingPlaylistId
            // The pending playlist wins over the confirmed one; for example, pending 7 and current
            // 3 look up playlist 7, and with neither set the lookup uses -1.
            val playlist = getDatabase().getPlaylistById(pendingPlaylist ?: playlistId ?: -1L)
            if (playlist != null) {
                val mediaHelper = PlaybackController.getInstance(null as PlaybackControl?)
                val currentMediaInfo = mediaHelper.mediaInfo
                // Confirmed branch: only Idle or Finished moves the queue forward; other states
                // are just logged.
                if (playlistId != null && itemId != null) {
                    if (status != MediaControl.PlayStateStatus.Idle && status != MediaControl.PlayStateStatus.Finished) {
                        Log.w(TAG, "PlayList: not idle $status")
                    } else {
                        // The next item is looked up before the current one may be removed, so the
                        // lookup can still use the current item's position.
                        val next = getDatabase().getNextItemOrDefault(playlistId, itemId)
                        removeLastPlayed(playlist, itemId)
                        if (next != null) {
                            setItemToPlay(next)
                            loadQueueItem(next)
                        } else {
                            // At the end of the playlist, the repeat preference restarts from the
                            // item after -1, which is where setNextPlaylist also starts.
                            val repeat = AppPreferences.getPrefs(AppSupport.getInstance().application)
                                .getBoolean("pref_cast_repeat", false)
                            if (repeat) {
                                val first = getDatabase().getNextItemOrDefault(playlistId, -1L)
                                if (first != null) {
                                    setItemToPlay(first)
                                    loadQueueItem(first)
                                }
                            }
                        }
                    }
                } else if (pendingPlaylist != null && pendingItem != null) {
                    if (status != MediaControl.PlayStateStatus.Playing) {
                        // images are confirmed by a state other than playing
                        if (currentMediaInfo.type != MediaInfo.MediaType.IMAGE || !mediaHelper.isPlaying(status)) {
                            Log.w(TAG, "PlayList: idle $status")
                            return
                        }
                    }
                    markItemPlayed(currentMediaInfo, pendingPlaylist, pendingItem)
                } else {
                    Log.w(TAG, "PlayList: not playing from queue")
                }
            } else {
                Log.w(TAG, "PlayList: no playlist")
            }
        }
    }

    /**
     * Finds the playlist's first item on the playlist thread, then marks it pending through
     * setPlayListToPlay from the main thread, which hops back onto the playlist thread.
     */
    private fun setNextPlaylist(l1: Long) {
        scope.executor.execute {
            val item = getDatabase().getNextItemOrDefault(l1, -1L)
            if (item != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    setPlayListToPlay(item)
                }
            }
        }
    }

    /**
     * Deletes the item only when the playlist has auto-remove on, and only if the id is found
     * inside that playlist.
     */
    private fun removeLastPlayed(a1: Playlist, l1: Long) {
        if (a1.autoRemovePlayed) {
            val item = getDatabase().getItemByIdInPlaylist(a1.id, l1)
            if (item != null) {
                getDatabase().removeItem(item.id)
            }
        }
    }

    /**
     * Promotes the pending ids to current only if the stored item's address matches the loaded
     * media URL or its original image URL. On any mismatch or missing item, the pending state is
     * left unchanged.
     */
    private fun markItemPlayed(info: MediaInfo?, l1: Long, l2: Long) {
        if (info == null) {
            return
        }
        // The loaded URL is trimmed of leading and trailing control characters and spaces before
        // resolving, matching the trim applied in matchesTrimmed.
        val value2 = CastItAllApplication.resolveMediaUrl(info.url.trim { it <= ' ' })
        val currentQueueItem = getDatabase().getItemByIdInPlaylist(l1, l2)
        if (currentQueueItem == null) {
            Log.w(
                TAG,
                "PlayList: Strange scenario where the item was null when queried $l2"
            )
            return
        }
        val currentMediaInfoUrl = CastItAllApplication.resolveMediaUrl(currentQueueItem.videoAddress)
        val posterUrl = CastItAllApplication.resolveMediaUrl(info.originalImageURL)
        // Matching the original image URL lets image items be confirmed when the player reports a
        // different media URL.
        if (currentMediaInfoUrl != null &&
            (matchesTrimmed(value2, currentMediaInfoUrl) || matchesTrimmed(posterUrl, currentMediaInfoUrl))
        ) {
            currentPlaylistId = l1
            currentItemId = l2
            pendingItemId = null
            pendingPlaylistId = null
        } else {
            Log.w(
                TAG,
                "PlayList: Strange scenario where there is a current queue item but it isn't the same as the media info $currentMediaInfoUrl compared to $value2"
            )
        }
    }

    private fun matchesTrimmed(candidate: String?, s1: String): Boolean {
        if (candidate == null) {
            return false
        }
        return candidate.lowercase().contains(s1.trim { it <= ' ' }.lowercase())
    }

    private fun canStartPlaylist(l1: Long?, l2: Long?): Boolean {
        return l2 != null && l1 != null
    }

    private fun isPlaylistActive(l1: Long?, l2: Long?): Boolean {
        return l1 != null && l2 != null
    }

    /**
     * Clearing the current ids sends the next play-state event into the pending branch until
     * markItemPlayed confirms the item.
     */
    private fun setItemToPlay(b1: PlaylistItem) {
        pendingPlaylistId = b1.playlistID
        pendingItemId = b1.id
        currentItemId = null
        currentPlaylistId = null
    }

    /**
     * Suspends the caller until a task on the playlist thread reports whether a pending or a
     * confirmed item exists.
     */
    internal suspend fun isPlayingPlaylistOrAboutToAsync(): Boolean =
        CoroutineScope(scope).async {
            canStartPlaylist(pendingPlaylistId, pendingItemId) || isPlaylistActive(currentPlaylistId, currentItemId)
        }.await()

    /**
     * Starts on the main context, then reads the ids on the playlist thread. It returns null when
     * nothing is confirmed or no next item exists. Only when a next item exists is the current one
     * removed (if requested) and the next one marked pending.
     */
    internal suspend fun getNextAsync(setAsPlaying: Boolean, removeLastPlayed: Boolean): WebVideo? =
        CoroutineScope(Dispatchers.Main).async {
            CoroutineScope(scope).async {
                val qid = currentPlaylistId
                val id = currentItemId
                var next: WebVideo? = null
                if (qid != null && id != null) {
                    val item = getDatabase().getNextItemOrDefault(qid, id)
                    if (item != null) {
                        next = toVideoInfo(item)
                        if (removeLastPlayed) {
                            // The playlist is expected to exist for a confirmed playlist id; the
                            // non-null assertion throws otherwise.
                            removeLastPlayed(getDatabase().getPlaylistById(qid)!!, id)
                        }
                        if (setAsPlaying) {
                            setPlayListToPlay(item)
                        }
                    }
                }
                next
            }.await()
        }.await()

    suspend fun setPlayListToPlay(item: PlaylistItem) {
        CoroutineScope(scope).async { setItemToPlay(item) }.await()
    }

    /**
     * Converts the item and starts it through the application's loadMedia from position 0, with
     * proxying taken from AppSettings.
     */
    fun loadQueueItem(next: PlaylistItem) {
        val info = toMediaItem(next)
        (AppSupport.getInstance().application as CastItAllApplication).loadMedia(
            info,
            0L, -1L, false, AppSettings.getProxyVideosAlways()
        )
    }

    /**
     * Index 0 exists because toVideoInfo adds exactly one source.
     */
    fun toMediaItem(playlistItem: PlaylistItem): ExtraInfoMediaInfo {
        val info = toVideoInfo(playlistItem)
        return PlaybackLauncher.createMediaInfo(
            AppSupport.getInstance().application,
            info,
            info.otherSources[0].source,
            info.title,
            info.pageUrl
        )
    }

    /**
     * Builds a WebVideo from a stored item. The MIME type is guessed from the address, and the
     * page address comes from the item or is derived from the address. The
     * QueueNextPreviousHandler listener lets the player ask this queue for neighbouring items.
     */
    fun toVideoInfo(playlistItem: PlaylistItem): WebVideo {
        val videoURL = playlistItem.videoAddress
        val title = playlistItem.title
        val newMime = MediaUtils.getMimeType(videoURL)
        val pageAddress = playlistItem.webPageAddress ?: WebPageUtils.getPageAddress(videoURL, false)
        val mediaType = MediaInfo.MediaType.getTypeFromMimeTypeOrFilename(newMime, videoURL)
        val video = WebVideo(mediaType, pageAddress, false, playlistItem.pageTitle, title, "playlist")
        video.userAgent = playlistItem.userAgent
        video.referrer = playlistItem.referrer
        video.origin = playlistItem.originHeader
        video.cached = playlistItem.secureURI
        video.addSource(videoURL, newMime, -1L)
        video.listener = QueueNextPreviousHandler()
        return video
    }

    /**
     * Hops to the main context before running the check on the playlist thread.
     */
    suspend fun isPlayingPlaylistOrAboutToONUIThread(): Boolean =
        CoroutineScope(Dispatchers.Main).async {
            isPlayingPlaylistOrAboutToAsync()
        }.await()

    /**
     * Returns null when no item is confirmed or the DAO finds no neighbouring item; with
     * setAsPlaying the found item becomes pending.
     */
    internal suspend fun getPreviousAsync(setAsPlaying: Boolean): WebVideo? =
        CoroutineScope(Dispatchers.Main).async {
            CoroutineScope(scope).async previous@{
                val qid = currentPlaylistId
                val id = currentItemId
                if (qid == null || id == null) {
                    return@previous null
                }
                val item = getDatabase().getNextItemOrNull(qid, id) ?: return@previous null
                if (setAsPlaying) {
                    setPlayListToPlay(item)
                }
                toVideoInfo(item)
            }.await()
        }.await()

    /**
     * Queued on the playlist thread, so it runs after any handlers already submitted and cannot
     * interleave with them.
     */
    fun clearState() {
        scope.executor.execute {
            pendingPlaylistId = null
            pendingItemId = null
            currentPlaylistId = null
            currentItemId = null
        }
    }
}

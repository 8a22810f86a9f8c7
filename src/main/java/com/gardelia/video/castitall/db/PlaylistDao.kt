/*
 * Room data-access interface for playlists and their items, with an item's order inside a playlist
 * held in its integer position column. Reads return LiveData, paging factories or single nullable
 * rows. The default methods chain queries: they find the current item, take its position, then
 * look up what follows by position, so they rely on positions rising within a playlist.
 * appendItems assigns positions before storing.
 */
package com.gardelia.video.castitall.db

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.gardelia.video.castitall.queue.Playlist
import com.gardelia.video.castitall.queue.PlaylistItem

@Dao
interface PlaylistDao {

    // Playlists
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPlaylist(playlist: Playlist): Long

    @Query("DELETE FROM playlists WHERE id = :playlistId")
    fun deletePlaylist(playlistId: Long)

    @Query("SELECT * FROM playlists ORDER BY createdAt DESC")
    fun getAllPlaylists(): LiveData<List<Playlist>>

    @Query("SELECT * FROM playlists ORDER BY createdAt DESC")
    fun getPlaylistsPaged(): DataSource.Factory<Int, Playlist>

    @Query("SELECT * FROM playlists WHERE id = :playlistId LIMIT 1")
    fun observePlaylist(playlistId: Long): LiveData<Playlist>

    // Items
    @Insert
    fun insertItem(item: PlaylistItem)

    /**
     * Deletes by itemId alone and does not renumber the rest, so positions can have gaps
     * afterwards; getNextItem still steps over them because it asks for a greater position, not
     * position plus one.
     */
    @Query("DELETE FROM playlist_items WHERE itemId = :itemId")
    fun removeItem(itemId: Long)

    /**
     * Empties playlist_items for every playlist, while the playlist rows stay untouched.
     */
    @Query("DELETE FROM playlist_items")
    suspend fun clearAllItemsSuspend()

    @Query("SELECT * FROM playlist_items WHERE playlistId = :playlistId LIMIT :limit OFFSET :offset")
    fun getItemsRange(playlistId: Long, limit: Int, offset: Int): List<PlaylistItem>

    @Query("SELECT * FROM playlist_items WHERE playlistId = :playlistId ORDER BY position ASC")
    fun getItemsPaged(playlistId: Long): DataSource.Factory<Int, PlaylistItem>

    @Query("SELECT * FROM playlist_items WHERE itemId = :itemId LIMIT 1")
    fun getItemById(itemId: Long): PlaylistItem?

    @Query("SELECT * FROM playlists WHERE id = :playlistId LIMIT 1")
    fun getPlaylistById(playlistId: Long): Playlist?

    @Query("SELECT * FROM playlist_items WHERE playlistId = :playlistId AND itemId = :itemId LIMIT 1")
    fun getItemByIdInPlaylist(playlistId: Long, itemId: Long): PlaylistItem?

    @Query("SELECT * FROM playlist_items WHERE playlistId = :playlistId ORDER BY position ASC LIMIT 1 OFFSET :index")
    fun getItemAtIndex(playlistId: Long, index: Int): PlaylistItem?

    @Query("SELECT * FROM playlist_items WHERE playlistId = :playlistId AND itemId = :itemId LIMIT 1")
    suspend fun loadItem(playlistId: Long, itemId: Long): PlaylistItem?

    // Return first item in playlist with position greater than `afterPosition`
    @Query("SELECT * FROM playlist_items WHERE playlistId = :playlistId AND position > :afterPosition ORDER BY position ASC LIMIT 1")
    fun getNextItem(playlistId: Long, afterPosition: Int): PlaylistItem?

    @Update
    fun updateItems(items: List<PlaylistItem>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceItems(items: List<PlaylistItem>)

    @Query("UPDATE playlists SET shuffle = :enabled WHERE id = :playlistId")
    fun setPlaylistShuffle(playlistId: Long, enabled: Boolean)

    @Query("DELETE from playlist_items")
    suspend fun resetSuspend()

    @Query("UPDATE playlists SET title = :newName WHERE id = :playlistId")
    fun renamePlaylist(
        playlistId: Long,
        newName: String
    )

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addItems(vararg items: PlaylistItem?)

    //just fetch the next item or the first item
    fun getNextItemOrDefault(playlistId: Long, itemId: Long): PlaylistItem? {
        // find the current item by itemId
        val previous = getItemByIdInPlaylist(playlistId,itemId)
        // A missing current item becomes -1, so the query returns the lowest position of 0 or
        // more: with positions 0, 1 and 2, current 1 gives 2, a missing id gives 0 and current 2
        // gives null.
        val pos = previous?.position ?: -1
        return getNextItem(playlistId, pos)
    }

    suspend fun findNextItemSuspend(playlistId: Long, itemId: Long): PlaylistItem? {
        // find the current item by itemId
        val previous = loadItem(playlistId,itemId)
        val pos = previous?.position ?: -1
        // Same -1 fallback as getNextItemOrDefault, with the current item loaded through the
        // suspending query.
        return getNextItem(playlistId, pos)
    }

    suspend fun advanceSuspend() {
        resetSuspend()
        clearAllItemsSuspend()
    }

    fun getNextItemOrNull(playlistId: Long, itemId: Long): PlaylistItem? {
        // find the current item by itemId
        val previous = getItemByIdInPlaylist(playlistId,itemId)
        // Unlike the two methods above, a current item that is not in the playlist yields null
        // instead of the first item.
        val pos = previous?.position ?: return null
        // The position is used as a zero-based OFFSET into the position-sorted items, so position
        // 2 returns the third item in that order.
        return getItemAtIndex(playlistId, pos)
    }

    // Numbers the items on from the position returned for their playlist and stores them
    fun appendItems(playlistItems: List<PlaylistItem>) {
        var position: Int
        // Reads the first item's playlistID as an itemId; an empty list throws here, before
        // anything is written.
        val previous = getItemById(playlistItems[0].playlistID)
        if (previous != null) {
            // Example: a found row at position 4 numbers three new items 5, 6 and 7.
            position = previous.position + 1
        } else {
            position = 0
        }
        for (item in playlistItems) {
            item.position = position
            position++
        }
        // REPLACE means rows that conflict on a key overwrite the stored ones instead of failing.
        replaceItems(playlistItems)
    }
}

package com.gardelia.video.castitall.queue

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playlist_item")
data class PlaylistItem(
        val playlistID: Long,
        var title: String,
        var position: Int,
        var videoAddress: String,
        var mimeType: String?,
        var secureURI: Boolean,
        var poster: String?,
        var userAgent: String?,
        var referrer: String?,
        var originHeader: String?,
        var pageTitle: String?,
        var webPageAddress: String?,
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,
        var added: Long = System.currentTimeMillis(),
        var updated: Long = System.currentTimeMillis()
) {

    // Identity is the owning playlist plus the item's own id
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlaylistItem

        if (playlistID != other.playlistID) return false
        if (id != other.id) return false

        return true
    }

    /**
     * Hashes only playlistID and id, matching equals. Until Room assigns an id, every item of one
     * playlist has id 0, so those items are equal and hash alike whatever their title or address.
     */
    override fun hashCode(): Int {
        var result = playlistID.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }
}

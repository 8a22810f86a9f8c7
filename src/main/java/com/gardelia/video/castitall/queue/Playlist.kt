package com.gardelia.video.castitall.queue

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playlist")
data class Playlist(
        var title: String,
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0,
        var autoRemovePlayed: Boolean = false,
        var added: Long = System.currentTimeMillis(),
        var updated: Long = System.currentTimeMillis()) {

    /**
     * Two playlists are equal only if the title, id, flag and both timestamps all match, so two
     * copies with the same id but different updated times are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Playlist

        if (title != other.title) return false
        if (id != other.id) return false
        if (autoRemovePlayed != other.autoRemovePlayed) return false
        if (added != other.added) return false
        if (updated != other.updated) return false

        return true
    }

    /**
     * Mixes the same five fields that equals compares, with the usual 31 multiplier, so equal
     * playlists always hash alike.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + autoRemovePlayed.hashCode()
        result = 31 * result + added.hashCode()
        result = 31 * result + updated.hashCode()
        return result
    }
}

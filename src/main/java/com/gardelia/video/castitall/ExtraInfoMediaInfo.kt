/*
 * Adapts a WebVideo queue entry, plus plain media fields, to BaseMediaInfo. When the queue is
 * locked and has a non-empty title, init parses that title once into extraInfo, and the track and
 * subtitle getters read episode number, season number, year and title from it. The cached and
 * ready checks report whether the queue has a next or previous entry, and setPlaying and
 * prepareAsync step to that entry only when one exists.
 */
package com.gardelia.video.castitall

import android.text.TextUtils
import com.gardelia.video.castitall.videolist.WebVideo
import com.connectsdk.core.ImageInfo
import com.connectsdk.core.MediaInfo
import com.garvelin.cast.util.connectsdkhelper.control.BaseMediaInfo
import unnamed.RuleBasedParser
import unnamed.ShowMovieInfo

class ExtraInfoMediaInfo(
    val queue: WebVideo?,
    url: String,
    mime: String,
    type: MediaInfo.MediaType,
    title: String,
    subtitle: String?,
    images: List<ImageInfo>,
    position: Long,
    val playlistId: String?,
    val playlistName: String?
) : BaseMediaInfo(
    url,
    mime,
    type,
    title,subtitle,images) {

    /**
     * -1 stands for an unknown duration, and init overwrites it with the position argument.
     */
    private var duration: Long = -1
    override fun getDuration() = duration
    override fun setDuration(duration: Long) { this.duration = duration }
    private var extraInfo: ShowMovieInfo? = null

    init {
        duration = position
        this.queue?.let {
            if (it.locked && !TextUtils.isEmpty(queue.title)) {
                extraInfo = RuleBasedParser().parse(this.queue.title)
            }
        }
    }

    /**
     * Without a queue, extraInfo stays null and every queue-based check returns false.
     */
    constructor(info: MediaInfo) : this(
        null,
        info.url,
        info.mimeType,
        info.type,
        info.title,
        info.description,
        info.images,
        -1,
        null,
        null
    )

    override fun getTrackIndex(): Int? = extraInfo?.episodeNumber

    override suspend fun checkCached(): Boolean= queue?.hasNext() ?: false

    override suspend fun setPlaying(play: Boolean) {
        queue?.let {
            if (it.hasNext()) {
                it.playNext(play)
            }
        }
    }

    override suspend fun checkReady(): Boolean = queue?.hasPrevious() ?: false

    override suspend fun prepareAsync() {
        queue?.let {
            if (it.hasPrevious()) {
                it.playPrevious()
            }
        }
    }

    override fun getSubtitleUrl(): String? = null

    override fun getSubtitleIndex(): Int? = extraInfo?.seasonNumber

    override fun getSubtitlePath(): String? = extraInfo?.year

    override fun getSubtitleLabel(): String? = extraInfo?.title
}

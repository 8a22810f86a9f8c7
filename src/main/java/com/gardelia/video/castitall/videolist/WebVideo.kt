/*
 * Models one video found on a web page as an ordered set of candidate stream URLs (OtherSource
 * entries), plus subtitles, a poster and the request headers used to fetch them. Sources enter
 * through addSourceFull, which normalizes the mime type from the given value or the URL extension.
 * When the mime is still unusable, probeSource sends a background GET on a pool shared by every
 * video. The probe reads Content-Type, Content-Disposition, Content-Length and Location, follows
 * redirects by chaining new OtherSource hops through nextSource and parentSource, and copies a
 * found mime back up the chain. Moving to neighbouring videos is delegated to an attached
 * Playlist.
 */
package com.gardelia.video.castitall.videolist

import android.text.TextUtils
import android.util.Log
import com.gardelia.video.castitall.BrowsingHistory
import com.gardelia.video.castitall.AppSettings
import com.gardelia.video.castitall.CastItAllApplication
import com.gardelia.video.castitall.WebAuthHelper
import com.connectsdk.core.MediaInfo
import com.garvelin.android.utils.AppSupport
import com.garvelin.android.utils.FileUtils
import com.garvelin.android.utils.MediaUtils
import com.garvelin.android.utils.HttpClientUtils
import com.garvelin.android.utils.ThreadPools
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.Proxy
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.net.URLDecoder
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Equality and hash depend only on the set of sources, so two videos from different pages with the
 * same URLs and mimes compare equal; createdAt is used only in probe error reports.
 */
class WebVideo(type: MediaInfo.MediaType, posterUrl: String?, selected: Boolean, pageUrl: String?, title: String?,
               val createdAt: String) {
    val mediaType: MediaInfo.MediaType = type
    var referrer: String? = null
    var userAgent: String? = null
    var origin: String? = null
    var poster: String? = null
    var selected: Boolean = false
    var cached: Boolean = false
    var locked: Boolean = false
    var autoPlay: Boolean = false
    var listener: Playlist? = null
    val pageUrl: String?
    val title: String?
    val addedTime: Long = System.currentTimeMillis()
    /**
     * Kept free of duplicates by the contains check in addSourceFull, where equality is URL plus
     * mime; only chain heads are stored here, never redirect hops.
     */
    private val otherSourcesList = ArrayList<OtherSource>()

    /**
     * Subtitle URLs in insertion order; addSubtitle skips duplicates.
     */
    private val subtitlesList = ArrayList<String>()

    init {
        this.pageUrl = pageUrl
        this.title = title
        // The poster is kept only when the URI path does not end in .svg, ignoring case: a path of
        // /a/logo.SVG is dropped, and an opaque URI such as a data: URI has a null path and is
        // kept.
        if (!TextUtils.isEmpty(posterUrl)) {
            try {
                val path = URI(posterUrl).path
                val isSvg = path != null && path.lowercase(Locale.getDefault()).endsWith(".svg")
                if (!isSvg) {
                    this.poster = posterUrl
                }
            } catch (e: URISyntaxException) {
                // An unparseable poster URL leaves poster null.
                Log.w(LOG_TAG, "Unable to create uri for poster $posterUrl", e)
            }
        }
    }

    val subtitles: List<String>
        get() {
            // Read-only view, but it still reflects later addSubtitle calls.
            return Collections.unmodifiableList(subtitlesList)
        }

    val otherSources: List<OtherSource>
        get() {
            return otherSourcesList
        }

    /**
     * One candidate URL. Redirect hops found by probeSource form a chain: each hop's parentSource
     * points back and the previous hop's nextSource points forward. mime, fileSize and nextSource
     * are volatile so that writes from probe threads are visible to readers on other threads.
     */
    inner class OtherSource(val source: String, mimeType: String?, @Volatile var fileSize: Long, label: String?,
                            val isDirect: Boolean, duration: Long, position: Long) {
        val label: String?
        @Volatile var mime: String
        var duration: Long = -1
        var position: Long = -1
        var parentSource: OtherSource? = null
        @Volatile var nextSource: OtherSource? = null


        init {
            // Whitespace and control characters (anything <= ' ') are trimmed, and a label of
            // exactly "0" becomes null.
            val trimmed = label?.trim { it <= ' ' }
            this.label = if (trimmed == "0") null else trimmed
            // A null mime becomes the empty string, which propagateMime treats as still unknown.
            this.mime = mimeType ?: ""
            // Duration and position are scaled by 1000, e.g. 90 becomes 90000; the default -1
            // becomes -1000.
            this.duration = duration * 1000
            this.position = position * 1000
        }

        /**
         * Equal when URL and mime both match, so one URL under two different mimes counts as two
         * sources; label, size and chain links are ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || other.javaClass != OtherSource::class.java) return false
            val that = other as OtherSource
            if (this.mime != that.mime) return false
            return this.source == that.source
        }

        override fun hashCode(): Int {
            var result = this.source.hashCode()
            result = 31 * result + mime.hashCode()
            return result
        }

        override fun toString(): String {
            return "OtherSource{" +
                    "fileSize=" + fileSize +
                    ", source='" + source + '\''.toString() +
                    ", mime='" + mime + '\''.toString() +
                    '}'.toString()
        }


    }

    fun setOriginFromUrl(url: String?) {
        try {
            if (url != null) {
                val urlObj = URL(url)
                val domain = if (urlObj.port != -1) "${urlObj.protocol}://${urlObj.host}:${urlObj.port}" else "${urlObj.protocol}://${urlObj.host}"
                origin = domain
            }
        } catch (e: MalformedURLException) {
            Log.w(LOG_TAG, e)
        }
    }

    /**
     * Supplies this video's neighbours; playNext and playPrevious check hasNext or hasPrevious
     * before fetching one.
     */
    interface Playlist {
        suspend fun getPreviousVideo(): WebVideo?
        suspend fun getNextVideo(autoPlay: Boolean): WebVideo?
        suspend fun hasPrevious(): Boolean
        suspend fun hasNext(): Boolean
    }

    /**
     * False when no playlist is attached.
     */
    suspend fun hasNext(): Boolean = listener?.hasNext() ?: false

    suspend fun hasPrevious(): Boolean = listener?.hasPrevious() ?: false

    /**
     * Returns null when i is at or past the end of the list.
     */
    fun getOtherSource(i: Int): OtherSource? {
        return if (otherSourcesList.size > i) {
            otherSourcesList[i]
        } else {
            null
        }

    }

    /**
     * Matching goes through OtherSource.equals, so any stored source with the same URL and mime is
     * removed.
     */
    fun removeOtherSource(source: OtherSource) {
        otherSourcesList.remove(source)
    }

    private fun needsMimeLookup(mime: String?) =
        mime.isNullOrEmpty() ||
        mime.contains("/*") ||
        mime.contains("flv") ||
        (!mime.startsWith("video/") && !MediaUtils.isAdaptiveStreamMime(mime))

    /**
     * Empty URLs are ignored. Otherwise the mime is normalized, a new source is stored unless an
     * equal one exists, and a background probe starts when the final mime still needs lookup.
     * Example: a.m3u8 with a null mime goes to extension lookup, and if MediaUtils has no mapping,
     * the m3u8 check supplies application/vnd.apple.mpegurl.
     */
    fun addSourceFull(otherSrc: String, mime: String?, fileSize: Long, label: String? = null, isDirect: Boolean = false, duration: Long = -1, position: Long = -1) {

        if (!TextUtils.isEmpty(otherSrc)) {
            var usedMime = mime
            if (needsMimeLookup(mime)) {
                // Missing or generic mime, detect it from the extension
                val extension = FileUtils.getFileExtension(otherSrc)
                // This replaces the supplied mime even when the extension gives no match, so
                // usedMime can be null from here on.
                usedMime = MediaUtils.getMimeFromExtension(extension)
                if (usedMime == null && extension != null) {
                    if (extension.lowercase(Locale.getDefault()) == "m3u8") {
                        usedMime = "application/vnd.apple.mpegurl"
                    }
                }
            } else {
                // Correct mpeg to its right mime types
                val mimeLowerCase = mime?.lowercase(Locale.getDefault())
                // Only audio/x-mpegurl is rewritten; other accepted mimes pass through with their
                // original case.
                when (mimeLowerCase) {
                    "audio/x-mpegurl" -> usedMime = "application/x-mpegurl"
                }
            }
            // Runs after both branches, so an HLS mime reached by either path ends up as
            // application/vnd.apple.mpegurl.
            if (MediaUtils.isHlsMime(usedMime)) {
                usedMime = "application/vnd.apple.mpegurl"
            }
            val c = OtherSource(otherSrc, usedMime, fileSize, label, isDirect, duration, position)
            // The duplicate check comes after normalization, so one URL added once as
            // audio/x-mpegurl and once as application/x-mpegurl yields a single entry.
            if (!otherSourcesList.contains(c)) {
                otherSourcesList.add(c)
                if (needsMimeLookup(usedMime)) {
                    // The probe runs asynchronously and changes c after it is already in the list.
                    probeSource(c, redirected = false, depth = 0)
                }
            }

        }

    }

    /**
     * Defaults: no label, not direct, duration and position -1.
     */
    fun addSource(otherSrc: String, mime: String?, fileSize: Long) =
        addSourceFull(otherSrc, mime, fileSize)

    /** Adds a source together with its duration and playback position. */
    fun addSourceWithTimes(otherSrc: String, mime: String?, fileSize: Long, duration: Long, position: Long) =
        addSourceFull(otherSrc, mime, fileSize, duration = duration, position = position)

    fun addSubtitle(textTrack: String) {
        if (!subtitlesList.contains(textTrack)) {
            subtitlesList.add(textTrack)
        }
        // Every call records the track in BrowsingHistory, even when it is already in the list.
        BrowsingHistory.addToHistory(textTrack)
    }

    /**
     * A null list is ignored.
     */
    fun addSubtitles(list: List<String>?) {
        if (list != null) {
            for (s in list) {
                addSubtitle(s)
            }
        }
    }

    /**
     * Checks each stored source and then walks its redirect chain through nextSource, so a URL
     * reached only after redirects is found at its hop. A miss is logged and reported, then null
     * is returned.
     */
    fun findOtherSource(url: String): OtherSource? {
        for (otherSource in otherSources) {
            if (url == otherSource.source) {
                return otherSource
            }
            var s: OtherSource? = otherSource
            while (s?.nextSource != null) {
                s = s.nextSource
                if (url == s?.source) {
                    return s
                }
            }
        }
        AppSupport.logMessage("Unable to find source for $otherSources source $url")
        AppSupport.logException(Exception("Unable to find source"))
        return null
    }

    /**
     * Does nothing without a playlist or when hasNext is false. Otherwise the fetched video,
     * possibly null, is handed to the application obtained from PlaybackController's playback
     * control.
     */
    suspend fun playNext(autoPlay: Boolean) {
        val playlist: Playlist = listener ?: return
        if (!playlist.hasNext()) {
            return
        }
        val nextMedia = playlist.getNextVideo(autoPlay)

        val application : CastItAllApplication? = PlaybackController.getInstance(null).playbackControl as CastItAllApplication
        application?.playVideoFile(nextMedia)
    }

    /**
     * Mirrors playNext, using hasPrevious and getPreviousVideo.
     */
    suspend fun playPrevious() {
        val playlist: Playlist = listener ?: return
        if (!playlist.hasPrevious()) {
            return
        }
        val nextMedia = playlist.getPreviousVideo()

        val application : CastItAllApplication? = PlaybackController.getInstance(null).playbackControl as CastItAllApplication
        application?.playVideoFile(nextMedia)

    }

    /**
     * Order-insensitive: both lists are the same size and every source here is contained in the
     * other. A probe that changes a source's mime changes this result, since OtherSource equality
     * includes mime.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other.javaClass != WebVideo::class.java) return false
        val webVideo = other as WebVideo
        val otherSources = webVideo.otherSourcesList
        if (this.otherSourcesList.size != otherSources.size) return false
        for (otherSource in this.otherSourcesList) {
            if (!webVideo.otherSourcesList.contains(otherSource)) return false
        }

        return true
    }

    override fun hashCode(): Int {
        // A set hash ignores order, consistent with the order-insensitive equals.
        return otherSourcesList.toSet().hashCode()
    }

    override fun toString(): String {
        return "WebVideo{" +
                " otherSources=" + otherSourcesList +
                ", referrer='" + referrer + '\''.toString() +
                ", addedTime=" + addedTime +
                '}'.toString()
    }

    private fun resolveUrl(pageUrl: String, linkFromOtherSrc: String): String {
        if (TextUtils.isEmpty(linkFromOtherSrc))
            return linkFromOtherSrc
        if (linkFromOtherSrc.startsWith("http://") || linkFromOtherSrc.startsWith("https://"))
            return linkFromOtherSrc
        else {
            try {
                val pageUri = URL(pageUrl)
                if (linkFromOtherSrc.startsWith("//")) {
                    // Protocol-relative link, reuse the page's protocol
                    return pageUri.protocol + ":" + linkFromOtherSrc
                } else {
                    val port: Int
                    if (pageUri.port < 0) {
                        // Without an explicit port the default is written out, 443 for https and
                        // 80 for http.
                        port = pageUri.defaultPort
                    } else {
                        port = pageUri.port
                    }
                    if (linkFromOtherSrc.startsWith("/")) {
                        return pageUri.protocol + "://" + pageUri.host + ":" + port + linkFromOtherSrc
                    } else {
                        val file = pageUri.path
                        // A path ending in / is used as the directory itself; otherwise
                        // File.parent drops the last segment.
                        val parent = if (file.endsWith("/")) file else File(file).parent
                        return pageUri.protocol + "://" + pageUri.host + ":" + port + File(parent, linkFromOtherSrc).absolutePath
                    }
                }
            } catch (e: MalformedURLException) {
                // A malformed base returns the link as given.
                Log.w(LOG_TAG, e)
                return linkFromOtherSrc
            }

        }
    }

    /**
     * Only types starting with video, or adaptive-stream types, are accepted; anything else, such
     * as text/html from an error page, leaves the mime unchanged. An accepted type is also copied
     * to redirect ancestors.
     */
    fun applyMimeType(lowerCaseContentType: String, otherSource: OtherSource) {
        if (lowerCaseContentType.startsWith("video") ||
                MediaUtils.isAdaptiveStreamMime(lowerCaseContentType)) {
            otherSource.mime = lowerCaseContentType
            propagateMime(lowerCaseContentType, otherSource)
        }
    }

    /**
     * Walks parentSource upward, filling only ancestors whose mime is empty and stopping at the
     * first one that already has a mime.
     */
    private fun propagateMime(mime: String, otherSource: OtherSource) {
        val parent = otherSource.parentSource
        if (parent != null) {
            if (TextUtils.isEmpty(parent.mime)) {
                parent.mime = mime
                propagateMime(mime, parent)
            }
        }
    }

    /**
     * Guesses a mime from the extension of a file name or URL and applies it through
     * applyMimeType, so only video or adaptive types are kept.
     */
    fun detectMimeFromFile(file: String, otherSource: OtherSource) {
        val extension = FileUtils.getFileExtension(file)
        if (MediaUtils.isVideoFile(extension)) {
            val mimeType = MediaUtils.getMimeFromExtension(extension)
            if (!TextUtils.isEmpty(mimeType)) {
                val lowerMimeType = mimeType.lowercase(Locale.getDefault())
                applyMimeType(lowerMimeType, otherSource)
            }
        }
    }

    @Suppress("DEPRECATION")
    fun probeSource(otherSource: OtherSource, redirected: Boolean, depth: Int) {
        executor.execute {
            // Renames the pooled thread, and the name stays for later tasks that run on it.
            Thread.currentThread().name = "mime"
            val source = otherSource.source
            var conn: HttpURLConnection? = null
            try {
                if ((source.lowercase(Locale.getDefault()).startsWith("http://")) || (source.lowercase(Locale.getDefault()).startsWith("https://"))) {
                    val url1 = URL(source)
                    // With the app's proxy setting off, the system proxy is bypassed explicitly.
                    conn = if (AppSettings.getProxyEnabled()) {
                        url1.openConnection() as HttpURLConnection
                    } else {
                        url1.openConnection(Proxy.NO_PROXY) as HttpURLConnection
                    }
                    conn.instanceFollowRedirects = false
                    if (!TextUtils.isEmpty(userAgent)) {
                        conn.setRequestProperty("User-Agent", userAgent)
                    }
                    if (!TextUtils.isEmpty(referrer)) {
                        conn.setRequestProperty("Referer", referrer)
                    }
                    if (!TextUtils.isEmpty(origin)) {
                        conn.setRequestProperty("Origin", origin)
                    }
                    conn.requestMethod = "GET"
                    val cookie = WebAuthHelper.getCookie2(source, false)
                    if (!TextUtils.isEmpty(cookie)) {
                        conn.setRequestProperty("Cookie", cookie)
                    }
                    try {
                        if (!redirected) {
                            try {
                                // Reading contentType sends the request; later header reads come
                                // from the same response.
                                val contentType = conn.contentType
                                val originalMime = otherSource.mime
                                if (!TextUtils.isEmpty(contentType)) {
                                    val lowerCaseContentType = HttpClientUtils.stripContentTypeParams(contentType.lowercase(Locale.getDefault()))
                                    applyMimeType(lowerCaseContentType, otherSource)
                                }
                                // Reference comparison: true only when nothing above replaced the
                                // mime. For redirect hops, the URL's own extension is tried next.
                                if (otherSource.parentSource != null && originalMime === otherSource.mime) {
                                    //Last chance
                                    detectMimeFromFile(otherSource.source, otherSource)
                                }
                                val contentDisposition = conn.getHeaderField("Content-Disposition")
                                if (!TextUtils.isEmpty(contentDisposition) && originalMime === otherSource.mime) {
                                    // Extracts the filename value, e.g. attachment;
                                    // filename="clip%20one.mp4" gives clip%20one.mp4, which is
                                    // decoded to clip one.mp4 before its extension is checked. A
                                    // header without a filename is passed on whole.
                                    val fileName = contentDisposition.replace("(?i)^.*filename=\"?([^\"]+)\"?.*$".toRegex(), "$1")
                                    detectMimeFromFile(URLDecoder.decode(fileName, "ISO_8859_1") , otherSource)
                                }
                            } catch (npe: NullPointerException) {
                                Log.w(LOG_TAG, npe)
                            } catch (iae: IllegalArgumentException) {
                                Log.w(LOG_TAG, iae)
                                AppSupport.logException(iae)
                            } catch (ise: IllegalStateException) {
                                Log.w(LOG_TAG, ise)
                                AppSupport.logException(ise)
                            }

                        }

                        try {
                            val contentLength = conn.getHeaderField("Content-Length")
                            if (!TextUtils.isEmpty(contentLength)) {
                                try {
                                    // Replaces the size given to addSourceFull with this hop's
                                    // Content-Length.
                                    otherSource.fileSize = contentLength.toLong()
                                } catch (nfe: NumberFormatException) {
                                    Log.w(LOG_TAG, "Unable to parse content length", nfe)
                                    AppSupport.logException(Exception("Unable to parse $contentLength", nfe))
                                }

                            }
                        } catch (npe: NullPointerException) {
                            Log.w(LOG_TAG, npe)
                        } catch (re: RuntimeException) {
                            AppSupport.logException(re)
                            Log.w(LOG_TAG, re)
                        }

                        var newUrl: String? = null
                        try {
                            newUrl = conn.getHeaderField("Location")
                        } catch (npe: NullPointerException) {
                            AppSupport.logException(npe)
                            Log.w(LOG_TAG, npe)
                        } catch (ise: IllegalStateException) {
                            AppSupport.logException(ise)
                            Log.w(LOG_TAG, ise)
                        }
                        if (!newUrl.isNullOrEmpty()) {
                            val newAddress = resolveUrl(source, newUrl);

                            // The hop starts with an empty mime, so a later successful probe of it
                            // fills in this source's mime only if that one is still empty.
                            val anotherSource = OtherSource(newAddress, null, -1, null, false, -1, -1);
                            anotherSource.parentSource = otherSource;
                            otherSource.nextSource = anotherSource;

                            if (depth < 10) { //Avoid loops
                                probeSource(anotherSource, false, depth + 1);
                            }
                        }
                    } catch (oobe: ArrayIndexOutOfBoundsException) {
                        Log.w(LOG_TAG, "Error getting content type", oobe)
                        AppSupport.logException(Exception("Error getting content type with headers for $source", oobe))
                    }


                }
            } catch (e: IOException) {
                Log.w(LOG_TAG, "Unable to create url $source", e)
                AppSupport.logException(IOException("Unable to parse $source from  $pageUrl with video from $createdAt", e))
            } catch (e: RuntimeException) {
                Log.w(LOG_TAG, "Unable to create url $source", e)
                AppSupport.logException(IOException("Unable to parse $source from  $pageUrl with video from $createdAt", e))
            } finally {
                if (conn != null) {
                    try {
                        // Runs on every path once a connection object exists.
                        conn.disconnect()
                    } catch (oobe: ArrayIndexOutOfBoundsException) {
                        Log.w(LOG_TAG, oobe)
                        AppSupport.logException(oobe)
                    }
                }
            }
        }

    }

    companion object {

        private val LOG_TAG = WebVideo::class.java.name

        /**
         * One pool shared by all WebVideo instances, so probes from every video compete for its
         * threads.
         */
        private val executor: ThreadPoolExecutor = ThreadPools.createThreadPool(0, 5, 30L, TimeUnit.SECONDS, "webvideo")
    }


}

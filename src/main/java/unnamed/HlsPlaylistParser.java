package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads M3U8 playlists: parses them, tells whether a stream is live, and joins the segments of an
 * HLS stream into one MPEG-TS stream.
 */
public class HlsPlaylistParser {

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    /**
     * The addresses are the local server's, so no system proxy is used.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * What the receiver is told about an HLS stream. live: the media playlist has no
     * #EXT-X-ENDLIST, so it still grows; such a stream is loaded as live and its TS address asks the
     * servlet to follow the playlist ("l=true"). liveStreamInfinityStart: playback starts at the
     * live edge, which is so for a live stream unless its playlist is of type EVENT (all segments
     * since the start stay listed). enableTSAudio: the chosen variant declares audio codecs only.
     */
    public static class HlsAnalysis {
        public final boolean live;
        public final boolean liveStreamInfinityStart;
        public final boolean enableTSAudio;

        /**
         * media is the playlist the flags were read from; null for an analysis made without one.
         */
        public HlsAnalysis(boolean live, boolean enableTSAudio, HlsMediaPlaylist media) {
            this.live = live;
            this.liveStreamInfinityStart = live && (media == null || media.playlistType != HlsMediaPlaylist.PLAYLIST_TYPE_EVENT);
            this.enableTSAudio = enableTSAudio;
        }

        @Override
        public String toString() {
            return "HlsAnalysis live " + live + " infinityStart " + liveStreamInfinityStart + " tsAudio " + enableTSAudio;
        }
    }

    /**
     * Fetches the playlist at url, and for a master playlist the media playlist of its chosen
     * variant.
     */
    public static HlsAnalysis analyze(String url) throws IOException {
        Map<String, String> headers = new HashMap<>();
        HlsPlaylist playlist = parse(fetch(url, headers), url);
        boolean audioOnly = false;
        if (playlist instanceof HlsMasterPlaylist) {
            HlsMasterPlaylist.Variant variant = chooseVariant((HlsMasterPlaylist) playlist);
            audioOnly = isAudioOnly(variant.format.codecs);
            String variantUrl = variant.url.toString();
            playlist = parse(fetch(variantUrl, headers), variantUrl);
        }
        if (!(playlist instanceof HlsMediaPlaylist)) {
            throw new IOException("No media playlist at " + url);
        }
        HlsMediaPlaylist media = (HlsMediaPlaylist) playlist;
        return new HlsAnalysis(!media.hasEndTag, audioOnly, media);
    }

    /**
     * Parses playlist text. Relative addresses are kept as written.
     */
    public static HlsPlaylist parse(String playlist) throws IOException {
        return parse(playlist, null);
    }

    /**
     * A playlist with any #EXT-X-STREAM-INF is a master playlist, any other a media playlist.
     * Addresses are resolved against baseUrl when it is given.
     */
    private static HlsPlaylist parse(String playlist, String baseUrl) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(playlist));
        String line = reader.readLine();
        while (line != null && line.trim().isEmpty()) {
            line = reader.readLine();
        }
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an M3U8 playlist");
        }
        List<HlsMasterPlaylist.Variant> variants = new ArrayList<>();
        List<HlsMasterPlaylist.Rendition> audios = new ArrayList<>();
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();
        int playlistType = HlsMediaPlaylist.PLAYLIST_TYPE_UNKNOWN;
        long mediaSequence = 0;
        long targetDurationUs = 0;
        boolean hasEndTag = false;
        Map<String, String> streamInf = null;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                streamInf = attributes(line);
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> media = attributes(line);
                if ("AUDIO".equals(media.get("TYPE"))) {
                    String uri = media.get("URI");
                    audios.add(new HlsMasterPlaylist.Rendition(uri == null ? null : Uri.parse(resolve(baseUrl, uri))));
                }
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                targetDurationUs = Long.parseLong(value(line)) * 1000000L;
            } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                mediaSequence = Long.parseLong(value(line));
            } else if (line.startsWith("#EXT-X-PLAYLIST-TYPE:")) {
                String type = value(line);
                playlistType = "VOD".equals(type) ? HlsMediaPlaylist.PLAYLIST_TYPE_VOD
                        : "EVENT".equals(type) ? HlsMediaPlaylist.PLAYLIST_TYPE_EVENT : HlsMediaPlaylist.PLAYLIST_TYPE_UNKNOWN;
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                hasEndTag = true;
            } else if (!line.startsWith("#")) {
                String url = resolve(baseUrl, line);
                if (streamInf != null) {
                    variants.add(new HlsMasterPlaylist.Variant(Uri.parse(url), format(streamInf)));
                    streamInf = null;
                } else {
                    segments.add(new HlsMediaPlaylist.Segment(url));
                }
            }
        }
        if (!variants.isEmpty()) {
            return new HlsMasterPlaylist(variants, audios);
        }
        return new HlsMediaPlaylist(playlistType, mediaSequence, targetDurationUs, hasEndTag, segments);
    }

    /**
     * Writes the segments of the stream at url, in order, to the response as one MPEG-TS stream
     * (HLS segments are TS already). A master playlist is followed to its chosen variant. Without
     * live the segments listed once are written; with live the playlist is fetched again each
     * target duration and new segments (by media sequence number) are added, starting three
     * segments from the end, until #EXT-X-ENDLIST or the client goes away. headers are sent with
     * every request; listener, when given, hears the count of bytes written.
     */
    public static void writeTsStream(HttpServletResponse response, String url, Map<String, String> headers, ByteCountListener listener, boolean live) throws IOException {
        OutputStream out = response.getOutputStream();
        String mediaUrl = url;
        long nextSequence = -1;
        long written = 0;
        while (true) {
            HlsPlaylist playlist = parse(fetch(mediaUrl, headers), mediaUrl);
            if (playlist instanceof HlsMasterPlaylist) {
                mediaUrl = chooseVariant((HlsMasterPlaylist) playlist).url.toString();
                continue;
            }
            HlsMediaPlaylist media = (HlsMediaPlaylist) playlist;
            if (nextSequence < 0) {
                nextSequence = media.mediaSequence + (live && !media.hasEndTag ? Math.max(0, media.segments.size() - 3) : 0);
            }
            for (int i = 0; i < media.segments.size(); i++) {
                if (media.mediaSequence + i < nextSequence) {
                    continue;
                }
                written += copy(media.segments.get(i).url, headers, out);
                nextSequence = media.mediaSequence + i + 1;
                if (listener != null) {
                    listener.setPosition(written);
                }
            }
            out.flush();
            if (!live || media.hasEndTag) {
                return;
            }
            try {
                Thread.sleep(Math.max(1000, media.targetDurationUs / 1000));
            } catch (InterruptedException e) {
                throw new InterruptedIOException("Interrupted following " + mediaUrl);
            }
        }
    }

    /**
     * The variant with the highest BANDWIDTH.
     */
    private static HlsMasterPlaylist.Variant chooseVariant(HlsMasterPlaylist master) {
        HlsMasterPlaylist.Variant best = master.variants.get(0);
        for (HlsMasterPlaylist.Variant variant : master.variants) {
            if (variant.format.bitrate > best.format.bitrate) {
                best = variant;
            }
        }
        return best;
    }

    private static boolean isAudioOnly(String codecs) {
        if (codecs == null) {
            return false;
        }
        for (String codec : codecs.split(",")) {
            String c = codec.trim();
            if (!(c.startsWith("mp4a") || c.startsWith("ac-3") || c.startsWith("ec-3") || c.startsWith("mp3"))) {
                return false;
            }
        }
        return true;
    }

    private static Format format(Map<String, String> streamInf) {
        int bitrate = Format.NO_VALUE;
        int width = Format.NO_VALUE;
        int height = Format.NO_VALUE;
        try {
            if (streamInf.containsKey("BANDWIDTH")) {
                bitrate = Integer.parseInt(streamInf.get("BANDWIDTH"));
            }
            String resolution = streamInf.get("RESOLUTION");
            if (resolution != null && resolution.contains("x")) {
                width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
                height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
            }
        } catch (NumberFormatException ignored) {
        }
        return new Format(bitrate, streamInf.get("CODECS"), width, height);
    }

    /**
     * Attribute values without their quotes, e.g. CODECS="avc1.4d401f,mp4a.40.2".
     */
    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            String value = m.group(2);
            if (value.startsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(m.group(1), value);
        }
        return attributes;
    }

    private static String value(String line) {
        return line.substring(line.indexOf(':') + 1).trim();
    }

    private static String resolve(String baseUrl, String url) {
        HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        HttpUrl resolved = base == null ? null : base.resolve(url);
        return resolved == null ? url : resolved.toString();
    }

    private static Response get(String url, Map<String, String> headers) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        Response response = client.newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Got " + response.code() + " for " + url);
        }
        return response;
    }

    private static String fetch(String url, Map<String, String> headers) throws IOException {
        try (Response response = get(url, headers)) {
            return response.body().string();
        }
    }

    private static long copy(String url, Map<String, String> headers, OutputStream out) throws IOException {
        try (Response response = get(url, headers)) {
            InputStream in = response.body().byteStream();
            byte[] buffer = new byte[65536];
            long count = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                count += read;
            }
            return count;
        }
    }
}

// Stand-in for the subtitle sites (OpenSubtitles' REST search and Subscene's pages), outside servers that runs
// and tests must not reach: a server on 127.0.0.1 that answers in their formats, and the settings that point
// the subtitle clients at it.
package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SubtitleSitesStandIn {
    /** The subtitle in every download. */
    public static final String SRT = "1\n00:00:01,000 --> 00:00:02,500\nHello\n\n";
    private static HttpServer server;

    private SubtitleSitesStandIn() {
    }

    /** A zip holding a text file and the named subtitle. */
    public static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("notes".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
        }
        return bytes.toByteArray();
    }

    /**
     * Starts once on a free port and sets "subtitles.opensubtitles.url" and "subtitles.subscene.url"
     * (SubtitleUrls) to it. Any search finds "Movie 2020" on OpenSubtitles and "Movie.2020.WEB" on
     * Subscene; OpenSubtitles' download is the gzipped .srt, Subscene's a zip with Movie.2020.srt. Any
     * other .srt address gives the subtitle itself (a subtitle linked from a web page).
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            final String base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                byte[] body;
                if (path.startsWith("/search/")) {
                    body = ("[{\"SubFileName\":\"movie.srt\",\"MovieReleaseName\":\"Movie 2020\",\"LanguageName\":\"English\","
                            + "\"SubFormat\":\"srt\",\"SubDownloadsCnt\":7,\"SubSize\":40,\"SubDownloadLink\":\"" + base + "/dl/movie.srt.gz\"}]").getBytes("UTF-8");
                } else if (path.equals("/subtitles/release")) {
                    body = ("<html><body><div id=\"content\"><div class=\"subtitles\"><div class=\"box\"><div class=\"content\"><table><tbody>"
                            + "<tr><td class=\"a1\"><a href=\"/subtitles/movie/english/1\"><span class=\"l\">English</span><span>Movie.2020.WEB</span></a></td>"
                            + "<td class=\"a3\">1</td></tr></tbody></table></div></div></div></div></body></html>").getBytes("UTF-8");
                } else if (path.equals("/subtitles/movie/english/1")) {
                    body = "<html><body><div class=\"download\"><a href=\"/dl/web.zip\">Download</a></div></body></html>".getBytes("UTF-8");
                } else if (path.endsWith(".gz")) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                        gzip.write(SRT.getBytes("UTF-8"));
                    }
                    body = bytes.toByteArray();
                } else if (path.endsWith(".srt")) {
                    body = SRT.getBytes("UTF-8");
                } else if (path.startsWith("/dl/")) {
                    body = zip("Movie.2020.srt", SRT.getBytes("UTF-8"));
                } else {
                    body = "<html><body></body></html>".getBytes("UTF-8");
                }
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            server.start();
            System.setProperty("subtitles.opensubtitles.url", base);
            System.setProperty("subtitles.subscene.url", base);
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}

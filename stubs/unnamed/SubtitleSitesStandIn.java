// Stand-in for the subtitle sites (OpenSubtitles' REST search and Subscene's pages), outside servers that runs
// and tests must not reach: a server on 127.0.0.1 that searches and serves the subtitle files of a local folder
// in their formats, and the settings that point the subtitle clients at it.
package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SubtitleSitesStandIn {
    private static HttpServer server;
    private static File dir;
    private static final Map<String, Integer> downloads = new HashMap<>();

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

    /** The folder's language folders' files (LANGUAGE/NAME) whose names hold every word of the query, in that language unless "all"/none. */
    private static String[] find(String query, String language) {
        StringBuilder found = new StringBuilder();
        for (File lang : dir.listFiles(File::isDirectory)) {
            if (language != null && !language.equals("all") && !new Locale(language).getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(lang.getName())) continue;
            for (File file : lang.listFiles(File::isFile)) {
                if (Arrays.asList(file.getName().toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")).containsAll(Arrays.asList(query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")))) {
                    found.append(lang.getName()).append('/').append(file.getName()).append('\n');
                }
            }
        }
        return found.length() == 0 ? new String[0] : found.toString().split("\n");
    }

    private static String release(String path) {
        String name = path.substring(path.indexOf('/') + 1);
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /**
     * Starts once on a free port and sets "subtitles.opensubtitles.url" and "subtitles.subscene.url"
     * (SubtitleUrls) to it. It serves the folder named by "subtitles.dir" (default "subtitle-sites" in
     * java.io.tmpdir), one folder per language (English/Movie.2020.WEB.srt). OpenSubtitles' search
     * (/search/query-WORDS/sublanguageid-CODE) gives the JSON list of the files named with all the words
     * and its download links the gzipped file; Subscene's search page (/subtitles/release?q=WORDS) lists
     * them in its result table, a result's page links the zip holding the file. Any other address of a
     * file in the folder gives the file itself (a subtitle linked from a web page).
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            dir = new File(System.getProperty("subtitles.dir", new File(System.getProperty("java.io.tmpdir"), "subtitle-sites").getPath()));
            dir.mkdirs();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            final String base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                byte[] body = null;
                if (path.startsWith("/search/")) {
                    String query = "", language = null;
                    for (String segment : path.substring(8).split("/")) {
                        if (segment.startsWith("query-")) query = segment.substring(6);
                        if (segment.startsWith("sublanguageid-")) language = segment.substring(14);
                    }
                    StringBuilder json = new StringBuilder("[");
                    for (String file : find(query, language)) {
                        json.append(json.length() > 1 ? "," : "").append("{\"SubFileName\":\"").append(file.substring(file.indexOf('/') + 1))
                                .append("\",\"MovieReleaseName\":\"").append(release(file)).append("\",\"LanguageName\":\"").append(file, 0, file.indexOf('/'))
                                .append("\",\"SubFormat\":\"").append(file.substring(file.lastIndexOf('.') + 1)).append("\",\"SubDownloadsCnt\":").append(downloads.getOrDefault(file, 0))
                                .append(",\"SubSize\":").append(new File(dir, file).length()).append(",\"SubDownloadLink\":\"").append(base).append("/download/").append(file).append(".gz\"}");
                    }
                    body = json.append("]").toString().getBytes("UTF-8");
                } else if (path.equals("/subtitles/release")) {
                    String q = ex.getRequestURI().getRawQuery().replaceAll(".*\\bq=([^&]*).*", "$1");
                    StringBuilder rows = new StringBuilder();
                    for (String file : find(URLDecoder.decode(q, "UTF-8"), null)) {
                        rows.append("<tr><td class=\"a1\"><a href=\"/subtitles/").append(file.replace(" ", "%20")).append("\"><span class=\"l\">").append(file, 0, file.indexOf('/'))
                                .append("</span><span>").append(release(file)).append("</span></a></td><td class=\"a3\">1</td></tr>");
                    }
                    body = ("<html><body><div id=\"content\"><div class=\"subtitles\"><div class=\"box\"><div class=\"content\"><table><tbody>"
                            + rows + "</tbody></table></div></div></div></div></body></html>").getBytes("UTF-8");
                } else if (path.startsWith("/subtitles/") && new File(dir, path.substring(11)).isFile()) {
                    body = ("<html><body><div class=\"download\"><a href=\"/download/" + path.substring(11).replace(" ", "%20") + ".zip\">Download</a></div></body></html>").getBytes("UTF-8");
                } else if (path.startsWith("/download/") && new File(dir, path.substring(10, path.lastIndexOf('.'))).isFile()) {
                    String file = path.substring(10, path.lastIndexOf('.'));
                    byte[] content = Files.readAllBytes(new File(dir, file).toPath());
                    downloads.merge(file, 1, Integer::sum);
                    if (path.endsWith(".zip")) {
                        body = zip(file.substring(file.indexOf('/') + 1), content);
                    } else {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                            gzip.write(content);
                        }
                        body = bytes.toByteArray();
                    }
                } else if (new File(dir, path).isFile()) {
                    body = Files.readAllBytes(new File(dir, path).toPath());
                }
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) ex.getResponseBody().write(body);
                ex.close();
            });
            server.start();
            System.setProperty("subtitles.opensubtitles.url", base);
            System.setProperty("subtitles.subscene.url", base);
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}

/*
 * Downloads a subtitle's URL with OkHttp, sending the client's headers that have values, and
 * writes the whole body into the given folder under the name fileName picks. When the leading
 * bytes mark the body as gzip, zip or rar, the saved name gets that extension and
 * ArchiveSubtitleExtractor looks in the saved file for the subtitle to return; otherwise the saved
 * file itself is returned. I/O failures come out as DownloadException.
 */
package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a subtitle into a folder. A gzip, zip or rar download is saved under its archive
 * extension and unpacked, and the first subtitle file in it is given.
 */
final class SubtitleDownloader {
    /**
     * Reads the value after filename= or filename*=, quoted or not, up to a quote or semicolon:
     * `attachment; filename="Movie.en.srt"` gives Movie.en.srt.
     */
    private static final Pattern DISPOSITION_NAME = Pattern.compile("filename\\*?=\"?([^\";]+)\"?");

    private SubtitleDownloader() {
    }

    /**
     * The body is read fully into memory first; a non-2xx status throws before any file is
     * written.
     */
    static File download(SubtitleClient client, SubtitleDownloadInfo info, File folder) throws DownloadException {
        Request.Builder request = new Request.Builder().url(info.getDownloadUrl());
        for (Map.Entry<String, String> header : SubtitleApi.withoutNullValues(client.getHeaders()).entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new DownloadException("HTTP " + response.code() + " for " + info.getDownloadUrl());
            }
            byte[] content = response.body().bytes();
            String name = fileName(info, response.header("Content-Disposition"));
            String archiveExtension = archiveExtension(content);
            // Compared in lower case, so "Sub.GZ" is kept as it is while "sub" with gzip bytes
            // becomes "sub.gz".
            if (archiveExtension != null && !name.toLowerCase().endsWith(archiveExtension)) {
                name += archiveExtension;
            }
            File file = new File(folder, name);
            // Closed in finally so the handle is released even when write fails; a file of the
            // same name is overwritten.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(content);
            } finally {
                out.close();
            }
            if (archiveExtension == null) {
                return file;
            }
            File subtitle = ArchiveSubtitleExtractor.findSubtitle(file, info);
            if (subtitle == null) {
                throw new NoSubtitleFileException();
            }
            return subtitle;
        } catch (IOException e) {
            throw new DownloadException(e);
        }
    }

    /**
     * The info's file name, else the one the response names, else the last segment of the URL;
     * only the last path element of it is used.
     */
    private static String fileName(SubtitleDownloadInfo info, String contentDisposition) {
        String name = null;
        if (info.hasFileName()) {
            name = info.getFileName();
        } else if (contentDisposition != null) {
            Matcher matcher = DISPOSITION_NAME.matcher(contentDisposition);
            if (matcher.find()) {
                name = matcher.group(1);
            }
        }
        if (name == null) {
            name = Uri.parse(info.getDownloadUrl()).getLastPathSegment();
        }
        // getName keeps only the last path element, so "../x.srt" or "a/b.srt" cannot leave the
        // folder; a null name becomes "".
        name = name == null ? "" : new File(name.trim()).getName();
        // "" gives "subtitle" and ".srt" gives "subtitle.srt", so the file never gets a hidden or
        // empty name.
        return name.isEmpty() || name.startsWith(".") ? "subtitle" + name : name;
    }

    /**
     * ".gz", ".zip" or ".rar" by the content's leading bytes, else null.
     */
    private static String archiveExtension(byte[] content) {
        // Java bytes are signed, so 0x8B arrives as -117 and is masked before comparing; each
        // length check keeps short or empty content from indexing past its end.
        if (content.length >= 2 && (content[0] & 0xFF) == 0x1F && (content[1] & 0xFF) == 0x8B) {
            return ".gz";
        }
        if (content.length >= 4 && content[0] == 'P' && content[1] == 'K' && content[2] == 3 && content[3] == 4) {
            return ".zip";
        }
        if (content.length >= 4 && content[0] == 'R' && content[1] == 'a' && content[2] == 'r' && content[3] == '!') {
            return ".rar";
        }
        return null;
    }
}

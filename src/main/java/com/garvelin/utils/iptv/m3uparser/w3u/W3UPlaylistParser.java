/*
 * Reads a W3U playlist file as JSON with Gson into a W3UPlaylist, then converts it with
 * PlaylistBuilder. JSON syntax errors become PlaylistSyntaxException and Gson I/O errors are
 * wrapped in WrappedException, while @SneakyThrows lets checked exceptions from opening the file
 * propagate undeclared. Try-with-resources closes the reader on every path.
 */
package com.garvelin.utils.iptv.m3uparser.w3u;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;

import lombok.SneakyThrows;
import unnamed.ParserFormat;
import unnamed.Playlist;
import unnamed.PlaylistSyntaxException;
import unnamed.SubtitleParser;
import unnamed.WrappedException;

public class W3UPlaylistParser implements SubtitleParser {

    @Override
    @SneakyThrows
    public Playlist parseSubtitles(File inputFile, Charset charset, String playlistName) {
        W3UPlaylist wrapper;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(inputFile), charset)) {
            Gson gson = new Gson();
            // Gson returns null for empty input, which buildPlaylist turns into an empty playlist.
            wrapper = gson.fromJson(reader, W3UPlaylist.class);
            return new PlaylistBuilder(playlistName).buildPlaylist(wrapper);
        } catch (JsonSyntaxException e) {
            throw new PlaylistSyntaxException(e);
        } catch (JsonIOException e) {
            throw new WrappedException(e);
        }
    }

    @Override
    public ParserFormat getResult() {
        return new ParserFormat(Arrays.asList("{"), true);
    }
}

package com.gardelia.video.castitall.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Android's media store (the host registers it under the authority "media"): the videos, images and
 * audio files of a folder on this machine, the system property phone.media.dir (default
 * phone-media in the temp folder), its subfolders too. Each query lists the folder's files of the
 * asked kind (video, images, audio, by the MIME type of their extension) in a table that answers
 * the app's query with real SQL: _id, _data (the path), _display_name, _size, date_modified
 * (seconds), mime_type; duration, resolution and album_id stay empty, as no file is decoded.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** The folder whose files the phone's media store lists. */
    public static File folder() {
        return new File(System.getProperty("phone.media.dir", new File(System.getProperty("java.io.tmpdir"), "phone-media").getPath()));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String kind : new String[]{"video", "images", "audio"}) {
            db.execSQL("create table " + kind + "(_id integer primary key, _data text, _display_name text, _size integer, date_modified integer, mime_type text, duration integer default 0, resolution text, album_id integer default 0)");
        }
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
        String kind = uri.getPathSegments().get(1);
        String type = kind.equals("images") ? "image/" : kind + "/";
        db.delete(kind, null, null);
        List<Path> files;
        try (Stream<Path> all = Files.walk(folder().toPath())) {
            files = all.filter(Files::isRegularFile).collect(Collectors.toList());
        } catch (IOException e) {
            files = List.of(); // no folder: no media
        }
        for (Path p : files) {
            File f = p.toFile();
            String mime = URLConnection.getFileNameMap().getContentTypeFor(f.getName());
            if (mime == null || !mime.startsWith(type)) continue;
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            v.put("_display_name", f.getName());
            v.put("_size", f.length());
            v.put("date_modified", f.lastModified() / 1000);
            v.put("mime_type", mime);
            db.insert(kind, null, v);
        }
        Cursor c = db.query(kind, columns, where, args, null, null, order);
        c.getCount(); // read now: the app's lists query at once from several threads, and the next query refills the table
        return c;
    }

    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String where, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
}

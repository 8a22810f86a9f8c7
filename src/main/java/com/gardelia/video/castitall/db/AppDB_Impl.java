package com.gardelia.video.castitall.db;

import androidx.room.l;
import androidx.room.o;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import unnamed.n8;
import unnamed.p8;
import unnamed.r8;
import unnamed.s8;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDB_Impl extends AppDB {
  private volatile PlaylistDao _playlistDao;

  @Override
  protected s8 a(androidx.room.c config) {
    // The hash literal passed to this constructor repeats the one written into room_master_table
    // below, so change both together.
    final o _openCallback = new o(config, new o.a(1) {
      @Override
      public void a(r8 _db) {
        // Playlist must exist before PlaylistItem, because PlaylistItem's foreign key references
        // Playlist(id). Deleting a playlist cascades to its items only while foreign keys are
        // enabled.
        _db.f("CREATE TABLE IF NOT EXISTS `Playlist` (`title` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `autoRemovePlayed` INTEGER NOT NULL, `added` INTEGER NOT NULL, `updated` INTEGER NOT NULL)");
        _db.f("CREATE TABLE IF NOT EXISTS `PlaylistItem` (`playlistID` INTEGER NOT NULL, `title` TEXT NOT NULL, `position` INTEGER NOT NULL, `videoAddress` TEXT NOT NULL, `mimeType` TEXT, `secureURI` INTEGER NOT NULL, `poster` TEXT, `userAgent` TEXT, `referrer` TEXT, `originHeader` TEXT, `pageTitle` TEXT, `webPageAddress` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `added` INTEGER NOT NULL, `updated` INTEGER NOT NULL, FOREIGN KEY(`playlistID`) REFERENCES `Playlist`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.f("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The same literal appears as the first hash argument at the end of this constructor, so
        // keep the two identical.
        _db.f("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd8e9ce98bc683d61f2e06811fa768855')");
      }

      @Override
      public void b(r8 _db) {
        // Drops both tables, which loses every playlist and item.
        _db.f("DROP TABLE IF EXISTS `Playlist`");
        _db.f("DROP TABLE IF EXISTS `PlaylistItem`");
      }

      @Override
      protected void c(r8 _db) {
        // A null callback list is skipped; otherwise callbacks run in list order.
        if (AppDB_Impl.this.h != null) {
          for (int _i = 0, _size = AppDB_Impl.this.h.size(); _i < _size; _i++) {
            ((l.b) AppDB_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(r8 _db) {
        AppDB_Impl.this.a = _db;
        _db.f("PRAGMA foreign_keys = ON");
        AppDB_Impl.this.a(_db);
        if (AppDB_Impl.this.h != null) {
          for (int _i = 0, _size = AppDB_Impl.this.h.size(); _i < _size; _i++) {
            ((l.b) AppDB_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void f(r8 _db) {
        n8.a(_db);
      }

      @Override
      public void e(r8 _db) {
      }

      @Override
      protected void g(r8 _db) {
        // Each map entry must mirror a column in the CREATE TABLE above: name, type and NOT NULL
        // flag. Only id carries 1 as the last argument, matching its PRIMARY KEY.
        final HashMap<String, p8.a> _columnsPlaylist = new HashMap<String, p8.a>(5);
        _columnsPlaylist.put("title", new p8.a("title", "TEXT", true, 0));
        _columnsPlaylist.put("id", new p8.a("id", "INTEGER", true, 1));
        _columnsPlaylist.put("autoRemovePlayed", new p8.a("autoRemovePlayed", "INTEGER", true, 0));
        _columnsPlaylist.put("added", new p8.a("added", "INTEGER", true, 0));
        _columnsPlaylist.put("updated", new p8.a("updated", "INTEGER", true, 0));
        final HashSet<p8.b> _foreignKeysPlaylist = new HashSet<p8.b>(0);
        final HashSet<p8.d> _indicesPlaylist = new HashSet<p8.d>(0);
        final p8 _infoPlaylist = new p8("Playlist", _columnsPlaylist, _foreignKeysPlaylist, _indicesPlaylist);
        final p8 _existingPlaylist = p8.a(_db, "Playlist");
        // Any difference between the expected and found table aborts the open with an
        // IllegalStateException that prints both.
        if (!_infoPlaylist.equals(_existingPlaylist)) {
          throw new IllegalStateException("Migration didn't properly handle Playlist(com.gardelia.video.castitall.queue.Playlist).\n"
                  + " Expected:\n" + _infoPlaylist + "\n"
                  + " Found:\n" + _existingPlaylist);
        }
        final HashMap<String, p8.a> _columnsPlaylistItem = new HashMap<String, p8.a>(15);
        _columnsPlaylistItem.put("playlistID", new p8.a("playlistID", "INTEGER", true, 0));
        _columnsPlaylistItem.put("title", new p8.a("title", "TEXT", true, 0));
        _columnsPlaylistItem.put("position", new p8.a("position", "INTEGER", true, 0));
        _columnsPlaylistItem.put("videoAddress", new p8.a("videoAddress", "TEXT", true, 0));
        _columnsPlaylistItem.put("mimeType", new p8.a("mimeType", "TEXT", false, 0));
        _columnsPlaylistItem.put("secureURI", new p8.a("secureURI", "INTEGER", true, 0));
        _columnsPlaylistItem.put("poster", new p8.a("poster", "TEXT", false, 0));
        _columnsPlaylistItem.put("userAgent", new p8.a("userAgent", "TEXT", false, 0));
        _columnsPlaylistItem.put("referrer", new p8.a("referrer", "TEXT", false, 0));
        _columnsPlaylistItem.put("originHeader", new p8.a("originHeader", "TEXT", false, 0));
        _columnsPlaylistItem.put("pageTitle", new p8.a("pageTitle", "TEXT", false, 0));
        _columnsPlaylistItem.put("webPageAddress", new p8.a("webPageAddress", "TEXT", false, 0));
        _columnsPlaylistItem.put("id", new p8.a("id", "INTEGER", true, 1));
        _columnsPlaylistItem.put("added", new p8.a("added", "INTEGER", true, 0));
        _columnsPlaylistItem.put("updated", new p8.a("updated", "INTEGER", true, 0));
        final HashSet<p8.b> _foreignKeysPlaylistItem = new HashSet<p8.b>(1);
        // Mirrors the PlaylistItem foreign key: playlistID references Playlist.id with ON DELETE
        // CASCADE and ON UPDATE NO ACTION.
        _foreignKeysPlaylistItem.add(new p8.b("Playlist", "CASCADE", "NO ACTION", Arrays.asList("playlistID"), Arrays.asList("id")));
        final HashSet<p8.d> _indicesPlaylistItem = new HashSet<p8.d>(0);
        final p8 _infoPlaylistItem = new p8("PlaylistItem", _columnsPlaylistItem, _foreignKeysPlaylistItem, _indicesPlaylistItem);
        final p8 _existingPlaylistItem = p8.a(_db, "PlaylistItem");
        if (!_infoPlaylistItem.equals(_existingPlaylistItem)) {
          throw new IllegalStateException("Migration didn't properly handle PlaylistItem(com.gardelia.video.castitall.queue.PlaylistItem).\n"
                  + " Expected:\n" + _infoPlaylistItem + "\n"
                  + " Found:\n" + _existingPlaylistItem);
        }
      }
    }, "d8e9ce98bc683d61f2e06811fa768855", "59fb5970831b76b547f33eec369c008a");
    final s8.b.a _sqliteConfigBuilder = s8.b.a(config.b);
    _sqliteConfigBuilder.a(config.c);
    _sqliteConfigBuilder.a(_openCallback);
    final s8.b _sqliteConfig = _sqliteConfigBuilder.a();
    final s8 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.i d() {
    // There are no shadow tables or views, only the two tables listed in the return, which must
    // match those created above.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.i(this, _shadowTablesMap, _viewTables, "Playlist","PlaylistItem");
  }

  @Override
  public PlaylistDao getPlaylistDao() {
    // Double-checked lazy creation. The field is volatile so a thread that skips the lock still
    // sees a fully built DAO; the second null check stops two threads from each creating one.
    if (_playlistDao != null) {
      return _playlistDao;
    } else {
      synchronized(this) {
        if(_playlistDao == null) {
          _playlistDao = new PlaylistDaoImpl(this);
        }
        return _playlistDao;
      }
    }
  }
}

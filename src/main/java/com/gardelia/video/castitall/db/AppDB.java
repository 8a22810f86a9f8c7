/*
 * Declares the Room database type, whose single DAO accessor hands out the PlaylistDao; AppDB_Impl
 * supplies the schema and the lazily created DAO.
 */
package com.gardelia.video.castitall.db;

import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AppDB extends RoomDatabase {
    static {
        new AppDB.Companion(null);
    }

    public abstract PlaylistDao getPlaylistDao();

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}

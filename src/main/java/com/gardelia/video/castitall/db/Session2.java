/*
 * Represents a session identified by a numeric id, with a title and a URL, and keeps process-wide
 * static slots for a current session and a default session. Equality and hashing use only the id.
 */
package com.gardelia.video.castitall.db;

import java.util.ArrayList;

public class Session2 {

    private long id = -1;
    private String url = null;
    private static Session2 instance;
    private static Session2 defaultInstance;

    private String title= null;

    /**
     * Replaces the shared current session. getInstance returns null until this has been called.
     */
    public static void setInstance(Session2 session) {
        instance = session;
    }

    public static Session2 getDefaultInstance() {
        return defaultInstance;
    }

    public static Session2 getInstance() {
        return instance;
    }

    public Session2(long id, String title, String url, boolean primary) {
        new ArrayList<>();
        this.title=null;
        this.id=id;
        this.url=url;
        this.title=title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Session2.class != o.getClass()) return false;

        Session2 session = (Session2) o;

        return getId() == session.getId();
    }

    /**
     * Built from the id alone to stay consistent with equals, so sessions with equal ids share a
     * hash bucket regardless of title or URL.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(getId()).hashCode();
    }

}

/*
 * Pairs a numeric id with two strings, which getName and getValue expose.
 */
package com.gardelia.video.castitall.db;

public class NamedId {

    private final long id;

    private final String value;

    private final String name;



    public NamedId(long id, String name, String value) {
        this.id = id;
        this.value = name;
        this.name = value;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone. Two instances with the same id are equal and hash alike even
        // if their strings differ, so sets and maps keep only one of them.
        if (this == o) return true;

        if (o == null || NamedId.class != o.getClass()) return false;

        NamedId namedId = (NamedId) o;

        return id == namedId.id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }
}

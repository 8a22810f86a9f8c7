/*
 * Immutable record of one DiscoveredService row: the constructor sets every field and only getters
 * read them. DiscoveredServiceDaoImpl uses the getters to bind insert parameters and the
 * constructor to rebuild rows from cursors.
 */
package com.garvelin.connectsdk.db;

public class DiscoveredService {
    private String uuid;
    private String serviceFilter;
    private String ipAddress;
    private int port;
    private String location;
    /**
     * Stored as INTEGER NOT NULL; getAll sorts on updated, newest first.
     */
    private long added;
    private long updated;
    /**
     * An int rather than a boolean, matching the INTEGER NOT NULL column, which is 0 for rows that
     * existed before the migration added it.
     */
    private int addedManually;

    /**
     * Parameter order follows the column order used by the DAO. Swapping two String arguments
     * still compiles but stores the values in the wrong columns.
     */
    public DiscoveredService(String uuid, String serviceFilter, String ipAddress, int port, String location, long added, long updated, int addedManually) {
        this.uuid = uuid;
        this.serviceFilter = serviceFilter;
        this.ipAddress = ipAddress;
        this.port = port;
        this.location = location;
        this.added = added;
        this.updated = updated;
        this.addedManually = addedManually;
    }

    public long getAdded() {
        return added;
    }

    public int getAddedManually() {
        return addedManually;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getLocation() {
        return location;
    }

    public int getPort() {
        return port;
    }

    public String getServiceFilter() {
        return serviceFilter;
    }

    public long getUpdated() {
        return updated;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Prints every field for logging; null strings appear as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "DiscoveredService{" +
                "uuid='" + uuid + '\'' +
                ", serviceFilter='" + serviceFilter + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", port=" + port +
                ", location='" + location + '\'' +
                ", added=" + added +
                ", updated=" + updated +
                ", addedManually=" + addedManually +
                '}';
    }
}

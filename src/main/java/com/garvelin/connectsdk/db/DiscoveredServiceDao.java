/*
 * Data access for stored discovered services: batch insert, delete, lookup by uuid, and a list of
 * all rows.
 */
package com.garvelin.connectsdk.db;

import java.util.List;

public interface DiscoveredServiceDao {
    void insertAll(DiscoveredService... discoveredServices);

    void delete(DiscoveredService discoveredService);

    /**
     * Returns null when no row has the given uuid.
     */
    DiscoveredService getByUuid(String uuid);

    List<DiscoveredService> getAll();

}

/* Stand-in for the treasury base library: whether an entity was read from the database. */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

public final class TmcDataServiceHelper {
    private TmcDataServiceHelper() {
    }

    public static boolean isFromDatabase(DynamicObject entity) {
        return entity.isFromDatabase();
    }
}

/* Stand-in for the platform: loads one stored entity in full from the stand-in database. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DB;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return DB.loadSingle(entity, pk);
    }
}

// Stands in for the platform's save service: puts records into the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    public static void save(DynamicObject... objects) {
        for (DynamicObject object : objects) {
            BusinessDataServiceHelper.records(object.getDataEntityType().getName())
                    .put(String.valueOf(object.getPkValue()), object);
        }
    }
}

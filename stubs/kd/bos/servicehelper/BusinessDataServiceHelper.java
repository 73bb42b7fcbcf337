// Stands in for the platform's data service: records held in memory per entity, keyed by pk text.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<String, DynamicObject>> STORE = new LinkedHashMap<>();

    static Map<String, DynamicObject> records(String entity) {
        return STORE.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /**
     * A pk given as 100L or "100" finds the same record; null when absent.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return records(entity).get(String.valueOf(pk));
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
    }
}

// Stands in for the platform's metadata service: an entity type per number, made on first use.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        return TYPES.computeIfAbsent(number, MainEntityType::new);
    }
}

// Stands in for the platform's DynamicObject: one entity record, its field values held in a map.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

public class DynamicObject {
    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    /**
     * Reading "X_id" where field X holds a record gives that record's pk.
     */
    public Object get(String name) {
        Object value = values.get(name);
        if (value == null && name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).getPkValue();
            }
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        return (ILocaleString) get(name);
    }

    /**
     * An absent row collection is created empty, so callers can add rows to it.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    public Object getPkValue() {
        return get("id");
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}

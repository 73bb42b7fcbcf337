// Stands in for the platform's query service: filters stored records and returns the selected fields.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * Each stored record matching every filter, with just the selected fields; a field holding a
     * record gives its pk.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject record : BusinessDataServiceHelper.records(entity).values()) {
            boolean match = true;
            for (QFilter filter : filters) {
                match &= filter.matches(record);
            }
            if (match) {
                DynamicObject row = new DynamicObject(record.getDataEntityType());
                for (String field : fields.split(",")) {
                    Object value = record.get(field.trim());
                    row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}

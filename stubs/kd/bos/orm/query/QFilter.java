// Stands in for the platform's QFilter: "=" conditions joined by and, tested on in-memory records.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    /**
     * Only "=" is supported: the property's value, or its pk for a record, equals the value.
     */
    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        ands.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean matches(DynamicObject record) {
        Object actual = record.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        return String.valueOf(actual).equals(String.valueOf(value)) && ands.stream().allMatch(f -> f.matches(record));
    }
}

// Stands in for the platform's BasedataProp: a field that refers to a record of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private final String baseEntityId;
    private final LocaleString displayName;

    public BasedataProp(String name, String baseEntityId, String displayName) {
        super(name);
        this.baseEntityId = baseEntityId;
        this.displayName = new LocaleString(displayName);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}

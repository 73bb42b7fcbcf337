// Stands in for the platform's MainEntityType: an entity's name and declared fields.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /**
     * The declared field of that name, or null.
     */
    public DynamicProperty getProperty(String name) {
        for (IDataEntityProperty property : properties) {
            if (property.getName().equals(name)) {
                return (DynamicProperty) property;
            }
        }
        return null;
    }
}

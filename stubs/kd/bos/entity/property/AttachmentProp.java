// Stands in for the platform's attachment field: its rows hold files under "fbasedataid".
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AttachmentProp extends DynamicProperty {

    public AttachmentProp(String name) {
        super(name);
    }
}

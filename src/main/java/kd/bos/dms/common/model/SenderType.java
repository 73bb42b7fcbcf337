/*
 * How the sender was chosen: by type (such as "senderfield") and the user it gave.
 */
package kd.bos.dms.common.model;

import kd.bos.dataentity.entity.DynamicObject;

public class SenderType {
    private String type;
    private DynamicObject user;

    public SenderType setType(String type) {
        this.type = type;
        return this;
    }

    public DynamicObject getUser() {
        return user;
    }

    public void setUser(DynamicObject user) {
        this.user = user;
    }
}

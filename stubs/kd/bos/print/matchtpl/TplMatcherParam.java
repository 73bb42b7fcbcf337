// Stands in for the platform's template match request.
package kd.bos.print.matchtpl;

import java.util.List;

/**
 * Template matching in this stub reads only entityId.
 */
public class TplMatcherParam {
    private String entityId;
    private List<Object> pkIds;
    private ViewType viewType;
    private String appId;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}

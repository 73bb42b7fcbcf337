// Stands in for the platform's form configuration: entity, app and attachment panel keys.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel keys start empty and are returned as the live list.
 */
public class FormConfig {
    private final String entityTypeId;
    private String bizAppNumber;
    private final List<String> attachmentPanels = new ArrayList<>();

    public FormConfig(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }

    public void setBizAppNumber(String bizAppNumber) {
        this.bizAppNumber = bizAppNumber;
    }

    public List<String> getAttachmentPanels() {
        return attachmentPanels;
    }
}

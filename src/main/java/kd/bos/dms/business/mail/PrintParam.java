/*
 * What to print: the bills, their form and app, and the print template.
 */
package kd.bos.dms.business.mail;

import java.util.List;

/**
 * MailHelper renders each id in pkIds with template tplId and names each file
 * entityNumber_pkId.fileType, so these must be set first; a null pkIds makes its loop throw.
 */
public class PrintParam {
    private List<Object> pkIds;
    private String appNumber;
    private String entityNumber;
    /**
     * Passed to the print renderer as the template id.
     */
    private String tplId;

    public List<Object> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<Object> pkIds) {
        this.pkIds = pkIds;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }
}

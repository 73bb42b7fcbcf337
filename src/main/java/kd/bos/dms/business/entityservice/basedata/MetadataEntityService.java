/*
 * Reads a form's attachment places from the platform's metadata: the keys of its attachment
 * panels and the names of its attachment fields.
 */
package kd.bos.dms.business.entityservice.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.servicehelper.MetadataServiceHelper;

public class MetadataEntityService {

    public List<String> getAttachmentPanels(String formNumber) {
        return FormMetadataCache.getFormConfig(formNumber).getAttachmentPanels();
    }

    public List<String> getAttachmentFiles(String formNumber) {
        String entityNum = FormMetadataCache.getFormConfig(formNumber).getEntityTypeId();
        List<String> files = new ArrayList<>();
        for (IDataEntityProperty property : MetadataServiceHelper.getDataEntityType(entityNum).getProperties()) {
            if (property instanceof AttachmentProp) {
                files.add(property.getName());
            }
        }
        return files;
    }
}

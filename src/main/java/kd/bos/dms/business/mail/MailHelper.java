/*
 * Renders the bills of a PrintParam with its template through the print service and returns the
 * files as one MessageAttachment, each named after its form and bill with the file type's
 * extension.
 */
package kd.bos.dms.business.mail;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.PrintRenderer;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageAttachment;

public class MailHelper {

    public static MessageAttachment getMessageAttachment(PrintParam printParam, String fileType) {
        MessageAttachment attachment = new MessageAttachment(new ArrayList<>(), new ArrayList<>());
        for (Object pkId : printParam.getPkIds()) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingleFromCache(pkId, printParam.getEntityNumber());
            attachment.getAttachmentNames().add(printParam.getEntityNumber() + "_" + pkId + "." + fileType);
            attachment.getAttachments().add(PrintRenderer.render(bill, printParam.getTplId(), fileType));
        }
        return attachment;
    }
}

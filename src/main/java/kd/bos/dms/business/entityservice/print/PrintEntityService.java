/*
 * Builds print-file attachments for one bill. getPrintAttach fills a PrintParam with the bill id,
 * form number, app number and template id. If no template id is given, it uses the first template
 * that getDefaultPrintTplId matches. It then renders pdf and/or xls through MailHelper and merges
 * the results into one MessageAttachment. Every default lookup reconfigures the same
 * TplMatcherUtil field, so calls on one instance share that matcher.
 */
package kd.bos.dms.business.entityservice.print;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dms.business.mail.MailHelper;
import kd.bos.dms.business.mail.PrintParam;
import kd.bos.form.FormMetadataCache;
import kd.bos.print.PrintJob;
import kd.bos.print.matchtpl.TplMatcherParam;
import kd.bos.print.matchtpl.TplMatcherResult;
import kd.bos.print.matchtpl.TplMatcherUtil;
import kd.bos.print.matchtpl.ViewType;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.engine.msg.info.MessageAttachment;

public class PrintEntityService {
    /**
     * One matcher per service instance, built with null and given a fresh TplMatcherParam on each
     * lookup.
     */
    TplMatcherUtil tplMatcherUtil = new TplMatcherUtil(null);

    /**
     * 生成打印文件,并拼成附件返回
     *
     * @param formNumber 表单编码
     * @param billId 单据ID
     * @param fileType 附件类型
     * @param printTplId 打印模板ID
     * @return MessageAttachment 消息打印附件
     */
    public MessageAttachment getPrintAttach(String formNumber, Object billId, String fileType, String printTplId) {
        PrintParam printParam = new PrintParam();
        printParam.setPkIds(Collections.singletonList(billId));
        String appNumber = FormMetadataCache.getFormConfig(formNumber).getBizAppNumber();
        printParam.setAppNumber(appNumber);
        printParam.setEntityNumber(formNumber);
        // A null or empty template id triggers the default lookup; if nothing matches, null is
        // returned and no file is rendered.
        if (StringUtils.isEmpty(printTplId)) {
            printTplId = this.getDefaultPrintTplId(formNumber, billId);
            if (StringUtils.isEmpty(printTplId)) {
                return null;
            }
        }
        printParam.setTplId(printTplId);

        MessageAttachment messageAttachment = null;
        // fileType is matched by substring: "pdf,xls" yields both formats, while "docx" or null
        // yields neither and returns null.
        if (fileType != null && fileType.contains("pdf")) {
            messageAttachment = MailHelper.getMessageAttachment(printParam, "pdf");
        }
        if (fileType != null && fileType.contains("xls")) {
            MessageAttachment xlsAttach = MailHelper.getMessageAttachment(printParam, "xls");
            if (messageAttachment == null) {
                messageAttachment = xlsAttach;
            } else {
                // The xls files and names are appended to the pdf attachment's lists, so the
                // result holds the pdf first, then the xls.
                messageAttachment.getAttachments().addAll(xlsAttach.getAttachments());
                messageAttachment.getAttachmentNames().addAll(xlsAttach.getAttachmentNames());
            }
        }

        return messageAttachment;
    }

    /**
     * 获取默认的打印模板ID
     */
    public String getDefaultPrintTplId(String formNumber, Object billId) {
        TplMatcherParam tplMatcherParam = new TplMatcherParam();
        tplMatcherParam.setEntityId(formNumber);
        tplMatcherParam.setPkIds(Collections.singletonList(billId));
        tplMatcherParam.setViewType(ViewType.LIST);
        String appNumber = FormMetadataCache.getFormConfig(formNumber).getBizAppNumber();
        tplMatcherParam.setAppId(appNumber);
        // The param is set and the matcher reset before every run, because the same matcher object
        // is reused across calls.
        tplMatcherUtil.setParam(tplMatcherParam);
        tplMatcherUtil.reset();
        TplMatcherResult result = tplMatcherUtil.runTplMatcher();
        List<PrintJob> printJobs = result.getMatchPrintJob();
        if (CollectionUtils.isNotEmpty(printJobs)) {
            // Only the first matched print job's template id is used; if there are no matches,
            // null is returned.
            return (String) printJobs.get(0).getTemplateId();
        }

        return null;
    }
}

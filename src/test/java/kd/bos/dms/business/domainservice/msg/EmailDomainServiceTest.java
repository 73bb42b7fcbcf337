/*
 * Checks EmailDomainService against sales order 9001, which SendBillEmailExample.storeSalesOrder
 * stores once before the tests run. The tests share that stored data and the message centre
 * outbox; each send check reads the newest outbox entry. Some tests add records of their own
 * (templates 3002 and 3009, channel 4002, bill 9002) or add a panel to the form's attachment
 * panels, which that test clears again. The checks cover template choice, placeholder filling,
 * grouping of recipients into TO, CC and BCC, choice of channel and sender, collection of
 * attachments, and the validation messages returned instead of sending.
 */
package kd.bos.dms.business.domainservice.msg;

import static kd.bos.dms.example.SendBillEmailExample.FORM;
import static kd.bos.dms.example.SendBillEmailExample.addRow;
import static kd.bos.dms.example.SendBillEmailExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dms.common.model.Recipient;
import kd.bos.dms.common.model.SendEmailInfo;
import kd.bos.dms.example.SendBillEmailExample;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.message.utils.MessageUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageAttachment;
import kd.bos.workflow.engine.msg.info.MessageInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EmailDomainServiceTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own service, but the stored
     * records and the outbox are shared.
     */
    private final EmailDomainService service = new EmailDomainService();

    @BeforeAll
    static void storeSalesOrder() throws Exception {
        SendBillEmailExample.storeSalesOrder();
    }

    private static MessageInfo lastSent() {
        List<MessageInfo> outbox = MessageCenterServiceHelper.getOutbox();
        return outbox.get(outbox.size() - 1);
    }

    private static Recipient recipient(String model, String email) {
        Recipient recipient = new Recipient();
        recipient.setModel(model);
        recipient.setEmail(email);
        return recipient;
    }

    /** Caller text for bill 9001, sent from a@example.com to b@example.com. */
    private static SendEmailInfo info(String title, String content) {
        SendEmailInfo info = new SendEmailInfo();
        info.setForm(FORM);
        info.setBillId(9001L);
        info.setLang("zh_CN");
        info.setTitle(title);
        info.setContent(content);
        info.setSenderEmail("a@example.com");
        info.setRecipients(Collections.singletonList(recipient("TO", "b@example.com")));
        return info;
    }

    @Test
    void sendEmailUsesSavedTemplateElseDefaultElseFails() {
        assertTrue(service.sendEmail(FORM, 9001L).isSuccess());
        // dms_no_tpl has neither a saved template nor a default one, so the send fails with
        // 未设置默认模板。
        assertEquals("未设置默认模板。", service.sendEmail("dms_no_tpl", 1L).getMessage());
        // User 1001 has no saved template for dms_default_tpl, so the one marked isdefault, 3009,
        // is returned.
        save("msg_template_email", 3009L, "msgentity", "dms_default_tpl", "isdefault", true);
        assertEquals(3009L, service.getDefaultTplId("dms_default_tpl", 1001L));
    }

    @Test
    void sendEmailWithTemplateFillsTextAndGroupsRecipients() {
        assertTrue(service.sendEmail(FORM, 9001L, 3001L).isSuccess());
        MessageInfo sent = lastSent();
        assertEquals("订单SO-0001已发货", sent.getMessageTitle().getLocaleValue());
        assertEquals("尊敬的华南贸易有限公司：您的订单SO-0001（金额1200.00元）已发货。", sent.getMessageContent().getLocaleValue());
        // TO keeps row order: first the customize row's address, then the customer's default
        // contact; the second contact is left out by range default.
        assertEquals(Arrays.asList("finance@example.com", "lisi@example.com"), sent.getParams().get("email"));
        // CC comes from the operator row through operator 2101's user 1002; BCC comes from the
        // creator, user 1001.
        assertEquals(Collections.singletonList("zhaoliu@example.com"), sent.getParams().get("emailCR"));
        assertEquals(Collections.singletonList("zhangsan@example.com"), sent.getParams().get("emailSR"));
        // pdf in the filetype gives the rendered file named form_billId.pdf, and the bill's
        // attachment field then adds its file.
        assertEquals(Arrays.asList("dms_sal_order_9001.pdf", "合同.txt"), sent.getAttachment().getAttachmentNames());
    }

    @Test
    void sendEmailFillsCallerText() {
        assertEquals("发送成功。", service.sendEmail(info("单号${billno}", "客户${customer.name}")).getMessage());
        assertEquals("单号SO-0001", lastSent().getMessageTitle().getLocaleValue());
        assertEquals("客户华南贸易有限公司", lastSent().getMessageContent().getLocaleValue());
    }

    @Test
    void sendEmailInfoTakesChannelFromTemplateOrSenderMapping() {
        // Template 3001 names channel email01, whose from-user name and account become the sender
        // and the sender address.
        SendEmailInfo byTemplate = service.getSendEmailInfo(FORM, 9001L, 3001L);
        assertEquals("email01", byTemplate.getChannelNumber());
        assertEquals("销售部", byTemplate.getSender());
        assertEquals("noreply@example.com", byTemplate.getSenderEmail());

        DynamicObject channel = save("msg_channel_email", 4002L, "number", "email02",
                "fromaccount", "zhaoliu@example.com", "fromusername", "赵六");
        // Maps user 1002 to channel email02. Template 3002 takes the sender from the operator
        // field, whose user is 1002, so the mapped channel wins over msgchannel email01.
        save("dms_email_immapping", 7001L, "user", BusinessDataServiceHelper.loadSingleFromCache(1002L, "bos_user"),
                "channel", channel);
        save("msg_template_email", 3002L, "senderfield", "operator", "msgchannel", "email01");
        SendEmailInfo bySender = service.getSendEmailInfo(FORM, 9001L, 3002L);
        assertEquals("email02", bySender.getChannelNumber());
        assertEquals("zhaoliu@example.com", bySender.getSenderEmail());
        assertEquals(1002L, bySender.getSenderType().getUser().getPkValue());
    }

    @Test
    void recipientsExpandUsersOperatorsAndCustomerContacts() {
        // Users are found through the operator's user and then the creator, following field order.
        List<String> users = service.getRecipientByBdType(FORM, 9001L, "bos_user").stream()
                .map(Recipient::getEmail).collect(Collectors.toList());
        assertEquals(Arrays.asList("zhaoliu@example.com", "zhangsan@example.com"), users);
        List<Recipient> defaults = service.getRecipientByBdType(FORM, 9001L, "bd_customer");
        assertEquals(1, defaults.size());
        assertEquals("李四", defaults.get(0).getContacts());
        BasedataProp customer = new BasedataProp("customer", "bd_customer", "客户");
        assertEquals(2, service.getRecipient(customer, 2001L, "all").size());
        // A row pointing at billno, which is not a base-data field, still yields a recipient that
        // keeps the field name.
        DynamicObject textField = new DynamicObject(null);
        textField.set("relatedfield", "billno");
        assertEquals("billno", service.getRecipients(FORM, 9001L, Collections.singletonList(textField)).get(0).getField());
    }

    @Test
    void fullTplContentReadsEmailKeysAndReportsBadJson() {
        SendEmailInfo info = info(null, null);
        info.setMsgTpl(new LocaleString("{\"emailTitle\":\"T${billno}\",\"emailContent\":\"C\"}"));
        assertTrue(service.fullTplContent(info).isSuccess());
        assertEquals("TSO-0001", info.getTitle());
        // Text that is not valid JSON returns a message starting with the parse-failure prefix
        // instead of throwing.
        info.setMsgTpl(new LocaleString("{title"));
        assertTrue(service.fullTplContent(info).getMessage().startsWith("解析模版内容失败："));
    }

    @Test
    void billAttachmentsFromPanelsAndFieldsAreDeduplicatedAndMissingFilesSkipped() {
        DynamicObject bill = save(FORM, 9002L);
        addRow(bill, "attachments", "fbasedataid", BusinessDataServiceHelper.loadSingleFromCache(6001L, "bd_attachment"));
        // Adds a panel to the shared form config; the last line clears the panels so that other
        // tests do not see it.
        FormMetadataCache.getFormConfig(FORM).getAttachmentPanels().add("attachmentpanel");
        String temp = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("a.txt", new byte[] {1});
        List<Map<String, Object>> panel = new ArrayList<>();
        // Three panel files: a copy with the same url as the field's contract.txt, a url with no
        // file behind it, and a file in the temp cache.
        for (String[] file : new String[][] {{"合同副本.txt", "http://localhost/attachment/download.do?path=contract.txt"},
                {"缺失.txt", "http://localhost/attachment/download.do?path=missing.txt"}, {"临时.txt", temp}}) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", file[0]);
            map.put("url", file[1]);
            panel.add(map);
        }
        AttachmentServiceHelper.saveAttachments(FORM, 9002L, "attachmentpanel", panel);

        List<Map<String, Object>> infos = service.getBillAttachmentInfo(FORM, 9002L);
        // Four candidates, the field file and three panel files, become three because the two
        // contract.txt entries share a url; the name kept is the panel's.
        assertEquals(3, infos.size());
        MessageAttachment files = service.fullMsgAttachmentFiles(infos, null);
        // The missing file is skipped, leaving the copy and the temp file.
        assertEquals(Arrays.asList("合同副本.txt", "临时.txt"), files.getAttachmentNames());
        FormMetadataCache.getFormConfig(FORM).getAttachmentPanels().clear();
    }

    @Test
    void sendFailureGivesTheMessageCentreReason() {
        SendEmailInfo info = info("t", "c");
        info.setRecipients(Collections.singletonList(recipient("TO", "not-an-address")));
        // The message centre's reason for rejecting the address comes back as the result message.
        assertEquals("邮箱地址格式不正确：not-an-address", service.sendEmail(info).getMessage());
    }

    @Test
    void sendEmailValidatesBeforeSending() {
        // Each case breaks one rule and expects its own message: empty title, a placeholder on the
        // unset remark field, no sender, a TO recipient without an address, only CC recipients,
        // text one character over the limit, and a file one byte over the limit.
        assertEquals("邮件主题不能为空。", service.sendEmail(info("", "c")).getMessage());
        assertEquals("邮件主题中引用的单据字段值为空，请检查单据数据。", service.sendEmail(info("${remark}", "c")).getMessage());
        SendEmailInfo noSender = info("t", "c");
        noSender.setSenderEmail(null);
        assertEquals("未设置发件人。", service.sendEmail(noSender).getMessage());
        SendEmailInfo noEmail = info("t", "c");
        noEmail.setRecipients(Collections.singletonList(recipient("TO", null)));
        assertEquals("未设置收件人邮箱", service.sendEmail(noEmail).getMessage());
        SendEmailInfo ccOnly = info("t", "c");
        ccOnly.setRecipients(Collections.singletonList(recipient("CC", "b@example.com")));
        assertEquals("未设置收件人邮箱", service.sendEmail(ccOnly).getMessage());
        char[] longText = new char[MessageUtils.CONTENT_LIMIT + 1];
        Arrays.fill(longText, 'x');
        assertEquals("邮件内容过长，请精简内容后重试。", service.sendEmail(info("t", new String(longText))).getMessage());
        SendEmailInfo large = info("t", "c");
        // One byte over MessageUtils.ATTACHMENT_LIMIT; the message gives the limit as 5M.
        large.setAttachment(new MessageAttachment(Collections.singletonList("big.pdf"),
                Collections.singletonList(new byte[(int) MessageUtils.ATTACHMENT_LIMIT + 1])));
        assertEquals("附件大小不能超过5M。", service.sendEmail(large).getMessage());
    }
}

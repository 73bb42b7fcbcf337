/*
 * Does the host's part for one sales order: stores its form, records, email template, channel,
 * print template and an attached file through the platform stand-in, then emails the bill with the
 * current user's saved template and prints what the message centre kept.
 */
package kd.bos.dms.example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dms.business.domainservice.msg.EmailDomainService;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormMetadataCache;
import kd.bos.print.matchtpl.TplMatcherUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.parameter.UserParamterServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * main stores the data, sends the bill, then prints the newest outbox message; save and addRow are
 * public because EmailDomainServiceTest imports them to store its own extra records.
 */
public class SendBillEmailExample {
    /**
     * One form number ties the data together: it is the bill's entity, the template's msgentity,
     * the print template's form and the key of the user's saved template, so all of them change
     * with it.
     */
    public static final String FORM = "dms_sal_order";

    public static void main(String[] args) throws Exception {
        storeSalesOrder();
        // No template id is passed, so the service takes the one saved for the current user, which
        // is template 3001, stored at the end of storeSalesOrder.
        OperationResult result = new EmailDomainService().sendEmail(FORM, 9001L);
        System.out.println("success: " + result.isSuccess() + ", message: " + result.getMessage());
        List<MessageInfo> outbox = MessageCenterServiceHelper.getOutbox();
        // Exit status 1 marks failure; with an empty outbox the next line would call get(-1) and
        // throw.
        if (!result.isSuccess() || outbox.isEmpty()) {
            System.exit(1);
        }
        MessageInfo message = outbox.get(outbox.size() - 1);
        System.out.println("title: " + message.getMessageTitle().getLocaleValue());
        System.out.println("content: " + message.getMessageContent().getLocaleValue());
        System.out.println("sender: " + message.getMessageSenderName().getLocaleValue());
        // The params carry the address lists; the tests find TO addresses under email, CC under
        // emailCR and BCC under emailSR.
        for (Map.Entry<String, Object> entry : message.getParams().entrySet()) {
            System.out.println(entry.getKey() + ": " + entry.getValue());
        }
        for (int i = 0; i < message.getAttachment().getAttachments().size(); i++) {
            System.out.println("attachment: " + message.getAttachment().getAttachmentNames().get(i) + " ("
                    + message.getAttachment().getAttachments().get(i).length + " bytes)");
        }
    }

    /**
     * Stores the sales order 9001 and all it refers to; the tests store the same data.
     */
    public static void storeSalesOrder() throws IOException {
        // User 1001 must be current because main's template choice is read from this user's saved
        // parameter, set for 1001 on the last line.
        RequestContext.get().setCurrUserId(1001L);
        DynamicObject user = save("bos_user", 1001L, "name", "张三", "email", "zhangsan@example.com");
        DynamicObject sales = save("bos_user", 1002L, "name", "赵六", "email", "zhaoliu@example.com");
        // The operator points at user 1002, so the CC row on the operator field resolves to that
        // user's address.
        DynamicObject operator = save("bd_operator", 2101L, "operatorname", "赵六", "operatorid", sales);
        DynamicObject customer = save("bd_customer", 2001L, "name", "华南贸易有限公司");
        // Only the first contact is marked default, so the recipient row with range default yields
        // one contact, while range all yields both.
        addRow(customer, "entry_linkman", "contactperson", "李四", "email", "lisi@example.com", "isdefault_linkman", true);
        addRow(customer, "entry_linkman", "contactperson", "王五", "email", "wangwu@example.com", "isdefault_linkman", false);
        save("msg_channel_email", 4001L, "number", "email01", "fromaccount", "noreply@example.com", "fromusername", "销售部");
        save(TplMatcherUtil.PRINT_TEMPLATE, 5001L, "form", FORM);

        // The bill form: three base-data fields and one attachment field.
        FormMetadataCache.getFormConfig(FORM).setBizAppNumber("dms");
        // Declaring the fields on the form's entity type lets the service treat customer, operator
        // and creator as base data and find attachments as an attachment field, which
        // MetadataEntityService picks out by type.
        DataEntityPropertyCollection fields = MetadataServiceHelper.getDataEntityType(FORM).getProperties();
        fields.add(new BasedataProp("customer", "bd_customer", "客户"));
        fields.add(new BasedataProp("operator", "bd_operator", "业务员"));
        fields.add(new BasedataProp("creator", "bos_user", "创建人"));
        fields.add(new AttachmentProp("attachments"));

        // A fresh temp directory becomes the file service root, and contract.txt is written into
        // it so that the attachment url's path=contract.txt can be read.
        Path root = Files.createTempDirectory("fileservice");
        System.setProperty(FileServiceFactory.ROOT, root.toString());
        Files.write(root.resolve("contract.txt"), "销售合同 SO-0001".getBytes(StandardCharsets.UTF_8));
        // Size 20 is the UTF-8 length of the written text: four Chinese characters of three bytes
        // each, one space and seven ASCII characters.
        DynamicObject file = save("bd_attachment", 6001L, "name", "合同.txt", "type", "txt", "size", 20,
                "url", "http://localhost/attachment/download.do?path=contract.txt");
        DynamicObject bill = save(FORM, 9001L, "billno", "SO-0001", "amount", "1200.00",
                "customer", customer, "operator", operator, "creator", user);
        addRow(bill, "attachments", "fbasedataid", file);

        // The template text is JSON under the current language; its ${...} placeholders are filled
        // from the bill, ${customer.name} through the stored customer record, giving the title
        // 订单SO-0001已发货.
        LocaleString text = new LocaleString("{\"title\":\"订单${billno}已发货\","
                + "\"content\":\"尊敬的${customer.name}：您的订单${billno}（金额${amount}元）已发货。\"}");
        // With filetype pdf,bill the sent mail carries the rendered pdf followed by the bill's own
        // file, as the tests expect.
        DynamicObject tpl = save("msg_template_email", 3001L, "msgentity", FORM, "msgchannel", "email01",
                "msgtemplate", text, "filetype", "pdf,bill");
        // The rows give TO: the fixed finance address, then the customer's default contact; CC:
        // the operator's user; BCC: the creator, user 1001. Row order is the order of the
        // addresses.
        addRow(tpl, "recipiententry", "sendingmode", "TO", "recipientype", "customize",
                "recipientcontacts", "财务", "recipientemail", "finance@example.com");
        addRow(tpl, "recipiententry", "sendingmode", "TO", "recipientype", "billfield", "relatedfield", "customer",
                "contactsrange", "default");
        addRow(tpl, "recipiententry", "sendingmode", "CC", "recipientype", "billfield", "relatedfield", "operator");
        addRow(tpl, "recipiententry", "sendingmode", "BCC", "recipientype", "billfield", "relatedfield", "creator");
        UserParamterServiceHelper.saveUserCustParameter(1001L, FORM, "msg_template_email", "3001");
    }

    /**
     * Creates a record of the entity, sets its id and then the name and value pairs, saves it and
     * returns it so that later records can refer to it.
     */
    public static DynamicObject save(String entity, long id, Object... fieldValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        record.set("id", id);
        setAll(record, fieldValues);
        SaveServiceHelper.save(record);
        return record;
    }

    public static void addRow(DynamicObject record, String entry, Object... fieldValues) {
        DynamicObjectCollection rows = record.getDynamicObjectCollection(entry);
        setAll(rows.addNew(), fieldValues);
    }

    /**
     * Arguments are name and value pairs: a non-String name throws ClassCastException, and an odd
     * count throws ArrayIndexOutOfBoundsException on the last name.
     */
    private static void setAll(DynamicObject record, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
    }
}

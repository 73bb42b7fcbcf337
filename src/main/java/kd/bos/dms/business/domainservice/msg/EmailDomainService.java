/*
 * Turns a business bill into an outgoing email and hands it to the message service. The short
 * sendEmail overloads resolve a template, getSendEmailInfo turns the template and the bill into a
 * SendEmailInfo, and the full sendEmail validates it and builds a MessageInfo. Along the way it
 * fills placeholders, picks the sender and sorts recipients into To, CC and BCC. It also attaches
 * print output or bill files, then sends and records a BILL_EMAIL_SEND metric. The recipient
 * helpers expand user, operator, supplier and customer fields into addresses, and the attachment
 * helpers gather bill files and read them into byte arrays.
 */
package kd.bos.dms.business.domainservice.msg;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dms.business.entityservice.basedata.MetadataEntityService;
import kd.bos.dms.business.entityservice.msg.MsgTplEntityService;
import kd.bos.dms.business.entityservice.print.PrintEntityService;
import kd.bos.dms.common.constant.email.MsgTemplateConsts;
import kd.bos.dms.common.model.Recipient;
import kd.bos.dms.common.model.SendEmailInfo;
import kd.bos.dms.common.model.SenderType;
import kd.bos.dms.servicehelper.BizMetricsServiceHelper;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormMetadataCache;
import kd.bos.id.ID;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.UserParamterServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.engine.msg.info.MessageAttachment;
import kd.bos.workflow.engine.msg.info.MessageInfo;

import org.apache.commons.lang3.time.StopWatch;

public class EmailDomainService implements MsgTemplateConsts {

    /**
     * Per-instance logger; attachment failures are logged here instead of being thrown.
     */
    private final Log logger = LogFactory.getLog(EmailDomainService.class);
    private PrintEntityService printEntityService;
    private MsgTplEntityService msgTplEntityService;
    private MetadataEntityService metadataEntityService;

    /**
     * Each instance builds its own entity-service helpers, so callers only need the no-arg
     * constructor.
     */
    public EmailDomainService(){
        this.printEntityService = new PrintEntityService();
        this.msgTplEntityService = new MsgTplEntityService();
        this.metadataEntityService = new MetadataEntityService();
    }

    /**
     * Uses the current user's default template for the form; a null or zero id stops here with a
     * failure result instead of loading a template.
     */
    public OperationResult sendEmail(String formNumber, Object billId) {
        Long defaultTplId = getDefaultTplId(formNumber,RequestContext.get().getCurrUserId());
        if (defaultTplId == null || defaultTplId == 0) {
            OperationResult operationResult = new OperationResult();
            operationResult.setSuccess(false);
            operationResult.setMessage(ResManager.loadKDString("未设置默认模板。", "EmailDomainService_0", "bos-dms-business", new Object[0]));
            return operationResult;
        } else {
            return sendEmail(formNumber, billId, defaultTplId);
        }
    }

    /**
     * Builds the send data from the template and bill, then runs the full validation and send
     * path.
     */
    public OperationResult sendEmail(String formNumber, Object billId, Long tplId) {
        SendEmailInfo sendEmailInfo = getSendEmailInfo(formNumber, billId, tplId);
        return sendEmail(sendEmailInfo);
    }

    /**
     * Validates in a fixed order and stops at the first failure: title and content, content
     * length, sender address, a To recipient, attachment generation, attachment size, and then the
     * actual send. Several early returns (empty title or content, no sender, no recipient) return
     * without recording a metric. The limit checks and the send itself do record one.
     */
    public OperationResult sendEmail(SendEmailInfo info) {

        // Metric labels collected across the method; stopWatch measures the whole send and is
        // reported as the metric duration.
        Map<String, String> labels  = new HashMap<>(4);
        labels.put("formNumber",info.getForm());
        StopWatch stopWatch = StopWatch.createStarted();

        OperationResult result = new OperationResult();
        MessageInfo message = new MessageInfo();
        message.setMessageTag(new LocaleString("Mail"));
        message.setSource("Mail");
        message.setEntityNumber(info.getForm());
        Object billId = info.getBillId();
        try {
            // A numeric bill id is parsed directly; anything that cannot be parsed as a long falls
            // back to ID.toLongId, so setBizDataId always gets a Long.
            billId = Long.valueOf(billId.toString());
        } catch (Exception e) {
            billId = ID.toLongId(billId.toString());
        }
        message.setBizDataId((Long) billId);
        message.setMessageType("message");

        // Kept only when the caller supplies content, so an empty result after placeholder parsing
        // can be told apart from content that was empty to begin with.
        String originalTitle = null;
        String originalContent = null;

        // A null content means nothing was written yet, so title, content and masked content all
        // come from the template; otherwise the caller's text is used and only its placeholders
        // are filled.
        if (info.getContent() == null) {
            StopWatch fullTplSW = StopWatch.createStarted();
            OperationResult operationResult = fullTplContent(info);
            if (!operationResult.isSuccess()) {
                labels.put("type","fullTplContent");
                labels.put("msg",operationResult.getMessage());
                BizMetricsServiceHelper.bizMetrics("BILL_EMAIL_SEND",new Date(),labels,stopWatch.getTime());
                return operationResult;
            } else {
                labels.put("fullTplCost",fullTplSW.getTime()+"");
            }
        } else {
            originalTitle = info.getTitle();
            originalContent = info.getContent();
            String form = info.getForm();
            String lang = info.getLang();
            // Each part is parsed only when present; an empty title or content is left for the
            // checks below to report.
            if (StringUtils.isNotEmpty(info.getTitle())) {
                info.setTitle(msgTplEntityService.parseTplContent(billId, form, Lang.from(lang), info.getTitle()));
            }
            if (StringUtils.isNotEmpty(info.getContent())) {
                info.setContent(msgTplEntityService.parseTplContent(billId, form, Lang.from(lang), info.getContent()));
            }
            if (StringUtils.isNotEmpty(info.getDesenscontent())) {
                info.setDesenscontent(msgTplEntityService.parseTplContent(billId, form, Lang.from(lang), info.getDesenscontent()));
            }
        }

        // Example: a caller title that only references a bill field with no value parses to an
        // empty string. The title was non-empty, so the "referenced field empty" message is chosen
        // over "title required".
        if (StringUtils.isEmpty(info.getTitle())) {
            result.setSuccess(false);
            if (StringUtils.isNotEmpty(originalTitle)) {
                result.setMessage(ResManager.loadKDString("邮件主题中引用的单据字段值为空，请检查单据数据。", "EmailDomainService_15", "bos-dms-business", new Object[0]));
            } else {
                result.setMessage(ResManager.loadKDString("邮件主题不能为空。", "EmailDomainService_7", "bos-dms-business", new Object[0]));
            }
            return result;
        }
        if (StringUtils.isEmpty(info.getContent())) {
            result.setSuccess(false);
            if (StringUtils.isNotEmpty(originalContent)) {
                result.setMessage(ResManager.loadKDString("邮件正文中引用的单据字段值为空，请检查单据数据。", "EmailDomainService_16", "bos-dms-business", new Object[0]));
            } else {
                result.setMessage(ResManager.loadKDString("邮件正文不能为空。", "EmailDomainService_8", "bos-dms-business", new Object[0]));
            }

            return result;
        }
        message.setMessageTitle(new LocaleString(info.getTitle()));
        message.setMessageContent(new LocaleString(info.getContent()));
        message.setDesensMessageContent(new LocaleString(info.getDesenscontent()));
        // The content length label is recorded before the limit check, so a rejected message still
        // reports its size.
        labels.put("contentLength",info.getContent().length()+"");
        if (msgTplEntityService.isMessageContentLimit(message.getMessageContent())) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("邮件内容过长，请精简内容后重试。", "EmailDomainService_1", "bos-dms-business", new Object[0]));

            labels.put("type","contentLimit");
            BizMetricsServiceHelper.bizMetrics("BILL_EMAIL_SEND",new Date(),labels,stopWatch.getTime());
            return result;
        }
        // The sender id is always the current user, while the display name comes from the send
        // info (a channel's fromusername when built by getSendEmailInfo).
        message.setSenderId(RequestContext.get().getCurrUserId());
        message.setMessageSenderName(new LocaleString(info.getSender()));
        String channelNumber = info.getChannelNumber();
        // The channel number doubles as the notify type, so the message service sends through that
        // configured email channel.
        if (StringUtils.isNotEmpty(channelNumber)) {
            message.setNotifyType(channelNumber);
        }
        String senderEmail = info.getSenderEmail();
        // An explicit sender address wins; only when it is missing is the channel's fromaccount
        // read, and an unknown channel yields "" and fails below.
        if (StringUtils.isEmpty(senderEmail) && StringUtils.isNotEmpty(channelNumber)) {

            DynamicObject channelDy = getChannelDyNumber(channelNumber);
            senderEmail = null == channelDy ? "" : channelDy.getString("fromaccount");
        }
        if (StringUtils.isEmpty(senderEmail)) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("未设置发件人。", "EmailDomainService_2", "bos-dms-business", new Object[0]));
            return result;
        }
        // Recipients without an email are dropped. BCC goes under key emailSR, CC under emailCR,
        // and every other mode (including null) under email. Example: modes TO, CC and BCC with
        // addresses a, b and c give {email:[a], emailCR:[b], emailSR:[c]}.
        List<Recipient> recipients = info.getRecipients();
        Map<String, Object> map = new HashMap<>();
        if (CollectionUtils.isNotEmpty(recipients)) {
            recipients.stream().filter(item -> StringUtils.isNotEmpty(item.getEmail()))
                    .forEach(item -> {
                        String model = item.getModel();
                        if ("BCC".equals(model)) {
                            model = "emailSR";
                        } else if ("CC".equals(model)) {
                            model = "emailCR";
                        } else {
                            model = "email";
                        }
                        List<String> emails = (List<String>) map.computeIfAbsent(model, k -> new ArrayList<>());
                        emails.add(item.getEmail());
                    });
            message.setParams(map);
        }
        // At least one To address is required; CC or BCC alone fail. The message differs for
        // recipients that all lacked an email and for no recipients at all.
        if (!map.containsKey("email")) {
            result.setSuccess(false);
            if (CollectionUtils.isNotEmpty(recipients)) {
                result.setMessage(ResManager.loadKDString("未设置收件人邮箱", "EmailDomainService_10", "bos-dms-business", new Object[0]));
            } else {
                result.setMessage(ResManager.loadKDString("未设置收件人。", "EmailDomainService_3", "bos-dms-business", new Object[0]));
            }
            return result;
        }
        // Attachments are generated only when the caller supplied none and a file type is set.
        // Example: fileType "pdf,bill" first builds the print attachment, then appends the bill's
        // own files to it.
        if (info.getAttachment() == null) {
            String fileType = info.getFileType();
            if (StringUtils.isNotEmpty(fileType)) {
                StopWatch attachmentSW = StopWatch.createStarted();
                try {
                    if (fileType.contains("pdf") || fileType.contains("xls")) {
                        info.setAttachment(printEntityService.getPrintAttach(info.getForm(), info.getBillId(), fileType,
                                info.getPrintTplId()));
                    }
                    // The bill-file step runs after the print step so fullMsgAttachmentFiles can
                    // append to the print attachment rather than replace it.
                    if (fileType.contains("bill")) {
                        List<Map<String, Object>> billAttachments = getBillAttachmentInfo(info.getForm(), info.getBillId());
                        MessageAttachment messageAttachment = fullMsgAttachmentFiles(billAttachments, info.getAttachment());
                        info.setAttachment(messageAttachment);
                    }
                    labels.put("attachmentCost",attachmentSW.getTime()+"");
                } catch (Exception e) {
                    result.setSuccess(false);
                    result.setMessage(String.format(
                            ResManager.loadKDString("生成套打模版失败：%1$s", "EmailDomainService_4", "bos-dms-business", new Object[0]),
                            e.getMessage()));

                    labels.put("attachmentCost",attachmentSW.getTime()+"");
                    labels.put("type","printService");
                    labels.put("msg",e.getMessage());
                    BizMetricsServiceHelper.bizMetrics("BILL_EMAIL_SEND",new Date(),labels,stopWatch.getTime());

                    return result;
                }
            }
        }
        MessageAttachment attachment = info.getAttachment();
        // Only non-empty attachments are put on the message; the size label sums the byte array
        // lengths before the size limit is checked.
        if (attachment != null && CollectionUtils.isNotEmpty(attachment.getAttachments())) {
            message.setAttachment(attachment);
            //附件大小计算
            labels.put("attachmentLength",attachment.getAttachments().stream().mapToInt(
                    item -> item.length
            ).sum()+"");

            if (msgTplEntityService.isMessageAttachmentLimit(attachment.getAttachments())) {
                result.setSuccess(false);
                result.setMessage(ResManager.loadKDString("附件大小不能超过5M。", "EmailDomainService_5", "bos-dms-business", new Object[0]));

                labels.put("type","attachmentLimit");
                BizMetricsServiceHelper.bizMetrics("BILL_EMAIL_SEND",new Date(),labels,stopWatch.getTime());
                return result;
            }
        }

        logger.info(info.toString());
        // The service's result replaces the local one, so its success flag and message reach the
        // caller unchanged.
        result = msgTplEntityService.sendMessages(message);
        if(result.isSuccess()){
            // After a successful send the post-send hook runs, and its boolean is recorded as the
            // "reversed" metric label.
            boolean reversed = updateSendEmailFile(info.getForm(), info.getBillId());
            labels.put("formNumber",message.getEntityNumber());
            labels.put("reversed",reversed+"");
        }else{
            labels.put("type","msgService");
            labels.put("msg",result.getMessage());
        }
        BizMetricsServiceHelper.bizMetrics("BILL_EMAIL_SEND",new Date(),labels,stopWatch.getTime());

        return result;
    }

    /**
     * Looks up an email channel by its number, returning its id, sender address and sender display
     * name, or null if no channel matches.
     */
    protected DynamicObject getChannelDyNumber(String channelNumber){
        return QueryServiceHelper.queryOne("msg_channel_email","id,fromaccount,fromusername",
                new QFilter("number", "=", channelNumber).toArray());

    }

    /**
     * Builds a SendEmailInfo from the email template and the bill. It fills in the channel and
     * sender, the default print template, the raw localized template text, the file type, the
     * recipients and the current language. Title and content are left unset, so sendEmail later
     * fills them from the template.
     */
    public SendEmailInfo getSendEmailInfo(String formNumber, Object billId, Long tplId) {
        SendEmailInfo emailInfo = new SendEmailInfo();
        emailInfo.setBillId(billId);
        emailInfo.setForm(formNumber);

        // A template with a sender field takes its channel from the user stored in that bill
        // field; otherwise the template's own msgchannel number is used.
        DynamicObject tplDy = BusinessDataServiceHelper.loadSingleFromCache(tplId, "msg_template_email");
        //获取邮件模板，设置邮件通道
        String senderfield = tplDy.getString("senderfield");
        String channel = null;
        DynamicObject channelDy = null;
        if (StringUtils.isNotEmpty(senderfield)) {
            SenderType senderType = new SenderType().setType("senderfield");
            DynamicObject user = getSender(formNumber, billId, senderfield);
            senderType.setUser(user);
            // Zero means no mapping was found, either because the field held no user or because
            // the user has no dms_email_immapping row, so no channel is set.
            long msgchannel = 0L;
            if (user != null) {
                DynamicObject mapping = QueryServiceHelper.queryOne("dms_email_immapping", "channel",
                        new QFilter("user", "=", user.getPkValue()).toArray());
                if (mapping != null) {
                    msgchannel = mapping.getLong("channel");
                }
            }
            if (0L != msgchannel) {

                // The mapping stores the channel id, so the channel is fetched by id to get its
                // number, address and display name.
                channelDy = QueryServiceHelper.queryOne("msg_channel_email", "id,number,fromaccount,fromusername",
                        new QFilter("id", "=", msgchannel).toArray());
                channel = null == channelDy ? null : channelDy.getString("number");
            }
            emailInfo.setSenderType(senderType);
        } else {
            channel = tplDy.getString("msgchannel");
            if (StringUtils.isNotEmpty(channel)) {
                channelDy = getChannelDyNumber(channel);
            }
        }
        // Channel, sender name and address are set only together, and only when both the channel
        // record and its number were found.
        if (null != channelDy && StringUtils.isNotEmpty(channel)) {
            emailInfo.setChannelNumber(channel);
            emailInfo.setSender(channelDy.getString("fromusername"));
            emailInfo.setSenderEmail(channelDy.getString("fromaccount"));
        }
        //设置打印模板
        String printTplId = printEntityService.getDefaultPrintTplId(formNumber, billId);
        // An empty default print template id leaves printTplId unset, so the print service
        // receives whatever SendEmailInfo holds by default.
        if (StringUtils.isNotEmpty(printTplId)) {
            emailInfo.setPrintTplId(printTplId);
        }

        ILocaleString msgTpl = tplDy.getLocaleString("msgtemplate");
        emailInfo.setMsgTpl(msgTpl);
        String fileType = tplDy.getString("filetype");
        emailInfo.setFileType(fileType);

        List<Recipient> recipientByTpl = getRecipients(formNumber, billId,
                tplDy.getDynamicObjectCollection("recipiententry"));
        emailInfo.setRecipients(recipientByTpl);
        // The language is captured now so template text and placeholders are later resolved in the
        // requesting user's language.
        emailInfo.setLang(Lang.get().toString());
        return emailInfo;
    }

    /**
     * Reads the named field from the bill and resolves it to a bos_user record. An operator is
     * first mapped through its operatorid_id to the linked user. A field value that is not a data
     * object gives null.
     */
    public DynamicObject getSender(String formNumber, Object billId, String senderfield) {
        DynamicObject dy = BusinessDataServiceHelper.loadSingleFromCache(billId, formNumber);
        Object fieldDy = dy.get(senderfield);
        if (fieldDy instanceof DynamicObject) {
            DynamicObject baseData = (DynamicObject) fieldDy;
            Object pkValue = baseData.getPkValue();
            String baseEntityId = baseData.getDataEntityType().getName();
            if ("bd_operator".equals(baseEntityId)) {
                DynamicObject operatorDy = BusinessDataServiceHelper.loadSingleFromCache(pkValue, "bd_operator");
                pkValue = operatorDy.getLong("operatorid_id");
            }
            return BusinessDataServiceHelper.loadSingleFromCache(pkValue, "bos_user");
        } else {
            return null;
        }
    }

    /**
     * Turns template recipient rows into Recipient objects, keeping each row's sending mode.
     * "customize" rows carry a literal contact and email. Other rows point at a bill field that is
     * expanded through getRecipient when it holds base data.
     */
    public List<Recipient> getRecipients(String formNumber, Object billId, List<DynamicObject> entry) {
        if (CollectionUtils.isEmpty(entry)) {
            return Collections.emptyList();
        }
        DynamicObject billDy = BusinessDataServiceHelper.loadSingleFromCache(billId, formNumber);
        String entityNum = FormMetadataCache.getFormConfig(formNumber).getEntityTypeId();
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityNum);
        List<Recipient> recipients = new ArrayList<>();
        // The model is read per row and pushed onto every recipient that row expands into, so one
        // supplier row can yield several CC recipients.
        entry.stream().forEach(item -> {
            String model = item.getString("sendingmode");
            String type = item.getString("recipientype");

            if ("customize".equals(type)) {
                Recipient recipient = new Recipient();
                recipient.setModel(model);
                recipient.setType(type);
                recipient.setContacts(item.getString("recipientcontacts"));
                recipient.setEmail(item.getString("recipientemail"));
                recipients.add(recipient);
            } else {
                String field = item.getString("relatedfield");
                DynamicProperty property = dataEntityType.getProperty(field);
                if (property instanceof BasedataProp) {
                    DynamicObject bdDy = billDy.getDynamicObject(field);
                    if (bdDy != null) {
                        List<Recipient> recipient = getRecipient((BasedataProp) property, (Long) bdDy.getPkValue(),
                                item.getString("contactsrange"));
                        recipient.stream().forEach(r -> r.setModel(model));
                        recipients.addAll(recipient);
                        // Returning here skips the placeholder below, because the base data was
                        // expanded into concrete recipients (possibly an empty list).
                        return;
                    }
                }
                // Non-base-data fields and empty base-data values give a placeholder with only the
                // field set; having no email, it is dropped when sendEmail groups addresses.
                Recipient recipient = new Recipient();
                recipient.setModel(model);
                recipient.setType(type);
                recipient.setField(field);

                recipients.add(recipient);
            }
        });
        return recipients;
    }

    /**
     * Collects recipients from every base-data field on the bill whose entity matches bdType,
     * counting operator fields as bos_user. Each match is expanded with range "default", so
     * suppliers and customers contribute only default contacts.
     */
    public List<Recipient> getRecipientByBdType(String formNumber, Object billId, String bdType) {
        String entityNum = FormMetadataCache.getFormConfig(formNumber).getEntityTypeId();
        DataEntityPropertyCollection properties = MetadataServiceHelper.getDataEntityType(entityNum).getProperties();
        DynamicObject dy = BusinessDataServiceHelper.loadSingleFromCache(billId, formNumber);
        List<Recipient> recipients = new ArrayList<>(8);
        for (IDataEntityProperty property : properties) {
            if (property instanceof BasedataProp) {
                BasedataProp bdProp = (BasedataProp) property;
                String baseEntityId = bdProp.getBaseEntityId();
                if ("bd_operator".equals(baseEntityId)) {
                    baseEntityId = "bos_user";
                }
                if (!StringUtils.equals(baseEntityId, bdType)) {
                    continue;
                }
                DynamicObject fieldDy = dy.getDynamicObject(bdProp.getName());
                if (fieldDy != null) {
                    List<Recipient> recipient = getRecipient(bdProp, (Long) fieldDy.getPkValue(), "default");
                    recipients.addAll(recipient);
                }
            }
        }
        return recipients;
    }

    /**
     * Expands one base-data value into recipients according to its entity: operators and users
     * yield one recipient, suppliers and customers one per contact email, and any other entity an
     * empty list.
     */
    public List<Recipient> getRecipient(BasedataProp prop, Long pkId, String range) {
        List<Recipient> recipients = new ArrayList<>();
        String baseEntityId = prop.getBaseEntityId();
        Recipient recipient = new Recipient();
        recipient.setType(baseEntityId);
        recipient.setField(prop.getName());
        recipient.setFieldName(prop.getDisplayName().getLocaleValue());
        recipient.setRecipientId(pkId);
        // Operators are reported as bos_user, keep the operator name as recipient name, and take
        // contact and email from the linked user. With no linked user nothing is added.
        if ("bd_operator".equals(baseEntityId)) {
            recipient.setType("bos_user");
            DynamicObject operatorDy = BusinessDataServiceHelper.loadSingleFromCache(pkId, "bd_operator");
            recipient.setRecipientName(operatorDy.getString("operatorname"));
            DynamicObject userDy = operatorDy.getDynamicObject("operatorid");
            if (userDy != null) {
                userDy = BusinessDataServiceHelper.loadSingleFromCache(userDy.getPkValue(), "bos_user");
                recipient.setContacts(userDy.getString("name"));
                recipient.setEmail(userDy.getString("email"));
                recipients.add(recipient);
            }
        }
        // This branch tests the original entity id, so an operator, whose type was changed only on
        // the recipient, does not also run the user branch.
        if ("bos_user".equals(baseEntityId)) {
            DynamicObject userDy = BusinessDataServiceHelper.loadSingleFromCache(pkId, "bos_user");
            recipient.setRecipientName(userDy.getString("name"));
            recipient.setContacts(userDy.getString("name"));
            recipient.setEmail(userDy.getString("email"));
            recipients.add(recipient);
        } else if ("bd_supplier".equals(baseEntityId) || "bd_customer".equals(baseEntityId)) {
            DynamicObject supplierDy = BusinessDataServiceHelper.loadSingleFromCache(pkId, baseEntityId);
            recipient.setRecipientName(supplierDy.getString("name"));
            // Any range other than "all" limits contacts to default ones. Each contact with a
            // non-blank email becomes a copy of the base recipient with that contact name and
            // email.
            List<Tuple<String, String>> contacts = getContacts(baseEntityId, pkId, !"all".equals(range));
            if (contacts.size() > 0) {
                contacts.stream().filter(item -> StringUtils.isNotBlank(item.item2)).forEach(item -> {
                    Recipient copy = recipient.copy();
                    String contactStr = item.item1;
                    if (StringUtils.isNotEmpty(contactStr)) {
                        copy.setContacts(JSONObject.parseObject(contactStr).getString("recipientcontacts"));
                    }
                    copy.setEmail(item.item2);
                    recipients.add(copy);
                });
            }
            // If no contact had an email, the single base recipient (name only, no email) is
            // returned so the supplier or customer still shows up.
            if (recipients.isEmpty()) {
                recipients.add(recipient);
            }
        }

        return recipients;
    }

    /**
     * Returns contact pairs only for suppliers and customers; other entity types give an empty
     * list, though the record is loaded first in every case.
     */
    public List<Tuple<String, String>> getContacts(String bdType, Long pkId, boolean isDefault) {
        DynamicObject dy = BusinessDataServiceHelper.loadSingleFromCache(pkId, bdType);
        if (!"bd_supplier".equals(bdType) && !"bd_customer".equals(bdType)) {
            return Collections.emptyList();
        }

        return getCustomerContacts(dy, isDefault);
    }

    /**
     * Builds one pair per linkman row: item1 is a JSON string with contact person, family name and
     * given name, and item2 is the email. When isDefault is true, rows not flagged
     * isdefault_linkman are skipped.
     */
    public List<Tuple<String, String>> getCustomerContacts(DynamicObject dy, boolean isDefault) {
        List<Tuple<String, String>> list = new ArrayList<>();
        DynamicObjectCollection linkEntry = dy.getDynamicObjectCollection("entry_linkman");
        if (CollectionUtils.isNotEmpty(linkEntry)) {
            linkEntry.stream().filter(link -> {
                if (isDefault && !link.getBoolean("isdefault_linkman")) {
                    return false;
                }
                return true;
            }).forEach(link -> {
                JSONObject contact = new JSONObject();
                contact.put("recipientcontacts", link.getString("contactperson"));
                contact.put("familyname", link.getString("familyname"));
                contact.put("givenname", link.getString("givenname"));
                String email = link.getString("email");
                list.add(new Tuple<>(contact.toJSONString(), email));
            });
        }
        return list;
    }

    /**
     * Template choice order: the user's saved parameter for this form first, then the form's
     * template flagged isdefault. Null is returned when neither exists or the user id is null and
     * no default template exists.
     */
    public Long getDefaultTplId(String formNumber,Long userId) {
        Long tplId = null;
        if (userId != null) {
            String userCustParameter = UserParamterServiceHelper.getUserCustParameter(userId,
                    formNumber, "msg_template_email");
            if (StringUtils.isNotBlank(userCustParameter)) {
                tplId = Long.valueOf(userCustParameter);
            }
        }
        if(tplId == null){
            DynamicObject tplDy = QueryServiceHelper.queryOne("msg_template_email", "id",
                    new QFilter("msgentity", "=", formNumber).and("isdefault", "=", true).toArray());
            tplId = tplDy == null ? null : tplDy.getLong("id");
        }
        return tplId;
    }

    /**
     * Empty or null content is returned as is, without calling the template service.
     */
    public String parseTplContent(Object billId, String formNumber, String lang, String content) {
        if (StringUtils.isEmpty(content)) {
            return content;
        }
        return this.msgTplEntityService.parseTplContent(billId, formNumber, Lang.from(lang), content);
    }

    /**
     * Reads the raw template text for the send language, parses it as JSON and fills placeholders
     * in title, content and masked content. Results are written back into sendEmailInfo. Any
     * exception, including bad JSON or a missing template, becomes a failure result carrying the
     * exception message.
     */
    public OperationResult fullTplContent(SendEmailInfo sendEmailInfo) {
        OperationResult operationResult = new OperationResult();
        Object billId = sendEmailInfo.getBillId();
        String form = sendEmailInfo.getForm();
        String lang = sendEmailInfo.getLang();

        try {
            String localeValue = sendEmailInfo.getMsgTpl().get(lang);
            if (StringUtils.isEmpty(localeValue)) {
                operationResult.setSuccess(false);
                operationResult.setMessage(ResManager.loadKDString("邮件主题和正文不能为空。", "EmailDomainService_6", "bos-dms-business", new Object[0]));
                return operationResult;
            }

            Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(localeValue, Map.class);
            // Each part accepts either the short key or its email-prefixed form, with the short
            // key taking priority. Example: {"emailTitle":"A","content":"B"} gives title A and
            // content B.
            String title = (String) (map.containsKey("title") ? map.get("title") : map.get("emailTitle"));
            String content = (String) (map.containsKey("content") ? map.get("content") : map.get("emailContent"));
            String desenscontent = (String) (map.containsKey("desenscontent") ? map.get("desenscontent") : map.get("emailDesenscontent"));
            // Only the raw title and content are required; masked content may be missing and is
            // parsed as given.
            if (StringUtils.isEmpty(title)) {
                operationResult.setSuccess(false);
                operationResult.setMessage(ResManager.loadKDString("邮件主题不能为空", "EmailDomainService_7", "bos-dms-business", new Object[0]));
                return operationResult;
            }
            if (StringUtils.isEmpty(content)) {
                operationResult.setSuccess(false);
                operationResult.setMessage(ResManager.loadKDString("邮件正文不能为空", "EmailDomainService_8", "bos-dms-business", new Object[0]));
                return operationResult;
            }
            sendEmailInfo.setTitle(msgTplEntityService.parseTplContent(billId, form, Lang.from(lang), title));
            sendEmailInfo.setContent(msgTplEntityService.parseTplContent(billId, form, Lang.from(lang), content));
            sendEmailInfo.setDesenscontent(msgTplEntityService.parseTplContent(billId, form, Lang.from(lang), desenscontent));

        } catch (Exception e) {
            operationResult.setSuccess(false);
            operationResult.setMessage(String.format(
                    ResManager.loadKDString("解析模版内容失败：%1$s", "EmailDomainService_9", "bos-dms-business", new Object[0]),
                    e.getMessage()));
        }
        return operationResult;
    }

    /**
     * Returns false in this class, so "reversed" is always false unless a subclass overrides this
     * protected hook.
     */
    protected boolean updateSendEmailFile(String formNumber, Object billId) {
        return false;
    }

    //获取单据中的附件信息
    public List<Map<String, Object>> getBillAttachmentInfo(String entityName, Object billId) {
        // Gathers file descriptors from the bill's attachment panels and attachment fields into
        // maps keyed like panel entries (name, url, size and so on). The result is de-duplicated
        // by url.
        List<String> panels = metadataEntityService.getAttachmentPanels(entityName);
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (String panel : panels) {
            List<Map<String, Object>> attachment = AttachmentServiceHelper.getAttachments(entityName, billId, panel, false);
            if (CollectionUtils.isNotEmpty(attachment)) {
                attachments.addAll(attachment);
            }
        }
        //附件字段
        List<String> files = metadataEntityService.getAttachmentFiles(entityName);
        // Field attachments are read from the bill record; each entry gets a fresh uid and the
        // current time as upload and modification time, because these maps are built here rather
        // than read from a panel.
        DynamicObject dy = BusinessDataServiceHelper.loadSingleFromCache(billId, entityName);
        for (String file : files) {
            DynamicObjectCollection dynamicObjectCollection = dy.getDynamicObjectCollection(file);
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                DynamicObject attachObj = dynamicObject.getDynamicObject("fbasedataid");
                Map<String, Object> attachMap = new HashMap<>();
                attachMap.put("description", attachObj.getString("description"));
                attachMap.put("type", attachObj.getString("type"));
                attachMap.put("url", attachObj.getString("url"));
                attachMap.put("uid", UUID.randomUUID().toString());
                attachMap.put("name", attachObj.getString("name"));
                attachMap.put("size", attachObj.get("size"));
                attachMap.put("lastModified", new Date().getTime());
                attachMap.put("uploadTime", new Date().getTime());
                attachMap.put("status", "success");
                attachments.add(attachMap);
            }
        }
        // 根据url去重
        Map<String, Map<String, Object>> uniqueAttachments = new LinkedHashMap<>();
        // The first entry per url wins, and insertion order is preserved. Entries with an empty
        // url are dropped. Example: a file present both in a panel and in a field is kept once, as
        // the panel's copy.
        for (Map<String, Object> att : attachments) {
            String url = (String) att.get("url");
            if (StringUtils.isNotEmpty(url) && !uniqueAttachments.containsKey(url)) {
                uniqueAttachments.put(url, att);
            }
        }
        return new ArrayList<>(uniqueAttachments.values());
    }

    /**
     * 将附件信息转换为MessageAttachment对象
     */
    public MessageAttachment fullMsgAttachmentFiles(List<Map<String, Object>> attDatas,
                                                    MessageAttachment messageAttachment) {
        // Downloads each described file and appends its name and bytes to the given attachment,
        // creating one when none is passed in. An empty list returns the input unchanged, which
        // may be null.
        if (CollectionUtils.isEmpty(attDatas)) {
            return messageAttachment;
        }

        // 初始化附件对象
        if (messageAttachment == null) {
            // The two lists are filled in step: a name and its bytes are always added together, so
            // their indexes stay aligned.
            messageAttachment = new MessageAttachment(
                    new ArrayList<>(attDatas.size()),
                    new ArrayList<>(attDatas.size())
            );
        }

        // 遍历处理每个附件
        for (Map<String, Object> attData : attDatas) {
            // Entries without both url and name are skipped before any download is tried.
            String url = (String) attData.get("url");
            String name = (String) attData.get("name");

            // 验证必要参数
            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(name)) {
                continue;
            }

            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                InputStream inStream = null;
                try {
                    // 获取文件输入流
                    if (url.contains("tempfile/download.do?configKey")) {
                        // Temp-file download urls are read from the temp file cache. Any other url
                        // must be absolute, and its "path" query parameter is passed to the
                        // attachment file service.
                        inStream = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url);
                    } else {
                        String[] queryParams = new URL(url).getQuery().split("&");
                        for (String queryParam : queryParams) {
                            String[] p = queryParam.split("=");
                            if ("path".equals(p[0])) {
                                inStream = FileServiceFactory.getAttachmentFileService().getInputStream(p[1]);
                            }
                        }
                    }
                    // An unresolved stream skips only this file; continue still runs the finally
                    // block and closes the output buffer.
                    if (inStream == null) {
                        logger.error("无法获取附件文件流，跳过附件: {}，URL: {}", name, url);
                        continue; // 跳过，不中断循环
                    }

                    // Reads in 8 KB chunks until end of stream so files of any size are copied
                    // whole into memory.
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = inStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, length);
                    }
                } finally {
                    if (inStream != null) {
                        inStream.close();
                    }
                }

                byte[] bytes = byteArrayOutputStream.toByteArray();

                // 检查文件内容是否有效
                if (bytes.length < 200) { // 小于200字节，可能是错误信息
                    // A very short body may be an error text instead of file content. Under 200
                    // bytes it is decoded as UTF-8, and a "file is not exist" reply is skipped
                    // instead of being attached.
                    String content = new String(bytes, StandardCharsets.UTF_8);
                    if (content.contains("file is not exist")) {
                        logger.error("附件文件不存在，跳过附件: {}，URL: {}", name, url);
                        continue;
                    }
                }

                // 添加到附件列表
                messageAttachment.getAttachmentNames().add(name);
                // Anything thrown for one file, such as a malformed url, is logged and that file
                // alone is skipped; the others still get attached.
                messageAttachment.getAttachments().add(bytes);
            } catch (Exception e) {
                logger.error("fullMsgAttachmentFiles error:", e);
            }
        }
        return messageAttachment;
    }


}

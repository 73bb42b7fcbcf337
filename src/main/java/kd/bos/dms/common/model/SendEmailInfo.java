/*
 * The data of one email to send: the bill it is about, its text (or the template text to fill it
 * from), the sender and channel, recipients and attachments.
 */
package kd.bos.dms.common.model;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.workflow.engine.msg.info.MessageAttachment;

/**
 * EmailDomainService reads this either with title and content set directly, or with msgTpl set, in
 * which case fullTplContent fills title and content from the template JSON.
 */
public class SendEmailInfo {
    private String form;
    private Object billId;
    /**
     * Title and content may hold ${field} placeholders that are filled from the bill; an empty
     * title, or one whose referenced field is empty, makes sendEmail fail without sending.
     */
    private String title;
    private String content;
    private String desenscontent;
    private String lang;
    private ILocaleString msgTpl;
    private String sender;
    /**
     * Without a sender address, sendEmail returns 未设置发件人。 and sends nothing.
     */
    private String senderEmail;
    /**
     * Taken from the template's msgchannel, unless a mapping for the sender field's user names
     * another channel.
     */
    private String channelNumber;
    /**
     * Needs at least one TO recipient with an address; CC or BCC recipients alone fail with
     * 未设置收件人邮箱.
     */
    private List<Recipient> recipients;
    /**
     * A file over MessageUtils.ATTACHMENT_LIMIT bytes makes the send fail.
     */
    private MessageAttachment attachment;
    private String fileType;
    private String printTplId;
    /**
     * Set when the sender comes from a bill field; its user is the one that field resolved to,
     * user 1002 for the operator in the tests.
     */
    private SenderType senderType;

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public Object getBillId() {
        return billId;
    }

    public void setBillId(Object billId) {
        this.billId = billId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDesenscontent() {
        return desenscontent;
    }

    public void setDesenscontent(String desenscontent) {
        this.desenscontent = desenscontent;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public ILocaleString getMsgTpl() {
        return msgTpl;
    }

    public void setMsgTpl(ILocaleString msgTpl) {
        this.msgTpl = msgTpl;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public List<Recipient> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<Recipient> recipients) {
        this.recipients = recipients;
    }

    public MessageAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MessageAttachment attachment) {
        this.attachment = attachment;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getPrintTplId() {
        return printTplId;
    }

    public void setPrintTplId(String printTplId) {
        this.printTplId = printTplId;
    }

    public SenderType getSenderType() {
        return senderType;
    }

    public void setSenderType(SenderType senderType) {
        this.senderType = senderType;
    }
}

// Stands in for the platform's MessageInfo: the message handed to the message centre.
package kd.bos.workflow.engine.msg.info;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

/**
 * Plain holder for one outgoing message, in which each setter stores its argument as given and
 * each getter hands back that same reference, so the params map and the attachment stay shared
 * with whoever set them and are not copied.
 */
public class MessageInfo {
    private ILocaleString messageTag;
    private ILocaleString messageTitle;
    private ILocaleString messageContent;
    private ILocaleString desensMessageContent;
    private ILocaleString messageSenderName;
    private String source;
    private String entityNumber;
    private String messageType;
    private String notifyType;
    private Long bizDataId;
    private Long senderId;
    private Map<String, Object> params;
    private MessageAttachment attachment;

    public void setMessageTag(ILocaleString messageTag) {
        this.messageTag = messageTag;
    }

    public ILocaleString getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(ILocaleString messageTitle) {
        this.messageTitle = messageTitle;
    }

    public ILocaleString getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(ILocaleString messageContent) {
        this.messageContent = messageContent;
    }

    public void setDesensMessageContent(ILocaleString desensMessageContent) {
        this.desensMessageContent = desensMessageContent;
    }

    public ILocaleString getMessageSenderName() {
        return messageSenderName;
    }

    public void setMessageSenderName(ILocaleString messageSenderName) {
        this.messageSenderName = messageSenderName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public void setBizDataId(Long bizDataId) {
        this.bizDataId = bizDataId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public MessageAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(MessageAttachment attachment) {
        this.attachment = attachment;
    }
}

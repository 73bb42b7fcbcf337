/*
 * One email recipient: its sending mode (TO, CC or BCC), where it came from (a customize row or a
 * bill field and its base data) and the contact name and address.
 */
package kd.bos.dms.common.model;

public class Recipient implements Cloneable {
    private String model;
    private String type;
    private String contacts;
    private String email;
    private String field;
    private String fieldName;
    private Long recipientId;
    private String recipientName;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    /**
     * An independent copy, so each contact of one base-data value gets its own recipient.
     */
    public Recipient copy() {
        try {
            return (Recipient) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stands in for the platform's message size checks.
package kd.bos.message.utils;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;

public class MessageUtils {
    /** Attachments may hold 5 MB in all. */
    public static final long ATTACHMENT_LIMIT = 5L * 1024 * 1024;
    /** Content may hold 65535 characters in any one language. */
    public static final int CONTENT_LIMIT = 65535;

    public static boolean isAttachmentBeyondLimit(List<byte[]> attachments) {
        return attachments.stream().mapToLong(bytes -> bytes.length).sum() > ATTACHMENT_LIMIT;
    }

    public static boolean isMessageContentBeyondLimit(ILocaleString content) {
        return content.values().stream().anyMatch(text -> text != null && text.length() > CONTENT_LIMIT);
    }
}

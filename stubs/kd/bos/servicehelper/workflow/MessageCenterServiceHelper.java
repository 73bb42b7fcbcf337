// Stands in for the platform's message centre: keeps well-addressed messages in an outbox instead of mailing them.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {
    private static final List<MessageInfo> OUTBOX = new ArrayList<>();

    public static List<MessageInfo> getOutbox() {
        return OUTBOX;
    }

    /**
     * Every address under email, emailCR and emailSR must be well formed; the map holds success and,
     * under data.failMsgs, the reason per failed message.
     */
    public static Map<String, Object> batchSendMessages(List<MessageInfo> messages) {
        Map<MessageInfo, String> failMsgs = new HashMap<>();
        for (MessageInfo message : messages) {
            String bad = null;
            for (String key : new String[] {"email", "emailCR", "emailSR"}) {
                Object emails = message.getParams() == null ? null : message.getParams().get(key);
                if (emails != null) {
                    for (Object email : (Collection<?>) emails) {
                        if (!String.valueOf(email).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                            bad = String.valueOf(email);
                        }
                    }
                }
            }
            if (bad == null) {
                OUTBOX.add(message);
            } else {
                failMsgs.put(message, "邮箱地址格式不正确：" + bad);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("failMsgs", failMsgs);
        Map<String, Object> result = new HashMap<>();
        result.put("success", failMsgs.isEmpty());
        result.put("data", data);
        return result;
    }
}

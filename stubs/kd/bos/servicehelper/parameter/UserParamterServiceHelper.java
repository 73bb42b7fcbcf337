// Stands in for the platform's user parameter service: values saved per user, form and key.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

public class UserParamterServiceHelper {
    private static final Map<String, String> PARAMETERS = new HashMap<>();

    public static void saveUserCustParameter(long userId, String formId, String key, String value) {
        PARAMETERS.put(userId + "/" + formId + "/" + key, value);
    }

    public static String getUserCustParameter(long userId, String formId, String key) {
        return PARAMETERS.get(userId + "/" + formId + "/" + key);
    }
}

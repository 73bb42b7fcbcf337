// Stands in for the platform's attachment service: the files stored per bill and attachment panel.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentServiceHelper {
    private static final Map<String, List<Map<String, Object>>> PANELS = new HashMap<>();

    public static void saveAttachments(String formId, Object pkId, String panel, List<Map<String, Object>> files) {
        PANELS.put(formId + "/" + pkId + "/" + panel, files);
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String panel, boolean includeTemp) {
        return PANELS.get(formId + "/" + pkId + "/" + panel);
    }
}

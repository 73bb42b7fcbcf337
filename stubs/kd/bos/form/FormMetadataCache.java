// Stands in for the platform's form metadata: a form's config, made on first use with the form's own entity.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormMetadataCache {
    private static final Map<String, FormConfig> CONFIGS = new HashMap<>();

    public static FormConfig getFormConfig(String formNumber) {
        return CONFIGS.computeIfAbsent(formNumber, FormConfig::new);
    }
}

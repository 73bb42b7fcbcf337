// Stands in for the platform's ILocaleString: texts keyed by language name.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getLocaleValue();
}

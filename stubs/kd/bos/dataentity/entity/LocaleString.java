// Stands in for the platform's LocaleString: a map of language name to text.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public LocaleString() {
    }

    /**
     * Holds the text under the current language.
     */
    public LocaleString(String value) {
        put(Lang.get().toString(), value);
    }

    @Override
    public String getLocaleValue() {
        return get(Lang.get().toString());
    }
}

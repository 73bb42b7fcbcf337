// Stands in for the platform's Lang: the supported languages.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US, zh_TW;

    /**
     * The current language: this stand-in serves zh_CN alone.
     */
    public static Lang get() {
        return zh_CN;
    }

    /**
     * The language of that name, or null.
     */
    public static Lang from(String name) {
        for (Lang lang : values()) {
            if (lang.name().equals(name)) {
                return lang;
            }
        }
        return null;
    }
}

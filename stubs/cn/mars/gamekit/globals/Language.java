// Stand-in for the publisher's game SDK (not served): see MarsGameKitJava.
package cn.mars.gamekit.globals;

public enum Language {
    EN("en"), ZH_CN("zh-CN"), ZH_TW("zh-TW"), JA("ja"), KO("ko"), RU("ru"), ES("es"), PT("pt"), FR("fr"), DE("de");

    public static final Companion Companion = new Companion();

    private final String lang;

    Language(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public static final class Companion {
        /** null when the value names no language */
        public Language getEnumByValue(String value) {
            for (Language language : values()) {
                if (language.lang.equalsIgnoreCase(value)) {
                    return language;
                }
            }
            return null;
        }
    }
}

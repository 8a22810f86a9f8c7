package unnamed;

/**
 * Subtitle languages by the three-letter code the OpenSubtitles search takes (ISO 639-2/B). The
 * constant names are the language names the Subscene results show. toString gives the code, which
 * fromCode reads back.
 */
public enum SubtitleLanguage {
    Albanian("alb", "sqi"),
    Arabic("ara"),
    Armenian("arm", "hye"),
    Basque("baq", "eus"),
    Bengali("ben"),
    Bosnian("bos"),
    Brazilian_Portuguese("pob"),
    Bulgarian("bul"),
    Catalan("cat"),
    Chinese("chi", "zho"),
    Croatian("hrv"),
    Czech("cze", "ces"),
    Danish("dan"),
    Dutch("dut", "nld"),
    English("eng"),
    Estonian("est"),
    Finnish("fin"),
    French("fre", "fra"),
    Galician("glg"),
    Georgian("geo", "kat"),
    German("ger", "deu"),
    Greek("ell", "gre"),
    Hebrew("heb"),
    Hindi("hin"),
    Hungarian("hun"),
    Icelandic("ice", "isl"),
    Indonesian("ind"),
    Italian("ita"),
    Japanese("jpn"),
    Korean("kor"),
    Latvian("lav"),
    Lithuanian("lit"),
    Macedonian("mac", "mkd"),
    Malay("may", "msa"),
    Norwegian("nor", "nob"),
    Persian("per", "fas"),
    Polish("pol"),
    Portuguese("por"),
    Romanian("rum", "ron"),
    Russian("rus"),
    Serbian("scc", "srp"),
    Slovak("slo", "slk"),
    Slovenian("slv"),
    Spanish("spa"),
    Swedish("swe"),
    Thai("tha"),
    Turkish("tur"),
    Ukrainian("ukr"),
    Vietnamese("vie"),
    undefined("und");

    private final String code;
    /**
     * The other three-letter code of the language (ISO 639-2/T, as Locale.getISO3Language gives
     * it), or null when it has only one.
     */
    private final String otherCode;

    SubtitleLanguage(String code) {
        this(code, null);
    }

    SubtitleLanguage(String code, String otherCode) {
        this.code = code;
        this.otherCode = otherCode;
    }

    public String getCode() {
        return code;
    }

    /**
     * Matches either code, ignoring case. An unknown or null code gives undefined when
     * undefinedIfUnknown is set, else null.
     */
    public static SubtitleLanguage fromCode(String code, boolean undefinedIfUnknown) {
        if (code != null) {
            for (SubtitleLanguage language : values()) {
                if (language.code.equalsIgnoreCase(code) || code.equalsIgnoreCase(language.otherCode)) {
                    return language;
                }
            }
        }
        return undefinedIfUnknown ? undefined : null;
    }

    @Override
    public String toString() {
        return code;
    }
}

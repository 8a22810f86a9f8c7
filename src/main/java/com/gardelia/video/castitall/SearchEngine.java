package com.gardelia.video.castitall;

/**
 * Search engines identified by a numeric value; %s in each template is replaced by the search
 * text.
 */
public enum SearchEngine {

    GOOGLE(0,"https://www.google.com/search?q=%s"),
    YAHOO(1,"https://search.yahoo.com/search?p=%s"),
    BING(2,"https://www.bing.com/search?q=%s"),
    DUCKDUCKGO(3,"https://duckduckgo.com/?q=%s"),
    YANDEX(4,"https://yandex.com/search/?text=%s");

    /**
     * Identifies the engine apart from the ordinal, though the two are equal for every constant
     * here.
     */
    private final int value;
    private String urlTemplate;

    /**
     *
     * @param value value used to identify the engine
     * @param urlTemplate is the search URL with %s variable that gets replaced with search text
     */
    private SearchEngine(int value, String urlTemplate){
        this.value = value;
        this.urlTemplate = urlTemplate;
    }



    public String getUrlTemplate(){
        return urlTemplate;
    }

    public int getValue(){
        return value;
    }
}

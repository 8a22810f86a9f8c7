/*
 * An enum that pairs each built-in browser identity with a display name and the user-agent string
 * to send, and lets each one collect host suffixes. Each constant is a single process-wide
 * instance, so hosts added through addHost stay attached to it for every caller. matches then
 * parses a URL's host and checks it against that list by suffix.
 */
package com.gardelia.video.castitall.db;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in user agents. DatabaseHelper stores each one in the USERAGENT table (rows then read
 * back as Session2); hosts registered with addHost get the preset's user agent by default.
 */
public enum UserAgentPreset {
    /**
     * The first argument is the label shown to the user; the second is the exact header value
     * returned by getUserAgent.
     */
    CHROME_NEXUS_4_UA("Chrome (Nexus 4)", "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36"),
    ANDROID_CHROME_56_UA("Chrome 56 (Android)", "Mozilla/5.0 (Linux; Android 7.0; Nexus 5X Build/NRD90M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Mobile Safari/537.36"),
    DESKTOP_MODE("Desktop mode", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36"),
    FIREFOX_56_WIN_10("Firefox 56 (Windows 10)", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:56.0) Gecko/20100101 Firefox/56.0"),
    CHROME_61_WIN_10("Chrome 61 (Windows 10)", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36"),
    FIREFOX_56_ANDROID_8("Firefox 56 (Android 8)", "Mozilla/5.0 (Android 8.0.0; Mobile; rv:56.0) Gecko/56.0 Firefox/56.0"),
    IPAD_IO12("iPad (iOS 12)", "Mozilla/5.0 (iPad; CPU OS 12_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/12.0 Mobile/15E148 Safari/604.1");

    private final String name;
    private final String userAgent;
    /**
     * Starts empty for every constant and only grows. Duplicates are kept, and nothing here
     * removes an entry.
     */
    private final List<String> hosts = new ArrayList<>();

    UserAgentPreset(String name, String userAgent) {
        this.name = name;
        this.userAgent = userAgent;
    }

    public String getName() {
        return name;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void addHost(String host) {
        hosts.add(host);
    }

    /** True when the url's host ends with one of the added hosts. */
    public boolean matches(String url) {
        // A null url, or one that parses without a host (a bare path, for example), yields a null
        // host, and matching stops with false.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String h : hosts) {
            // This is a plain suffix test: host "cdn.a.tv" matches an added "a.tv". With no hosts
            // added, the loop never runs and the result is false.
            if (host.endsWith(h)) {
                return true;
            }
        }
        return false;
    }
}

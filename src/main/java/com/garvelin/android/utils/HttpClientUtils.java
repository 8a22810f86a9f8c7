/*
 * Tracks the device's local network address and provides URL, domain, content-type and HTTP fetch
 * helpers. Class loading reads the current wifi address once and registers a WifiStateReceiver for
 * network-state and connectivity broadcasts. Each such broadcast first updates wifiAddress from
 * WifiManager, then schedules refreshIpAddress on a background executor. That task scans network
 * interfaces, reconciles the result with wifiAddress and stores the choice in the shared static
 * ipAddress. getIpAddress and getEncodedIp read that cached value, and only schedule a refresh
 * when it is still null. fetchResponse builds a fresh OkHttp client for each call, and
 * isRequestSuccessful wraps it and closes the response.
 */
package com.garvelin.android.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.BackgroundExecutor;
import unnamed.WebViewProxy;

public class HttpClientUtils {
    static final String TAG = "com.garvelin.android.utils.v";
    /**
     * refreshIpAddress hands its interface scan to this executor through execute, so callers don't
     * wait for it.
     */
    private static final BackgroundExecutor executor = new BackgroundExecutor();
    /**
     * Holds the address chosen by the last refreshIpAddress run. It is null until the first run
     * finishes, and can become an empty string when the scan finds nothing and wifiAddress is
     * empty too.
     */
    private static String ipAddress = null;
    /**
     * Dotted IPv4 text derived from WifiManager by updateWifiAddress. It is null when WifiManager
     * reports 0 or the bytes can't be turned into an address.
     */
    private static String wifiAddress = null;

    static {
        // Runs once, when the class loads. Any failure here is only logged, which leaves
        // wifiAddress null and no receiver registered, so no broadcast-driven refresh will occur.
        try {
            Application app = AppSupport.getInstance().getApplication();
            WifiManager wm = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Seeds wifiAddress now rather than waiting for the first broadcast to arrive.
            updateWifiAddress(wm);
            IntentFilter f = new IntentFilter();
            f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            f.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            final BroadcastReceiver b = new WifiStateReceiver(wm);
            app.registerReceiver(b, f);
        } catch (Throwable e) {
            Log.w(TAG, "Unable to register wifi broadcast receiver", e);
            AppSupport.logException(e);
        }
    }

    public static void updateWifiAddress(WifiManager wm) {
            try {
                WifiInfo winfo = wm.getConnectionInfo();
                if(winfo != null) {
                    int i = winfo.getIpAddress();
                    // An address of 0 means none is assigned, so the cached value is cleared.
                    if(i != 0) {
                        byte[] ipAddress = null;
                        if(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                            // If little-endian, reverse the byte order.
                            i = Integer.reverseBytes(i);
                        }
                        ipAddress = BigInteger.valueOf(i).toByteArray();
                        if(ipAddress != null && ipAddress.length > 0) {
                            try {
                                InetAddress addr = InetAddress.getByAddress(ipAddress);
                                wifiAddress = addr.getHostAddress();
                                String message = "Got wifi ip " + wifiAddress;
                            } catch (UnknownHostException ex) {
                                Log.e(TAG, "Unable to get host address " + i);
                                AppSupport.log("Unable to get ip from " + i);
                                AppSupport.logException(new Exception("Unable to get ip from " + i, ex));
                                wifiAddress = null;
                            }
                        }
                    } else {
                        Log.e(TAG, "Unable to get host address " + i);
                        AppSupport.log("Unable to get ip from " + i);
                        wifiAddress = null;
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, t);
                AppSupport.logException(t);
            }

    }

    /**
     * Offset an ip inside a private network to a common address so it may
     * be encoded to a shorter value
     *
     * @param localAddressLong an localAddressLong in long
     * @return a new offsetted value to compress
     */
    private static long offsetFromPrivateRange(long localAddressLong) {
        for(long[] pr : privateRanges) {
            if (localAddressLong > pr[0] && localAddressLong < pr[1]) {
                return (localAddressLong - pr[0]);
            }
        }
        return localAddressLong;
    }

    public static String resolveUrl(String baseUrl, String relative) {
        String retVal = relative;
        try {
            if(relative.startsWith("http://") || relative.startsWith("https://") ) {
                retVal = relative;
            } else if(relative.startsWith("//")) {
                //As per RFC 1808,  network-path portion
                URL url = new URL(baseUrl);
                retVal = url.getProtocol()+":"+relative;
            } else {
                //Resolve the path against the base url's server
                File f = new File(relative);
                URL url = new URL(baseUrl);

                // getPort returns -1 when the URL names no port, so the scheme's default (80 or
                // 443) is written instead.
                int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
                // A leading slash makes the path absolute, so it replaces baseUrl's path entirely.
                if(f.isAbsolute()) {
                    retVal = url.getProtocol() + "://" + url.getHost() + ":" + port + relative;
                } else {
                    File baseUrlFile = new File(url.getPath());
                    File baseDIr = null;
                    // File is used here only for path arithmetic. A URL path ending in a slash is
                    // treated as a directory; otherwise its last segment is dropped.
                    if (url.getPath().endsWith("/")) {
                        baseDIr = baseUrlFile;
                    } else {
                        baseDIr = baseUrlFile.getParentFile();
                    }
                    retVal = url.getProtocol() + "://" + url.getHost() + ":" + port + new File(baseDIr, relative).getAbsolutePath();
                }
            }
        } catch (IOException ex) {
            Log.w(TAG, ex);
        }
        return retVal;
    }

    /**
     * Returns the WebView cookie string that CookieManager holds for url, or null when
     * CookieManager throws IllegalArgumentException.
     */
    public static String getCookies(String url) {
        try {
            final CookieManager cookieManager = CookieManager.getInstance();
            return cookieManager.getCookie(url);
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "Error getting cookies", ex);
            AppSupport.logException(ex);
            return null;
        }
    }

    /**
     * Looks at every non-loopback address on every interface. With wifiOnly set, it returns the
     * first private IPv4 address found on a non-point-to-point interface whose name contains wlan.
     * Every other IPv4 address it sees overwrites fallback, so the last one seen is kept. Without
     * wifiOnly it skips IPv4 and returns the first IPv6 address found on a non-point-to-point
     * interface. When nothing qualifies it returns fallback, which is empty if no candidate was
     * seen at all.
     */
    private static String findLocalAddress(boolean wifiOnly){
        String fallback = "";
        try {
            List<NetworkInterface> nets = Collections.list(NetworkInterface.getNetworkInterfaces());//获取设备的网络接口列表
            for (NetworkInterface netint : nets) {//遍历网络接口
                List<InetAddress> inets = Collections.list(netint.getInetAddresses());
                for (InetAddress inetAddress : inets) {
                    if(!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        String netintInfo = "Going to look at ip " + ip.toUpperCase() + " with name " + netint.getName() + " and " + netint.getDisplayName();
                    }
                }
            }
            for (NetworkInterface netint : nets) {//遍历网络接口
                List<InetAddress> inets = Collections.list(netint.getInetAddresses());
                for (InetAddress inetAddress : inets) {
                    if(!inetAddress.isLoopbackAddress()) {
                        // Upper-casing only changes hex letters and scope names in IPv6 text;
                        // isIPv4Address then tests the dotted form.
                        String ip = inetAddress.getHostAddress().toUpperCase();
                        boolean isIpv4Address = org.apache.http.conn.util.InetAddressUtils.isIPv4Address(ip);
                        AppSupport.log("Got address " + ip + " is ipv4? " + isIpv4Address);
                        if(wifiOnly) {
                            if (isIpv4Address) {
                                String netName = netint.getName();
                                AppSupport.log("Got interface " + netName + " with address " + ip);
                                if(!netint.isPointToPoint() && TextUtils.isEmpty(netName) == false && netName.trim().toLowerCase().contains("wlan")) {
                                    //This must be the interface used for wifi
                                    if(isPrivateIp(ip)) {
                                        AppSupport.log("Returning " + ip);
                                        return ip;
                                    } else {
                                        AppSupport.log("Setting fail safe because it doesn't appear to be private " + ip);
                                        fallback = ip;
                                    }
                                } else {
                                    AppSupport.log("Setting fail safe because of net name " + ip);
                                    fallback = ip;
                                }
                            }
                        } else {
                            //Ipv6
                            if(!isIpv4Address) {
                                // Link-local IPv6 text carries a scope suffix, so FE80::1%WLAN0
                                // becomes FE80::1.
                                int delim = ip.indexOf('%');
                                if(delim >= 0) {
                                    ip = ip.substring(0, delim);
                                }
                                AppSupport.log("Returning ipv6 shorten " + ip);
                                // A point-to-point address is only kept as fallback, so a later
                                // regular interface still wins.
                                if(netint.isPointToPoint() == false) {
                                    AppSupport.log("Returning ipv6 " + ip);
                                    return ip;
                                }
                                fallback = ip;
                                AppSupport.log("Setting fail safe ipv6 " + ip);
                            }
                        }
                    }
                }
            }
        }
        catch (SocketException ex) {
            Log.w(TAG, "Error getting address", ex);
            AppSupport.logException(ex);
        }
        if(fallback == null) {
            AppSupport.logException(new Exception("Fail safe was null"));
        }
        return fallback;
    }

    /**
     * Callback that receives every intent WifiStateReceiver gets, after the address refresh for
     * that intent has been scheduled.
     */
    public static interface IntentListener {
        public void onIntentReceived(Intent intent);
    }

    /**
     * Copy-on-write, so a listener can be added or removed while WifiStateReceiver is iterating.
     * Adding the same listener twice stores it once.
     */
    static Set<IntentListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Prevents queuing a refresh while one is running. It is volatile so that the flag set on the
     * executor thread is seen by callers on other threads.
     */
    private static volatile boolean updating = false;

    /**
     * Starts true and is rewritten only when both addresses are non-empty and equal ignoring case,
     * so it becomes false only when they differ in letter case alone.
     */
    private static boolean ipsMatch = true;

    public static void addListener(IntentListener listener) {
        HttpClientUtils.listeners.add(listener);
    }

    public static void removeListener(IntentListener listener) {
        HttpClientUtils.listeners.remove(listener);
    }

    public static String getShortDomain(String domain) {
        try {
            String[] domainChunks = domain.split("\\.");
            int chunkLength = domainChunks.length;
            int chunkToUse = chunkLength - 2;
            if (chunkLength > 2) {
                //have more than two domains
                String lastParam = domainChunks[chunkLength - 1];
                String nextLastParam = domainChunks[chunkToUse];
                if (lastParam.length() <= 2 && nextLastParam.length() <= 2) {
                    chunkToUse = chunkLength - 3;
                }

            }
            if (chunkToUse >= chunkLength) {
                chunkToUse = chunkLength - 1;
            }
            // A single-label name gives -1 here, and clamping it to 0 returns the name whole.
            if (chunkToUse < 0) {
                chunkToUse = 0;
            }
            String retVal = "";
            for (int t = chunkToUse; t < chunkLength; t++) {
                retVal += domainChunks[t];
                if (t + 1 < chunkLength) {
                    retVal += ".";
                }
            }
            return retVal;
        } catch (Throwable th) {
            Log.w(TAG, "Unable to get short domain for " + domain, th);
            AppSupport.logException(new Exception("Can't get short domain for " + domain, th));
            return domain;
        }
    }

    /**
     * The pattern strings are compile-time constants and are inlined, so these compile against
     * their values even though they are declared further down.
     */
    private static Pattern ipv4Pattern = Pattern.compile(HttpClientUtils.IPADDRESS_PATTERN);

    private static Pattern hostPattern = Pattern.compile(HttpClientUtils.HOST_PATTERN);

    /**
     * Every part of the group is repeatable zero times, so matches() also accepts the empty
     * string. Digits and dots are allowed too.
     */
    private static final String HOST_PATTERN =
            "(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-\\.]*[a-zA-Z0-9]))*";

    private static final String IPADDRESS_PATTERN =
            "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

    public static boolean isHostOrIp(String host) {
        boolean isIpv4 = isIpv4(host);
        if(isIpv4) {
            return true;
        } else {
            Matcher matcher = hostPattern.matcher(host);
            return matcher.matches();
        }
    }

    public static boolean isIpv4(String potentialIPv4) {
        Matcher matcher = ipv4Pattern.matcher(potentialIPv4);
        return matcher.matches();
    }

    public static long ipToLong(final String ipAddress) {
        final String[] quads = ipAddress.split("\\.");
        long ipAddressLong = 0L;

        for (int i = 0; i < quads.length; ++i) {
            final int quad = Integer.parseInt(quads[i]);
            ipAddressLong += quad * Math.pow(0x100, 3 - i);
        }

        return ipAddressLong;
    }

    /**
     *
     * The Internet Assigned Numbers Authority (IANA) has reserved the
     * following three blocks of the IP address space for private
     * internets:
     *
     * 10.0.0.0        -   10.255.255.255  (10/8 prefix)
     * 172.16.0.0      -   172.31.255.255  (172.16/12 prefix)
     * 192.168.0.0     -   192.168.255.255 (192.168/16 prefix)
     */
    private static long[][] privateRanges = new long[][]{
            {ipToLong("192.168.0.0"), ipToLong("192.168.255.255")},
            {ipToLong("10.0.0.0"), ipToLong("10.255.255.255")},
            {ipToLong("172.16.0.0"), ipToLong("172.31.255.255")}
    };

    public static String getEncodedIp() {
        String ip = getIpAddress(true);
        if(TextUtils.isEmpty(ip)==false) {
            long l = HttpClientUtils.ipToLong(ip);
            long f = HttpClientUtils.offsetFromPrivateRange(l);
            String enc = Long.toString(f, 36);
            if(enc.length()==1) {
                enc = "0" + enc;
            }
            return enc;
        }
        return null;
    }

    public static String getWifiAddress() {
        return wifiAddress;
    }

    /**
     * Reconciles the scan result with wifiAddress. If only the wifi value exists, it is used. If
     * both exist and differ ignoring case, the wifi value wins only when it is private and the
     * scanned one is not; otherwise the scan wins. If only the scan exists, it is kept.
     */
    public static void refreshIpAddress() {
        if(HttpClientUtils.updating == false) {
            HttpClientUtils.executor.execute(new Runnable() {
                @Override
                public void run() {
                    HttpClientUtils.updating = true;
                    try {
                        final String latest = HttpClientUtils.findLocalAddress(true);
                        final String previous = HttpClientUtils.ipAddress;
                        String changeMessage = "IPs changing from " + previous + " to " + latest;
                        HttpClientUtils.ipAddress = latest;
                        String ipsMessage = "Got ips " + HttpClientUtils.ipAddress + " and " + HttpClientUtils.wifiAddress;
                        boolean ipAddressEmpty = TextUtils.isEmpty(HttpClientUtils.ipAddress);
                        boolean wifiAddressEmpty = TextUtils.isEmpty(HttpClientUtils.wifiAddress);
                        // findLocalAddress returns an empty string when nothing qualifies, which
                        // makes this branch fall back to the WifiManager address.
                        if(ipAddressEmpty && !wifiAddressEmpty) {
                            AppSupport.logException(new Exception("IPs don't match " +
                                    "(ipv4 is null) " +
                                    HttpClientUtils.ipAddress + " - " + " " +
                                    HttpClientUtils.wifiAddress + " " +
                                    "going to use " + HttpClientUtils.wifiAddress));
                            HttpClientUtils.ipAddress = HttpClientUtils.wifiAddress;
                        } else if(!ipAddressEmpty && wifiAddressEmpty) {
                            AppSupport.logException(new Exception("IPs don't match " +
                                    "(wifi is null) " +
                                    HttpClientUtils.ipAddress + " - " + " " +
                                    HttpClientUtils.wifiAddress + " " +
                                    "going to use " + HttpClientUtils.ipAddress));
                        } else if(!ipAddressEmpty && !wifiAddressEmpty && !HttpClientUtils.ipAddress.equalsIgnoreCase(HttpClientUtils.wifiAddress)) {
                            String fallback = null;
                            if(!HttpClientUtils.isPrivateIp(HttpClientUtils.ipAddress) && HttpClientUtils.isPrivateIp(HttpClientUtils.wifiAddress)) {
                                fallback = HttpClientUtils.wifiAddress;
                            } else {
                                fallback = HttpClientUtils.ipAddress;
                            }
                            AppSupport.logException(new Exception("IPs don't match " +
                                    "(neither is null) " +
                                    HttpClientUtils.ipAddress + " - " + " " +
                                    HttpClientUtils.wifiAddress + " " +
                                    "going to use " + fallback));
                            HttpClientUtils.ipAddress = fallback;
                        } else {
                            if (!ipAddressEmpty) {
                                boolean match = HttpClientUtils.ipAddress.equals(HttpClientUtils.wifiAddress);
                                AppSupport.logValues("ipaddress match ", String.valueOf(match), String.valueOf(wifiAddressEmpty));
                                if(!match) {
                                    AppSupport.logException(new Exception("ipmatch " + HttpClientUtils.wifiAddress + " : " + HttpClientUtils.ipAddress));
                                }
                                // Reached only when both values are non-empty and equal ignoring
                                // case, or both are empty. In the both-empty case ipsMatch keeps
                                // its old value.
                                HttpClientUtils.ipsMatch = match;
                            }
                        }
                        // This compares the raw scan result with ipAddress as it was before this
                        // run, not with the reconciled value. The first test compares references,
                        // so it is true for distinct String objects even when their text is equal.
                        // The call is skipped only when both are the same object or both are null.
                        if(previous != latest || latest != null && !latest.equals(previous)) {
                            WebViewProxy.addNonProxyHostAndApply(latest);
                        }
                    } finally {
                        // Cleared in finally so that an exception during the scan doesn't block
                        // every later refresh.
                        HttpClientUtils.updating = false;
                    }
                }
            });
        }
    }

    /**
     * Returns the cached value without waiting. A null cache only schedules a refresh, so that
     * call itself still returns null.
     */
    public static String getIpAddress(boolean refreshIfNeeded) {
        if(HttpClientUtils.ipAddress == null) {
            refreshIpAddress();
            AppSupport.logException(new Exception("Unable to return ipaddress because it is null"));
        }
        return HttpClientUtils.ipAddress;
    }

    public static boolean isPrivateIp(final String ipAddress) {
        //private ip ranges as described in RFC 1918

            if (ipAddress.startsWith("192.168.")
                    || ipAddress.startsWith("172.16.")
                    || ipAddress.startsWith("172.17.")
                    || ipAddress.startsWith("172.18.")
                    || ipAddress.startsWith("172.19.")
                    || ipAddress.matches("172\\.2\\d\\..*")
                    || ipAddress.startsWith("172.30.")
                    || ipAddress.startsWith("172.31.")
                    || ipAddress.startsWith("10.")) {
                return true;
            }

        return false;
    }

    /**
     * Whether it is acting as a hotspot or not
     *
     * @param context context used to reach the wifi service
     * @return true if the device is acting as a wifi hotspot
     */
    public static boolean isHotspotEnabled(Context context) {
        try {
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The method is looked up by reflection. If it is missing, throws, or returns null
            // (which fails unboxing inside the try), the catch logs the error and false is
            // returned.
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            Boolean invoke = (Boolean) method.invoke(wifiManager);
            String message = "Acting as hotspot " + invoke;
            return invoke;
        } catch (Throwable t) {
            Log.w(TAG, "Error checking whether it is a hotspot", t);
            AppSupport.logException(t);
        }
        return false;
    }

    /**
     * fetchResponse calls this before applying its own settings, so the timeouts and redirect
     * options it sets afterwards override anything set here.
     */
    public static void configureClient(OkHttpClient.Builder builder) {
        //do nothing by default.
    }

    public static boolean isIpsMatch() {
        return ipsMatch;
    }

    /**
     * Performs a blocking GET on the caller's thread with 45-second connect, read and write
     * timeouts, following redirects. Returns the open Response whatever its status, and the caller
     * must close it. Returns null after an I/O failure or an invalid url or header.
     */
    public static Response fetchResponse(String url, Map<String, String> headers) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        configureClient(builder);

        if (AppSupport.getInstance().shouldBypassProxy()) {
            builder.proxy(Proxy.NO_PROXY);
        }
        builder.connectTimeout(45, TimeUnit.SECONDS);
        builder.readTimeout(45, TimeUnit.SECONDS);
        builder.writeTimeout(45, TimeUnit.SECONDS);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        final OkHttpClient okClient = builder.build();
        try {
            final Request.Builder xbmcFetchHeaderRequestBuilder = new Request.Builder().get().url(url);
            // headers must be non-null. An invalid header name or value throws
            // IllegalArgumentException, which is caught below.
            for (String key : headers.keySet()) {
                xbmcFetchHeaderRequestBuilder.addHeader(key, headers.get(key));
            }
            return okClient.newCall(xbmcFetchHeaderRequestBuilder.build()).execute();
        } catch (IOException | IllegalArgumentException ioe) {
            Log.w(TAG, "Got exception for " + url, ioe);
        }
        return null;
    }

    /**
     * Returns true only for 2xx statuses. The response is closed in finally whichever way
     * isSuccessful comes out.
     */
    public static boolean isRequestSuccessful(String url, Map<String, String> headers) {
        Response response = fetchResponse(url, headers);
        if(response != null) {
            try {
                return response.isSuccessful();
            } finally {
                response.close();
            }
        }
        return false;
    }

    public static String encodeUrl(String url) {
        if(url == null) {
            return null;

        }

        URL url1 = null;
        try {
            url1 = new URL(url);
            int port = url1.getPort();
            int defaultPort = port < 0 ? url1.getDefaultPort() : port;
            URI uri = new URI(url1.getProtocol(), url1.getUserInfo(), url1.getHost(), defaultPort, url1.getPath(), url1.getQuery(), url1.getRef());
            url1 = uri.toURL();

            return url1.toString();
        } catch (URISyntaxException | MalformedURLException ex) {
            Log.w(TAG, "Error encoding url " + url, ex);
            AppSupport.logException(new Exception("Failed to encode url " + url1, ex));
        }
        return url;
    }

    /**
     * Drops everything from the first ';', so text/html; charset=UTF-8 gives text/html. Input
     * without ';' is returned untouched, including any surrounding whitespace.
     */
    public static String stripContentTypeParams(String contentType) {
        if(contentType.contains(";")) {
            contentType = contentType.split(";")[0].trim();
        }
        return contentType;
    }

    /**
     * Captures the text after the first "charset=" up to the next ';' or the end. Quotes or
     * trailing spaces are kept, matching is case-sensitive so "Charset=" is not found, and no
     * match yields null.
     */
    public static String getCharset(String contentType) {
        //The pattern matches a charset, for example:
        //Content-Type: text/html; charset=ISO-8859-4
        final String CHARSET_REGEXP = "(?<=charset=)[^;]*";
        String charset = null;

        Pattern pattern = Pattern.compile(CHARSET_REGEXP);
        Matcher matcher = pattern.matcher(contentType);
        if (matcher.find())
            charset = matcher.group(0);

        return charset;
    }
}

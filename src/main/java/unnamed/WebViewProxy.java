/*
 * Routes a WebView's HTTP traffic through a given proxy host and port by reaching into WebView and
 * framework internals through reflection, with the technique chosen by SDK level. Two static
 * strings hold the same exclusion list, built at class load from loopback and ADS_HOSTS.
 * proxyExceptions is comma-separated and passed to ProxyProperties; nonProxyHosts is
 * pipe-separated and written to http.nonProxyHosts. applyProxy is the entry point. The
 * receiver-based paths also set JVM proxy system properties and replay a proxy-change intent to
 * framework listeners. Caught reflective failures end in false rather than an exception.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;
import android.webkit.WebView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.apache.http.HttpHost;

import com.garvelin.android.utils.AppSupport;

public class WebViewProxy {
    private static final String TAG = "r50";

    /**
     * Hosts kept off the proxy; a leading dot marks a whole domain and becomes a "*" wildcard in
     * nonProxyHosts, while proxyExceptions keeps each entry as written.
     */
    public static final String[] ADS_HOSTS = new String[]{".opensubtitles.org",
            ".mopub.com",
            ".mobfox.com",
            ".jumptap.com",
            ".aarki.net",
            ".rfihub.com",
            ".medialytics.com",
            ".mydas.mobi",
            ".adsafeprotected.com",
            ".googlesyndication.com",
            ".celtra.com",
            ".ib-ibi.com",
            ".insightexpressai.com",
            ".vizu.com",
            ".admathhd.com",
            ".scorecardresearch.com",
            ".lfstmedia.com",
            ".justad.mobi",
            ".ubimo.com",
            ".bluekai.com",
            ".flashtalking.com",
            ".adnxtr.com",
            ".tresensa.com",
            ".iasds01.com",
            ".google-analytics.com",
            ".applift.com",
            ".king.com",
            ".quality-ueser-converts.com",
            ".turn.com",
            ".doubleclick.net",
            ".millennialmedia.com",
            ".moatads.com",
            ".betrad.com",
            ".amgdgt.com",
            ".rlcdn.com",
            "ads-bidder-api.twitter.com",
            "ads.yahoo.com",
            "suggestqueries.google.com",
            ".bkrtx.com",
            ".serving-sys.com",
            ".liftoff.io",
            ".motrixi.com",
            ".w55c.net",
            ".adnxs.com",
            ".amazon-adsystem.com",
            ".ipredictive.com",
            ".rundsp.com",
            ".runadtag.com",
            ".doubleverify.com",
            ".openx.net",
            ".unicornmedia.com",
            ".measurementapi.com",
            ".bidsystem.com",
            ".advertising.com",
            ".inmobi.com",
            ".mxptint.net",
            ".fiksu.com",
            ".avocarrot.com",
            ".inmobicdn.net",
            ".nexage.com",
            ".applovin.com",
            ".mmnetwork.mobi",
            ".adyapper.com",
            ".appia.com",
            ".admarvel.com",
            ".crashlytics.com",
            ".bttrack.com",
            ".bidswitch.net",
            ".starbolt.io",
            ".lqm.io",
            ".bidderrtb.com",
            "adrta.com",
            ".vrtzads.com",
            ".vdopia.com",
            ".btrll.com",
            ".pma-network.com",
            ".zemanta.com",
            ".googleapis.com"};

    /**
     * Comma-separated exclusion list passed to ProxyProperties by the SDK 14 to 18 paths; starts
     * with loopback and gains every ADS_HOSTS entry at class load.
     */
    private static String proxyExceptions = "localhost,127.0.0.1";
    /**
     * Pipe-separated list in the http.nonProxyHosts format; it grows through addNonProxyHost and
     * reaches the JVM only when applyNonProxyHosts runs.
     */
    private static String nonProxyHosts = "localhost|127.0.0.1";

    /**
     * Reads a possibly private field, then puts its accessible flag back as it was before the
     * read.
     */
    private static Object getFieldValue(Field f, Object src) throws IllegalAccessException {
        Object fieldValue;
        boolean isAccessible = f.isAccessible();
        f.setAccessible(true);
        fieldValue = f.get(src);
        f.setAccessible(isAccessible);
        return fieldValue;
    }

    static {
        // Static initialisers run in textual order, so this loop sees ADS_HOSTS and both lists
        // already set; placed above those fields it would read a null array. For ".example.com",
        // proxyExceptions gains ",.example.com" and nonProxyHosts gains "|*.example.com".
        for (String adsHost : ADS_HOSTS) {
            proxyExceptions = proxyExceptions + "," + adsHost;
            addNonProxyHost(adsHost);
        }
    }

    /**
     * Changes to nonProxyHosts have no effect on the JVM until this writes them to
     * http.nonProxyHosts.
     */
    private static void applyNonProxyHosts() {
        System.setProperty("http.nonProxyHosts", nonProxyHosts);
    }

    private static void addNonProxyHost(String host) {
        // Each entry is compared whole, so a host that is only part of an existing entry is still
        // added: "turn.com" is added even when ".turn.com" is present.
        if (!("|" + nonProxyHosts + "|").contains("|" + (host.startsWith(".") ? "*" + host : host) + "|")) {
            // Dotted hosts are stored as wildcards so that subdomains also bypass the proxy; a
            // host already listed is skipped by the check above.
            if (host.startsWith(".")) {
                nonProxyHosts += "|*" + host;
            } else {
                nonProxyHosts += "|" + host;
            }
        }
    }

    /**
     * Sets the JVM-wide HTTP proxy and its exclusions; no HTTPS proxy host is set here, and
     * https.nonProxyHosts is set to "*".
     */
    private static void setProxy(String host, int port) {
        AppSupport.logMessage("Using proxy " + host + ":" + port);
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", "" + port);
        applyNonProxyHosts();
        System.setProperty("https.nonProxyHosts", "*");
    }

    /**
     * Used for SDK 14 and 15. It walks WebView.mWebViewCore, then WebViewCore.mBrowserFrame, then
     * BrowserFrame.sJavaBridge, and calls updateProxy on the result with a ProxyProperties built
     * from host, port and proxyExceptions. Any exception, such as a class or field absent on the
     * running build, is logged and yields false.
     */
    private static boolean setProxyLegacy(WebView webView, String host, int port) {
        try {
            Method updateProxyInstanceMethod = Class.forName("android.webkit.JWebCoreJavaBridge").getDeclaredMethod(
                    "updateProxy", Class.forName("android.net.ProxyProperties"));

            Field f = Class.forName("android.webkit.WebView").getDeclaredField("mWebViewCore");
            Object mWebViewCore = getFieldValue(f, webView);

            f = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValue(f, mWebViewCore);

            f = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge");
            // Despite the variable name, this holds the bridge object that updateProxy is invoked
            // on.
            Object proxyURL = getFieldValue(f, mBrowserFrame);

            Constructor constructor = Class.forName("android.net.ProxyProperties").getConstructor(
                    new Class[]{String.class, int.class, String.class});

            // The int port is boxed into the argument array and unboxed by reflection to match the
            // constructor's int parameter.
            Object proxyPropertiesInstance = constructor.newInstance(new Object[]{host, port, proxyExceptions});
            updateProxyInstanceMethod.invoke(proxyURL, proxyPropertiesInstance);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "failed to set HTTP proxy: " + e);
        }
        return false;

    }


    /**
     * Chooses exactly one strategy from Build.VERSION.SDK_INT and returns its result, with no
     * fallback to another. For example, SDK 16 uses setProxyClassic and SDK 19 uses
     * setProxyViaReceivers. nativeWebViewCoreName is read only by the two receiver-based paths,
     * for SDK 19 and above.
     */
    public static boolean applyProxy(WebView webView, String newProxyHost, int newProxyPort, String nativeWebViewCoreName) {
        Properties properties = System.getProperties();
        for (Object key : properties.keySet()) {
            String propertyLine = "Sys prop " + key + " : " + properties.get(key);
        }
        boolean ran = false;
        if (Build.VERSION.SDK_INT <= 13) {
            ran = setProxyViaRequestQueue(webView, newProxyHost, newProxyPort);
        } else if (Build.VERSION.SDK_INT <= 15) {
            ran = setProxyLegacy(webView, newProxyHost, newProxyPort);
        } else if (Build.VERSION.SDK_INT <= 18) {
            ran = setProxyClassic(webView, newProxyHost, newProxyPort);
        } else if (Build.VERSION.SDK_INT <= 20) {
            ran = setProxyViaReceivers(webView, newProxyHost, newProxyPort, nativeWebViewCoreName);
        } else {
            ran = setProxyViaReceiversStrict(webView, newProxyHost, newProxyPort, nativeWebViewCoreName);
        }
        return ran;
    }

    /**
     * Adds one host and writes http.nonProxyHosts at once; proxyExceptions is not changed, so
     * ProxyProperties built later by the SDK 14 to 18 paths do not carry this host.
     */
    public static void addNonProxyHostAndApply(String host) {
        addNonProxyHost(host);
        applyNonProxyHosts();
    }

    /**
     * Used for SDK 16 to 18. It gets the WebViewClassic behind the WebView through its static
     * fromWebView, then follows the same mWebViewCore, mBrowserFrame, sJavaBridge chain as
     * setProxyLegacy.
     */
    private static boolean setProxyClassic(WebView webView, String newProxyHost, int newProxyPort) {
        try {
            Class webViewClassicClass = Class.forName("android.webkit.WebViewClassic");
            Method fromWebView = webViewClassicClass.getDeclaredMethod("fromWebView", Class.forName("android.webkit.WebView"));
            // Null receiver because fromWebView is invoked as a static method.
            Object o = fromWebView.invoke(null, webView);

            Field f = Class.forName("android.webkit.WebViewClassic").getDeclaredField("mWebViewCore");
            Object mWebViewCore = getFieldValue(f, o);

            f = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValue(f, mWebViewCore);

            f = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sJavaBridge");
            Object proxyURL = getFieldValue(f, mBrowserFrame);

            Constructor constructor = Class.forName("android.net.ProxyProperties").getConstructor(
                    new Class[]{String.class, int.class, String.class});

            Method updateProxyInstanceMethod = Class.forName("android.webkit.JWebCoreJavaBridge").getDeclaredMethod(
                    "updateProxy", Class.forName("android.net.ProxyProperties"));

            Object proxyPropertiesInstance = constructor.newInstance(new Object[]{
                    newProxyHost,
                    newProxyPort,
                    proxyExceptions
            });
            updateProxyInstanceMethod.invoke(proxyURL, proxyPropertiesInstance);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Setting proxy with >= 4.1 API failed with error: " + e.getMessage());
        }
        return false;

    }

    /**
     * Used for SDK 19 and 20. It sets the JVM proxy properties first, so they stay set even if the
     * reflection below fails. It then replays a PROXY_CHANGE intent to each registered receiver
     * whose class name contains ProxyChangeListener.
     */
    @SuppressLint("NewApi")
    private static boolean setProxyViaReceivers(WebView webView, String host, int port,
                                                String nativeWebViewCoreName) {
        Context appContext = webView.getContext().getApplicationContext();
        setProxy(host, port);

        String proxyChangeIntent = "android.intent.action.PROXY_CHANGE";

        // Only the six listed exception types are caught; any other runtime exception, such as a
        // ClassCastException from the casts below, reaches the caller.
        try {
            Class loadedApkClass = Class.forName(nativeWebViewCoreName);
            // getField finds only public fields, including inherited ones, on the class named by
            // nativeWebViewCoreName; the value is read from the application context.
            Field loadedApkField = loadedApkClass.getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(appContext);

            Field mReceiversField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            // Read as a map whose values are themselves ArrayMaps; the keys of each inner map are
            // treated as receiver objects.
            ArrayMap receivers = (ArrayMap) mReceiversField.get(loadedApk);
            for (Object recO : receivers.values()) {
                for (Object o : ((ArrayMap) recO).keySet()) {
                    // Null keys are skipped here, whereas setProxyViaReceiversStrict stops at the
                    // first one.
                    if (o != null) {
                        Class receiverClass = o.getClass();
                        if (receiverClass.getName().contains("ProxyChangeListener")) {
                            // getDeclaredMethod looks only at the receiver's own class, so an
                            // inherited onReceive raises NoSuchMethodException and the method
                            // returns false; the intent carries only its action.
                            receiverClass.getDeclaredMethod("onReceive", Context.class, Intent.class)
                                    .invoke(o, appContext, new Intent(proxyChangeIntent));
                        }
                    }
                }
            }
            // True even when no matching listener was found.
            return true;
        } catch (ClassNotFoundException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (NoSuchFieldException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (IllegalAccessException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (IllegalArgumentException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (NoSuchMethodException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (InvocationTargetException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        }
        // Reached after any of the caught reflective failures.
        return false;
    }

    /**
     * Used for SDK 13 and below. It puts an HttpHost into the mProxyHost field of the request
     * queue held by the android.webkit.Network instance. Unlike the later paths it sets no system
     * properties and does not use proxyExceptions.
     */
    private static boolean setProxyViaRequestQueue(WebView webView, String host, int port) {
        Class netClass;
        Object network;
        HttpHost proxyHost = new HttpHost(host, port);
        try {
            netClass = Class.forName("android.webkit.Network");
            if (netClass == null) {
                Log.e(TAG, "failed to get class for android.webkit.Network");
                return false;
            }
            Method getInstanceMethod = netClass.getMethod("getInstance", Context.class);
            if (getInstanceMethod == null) {
                Log.e(TAG, "failed to get getInstance method");
            }
            // getInstance is static, so the class object passed as receiver is ignored by invoke.
            network = getInstanceMethod.invoke(netClass, webView.getContext());
        } catch (Exception e) {
            Log.e(TAG, "error getting network: " + e);
            return false;
        }
        if (network == null) {
            Log.e(TAG, "error getting network: network is null");
            return false;
        }
        Object requestQueueObject = null;
        try {
            Field requestQueueField = netClass.getDeclaredField("mRequestQueue");
            requestQueueObject = getFieldValue(requestQueueField, network);
        } catch (Exception e) {
            Log.e(TAG, "error getting field value");
            return false;
        }
        // Each lookup that yields nothing logs and returns false before any field is written.
        if (requestQueueObject == null) {
            Log.e(TAG, "Request queue is null");
            return false;
        }
        Field mProxyHostField = null;
        try {
            Class requestQueueClass = Class.forName("android.net.http.RequestQueue");
            mProxyHostField = requestQueueClass.getDeclaredField("mProxyHost");
        } catch (Exception e) {
            Log.e(TAG, "error getting proxy host field");
            return false;
        }
        // The accessible flag is restored in finally whether or not the write succeeds.
        boolean temp = mProxyHostField.isAccessible();
        try {
            mProxyHostField.setAccessible(true);
            mProxyHostField.set(requestQueueObject, proxyHost);
        } catch (Exception e) {
            Log.e(TAG, "error setting proxy host");
        } finally {
            mProxyHostField.setAccessible(temp);
        }
        return true;
    }

    /**
     * Used for SDK 21 and above. It does the same broadcast replay as setProxyViaReceivers, but a
     * null receiver key is reported through AppSupport and ends the search with false. Listeners
     * already notified before that key are not undone.
     */
    private static boolean setProxyViaReceiversStrict(WebView webView, String host, int port,
                                                      String nativeWebViewCoreName) {
        Context appContext = webView.getContext().getApplicationContext();
        setProxy(host, port);
        String proxyChangeIntent = "android.intent.action.PROXY_CHANGE";
        try {
            Class loadedApkClass = Class.forName(nativeWebViewCoreName);
            Field loadedApkField = loadedApkClass.getField("mLoadedApk");
            loadedApkField.setAccessible(true);

            Object loadedApk = loadedApkField.get(appContext);

            Class loadedApkClass2 = Class.forName("android.app.LoadedApk");
            Field mReceiversField = loadedApkClass2.getDeclaredField("mReceivers");
            mReceiversField.setAccessible(true);
            Object mrec = mReceiversField.get(loadedApk);

            // Raw cast to a typed map; the values are again cast to ArrayMap, and a mismatch
            // surfaces as a ClassCastException, which is not among the caught types.
            ArrayMap<Object, Object> receivers = (ArrayMap) mrec;
            for (Object recO : receivers.values()) {
                android.util.ArrayMap rec = (android.util.ArrayMap) recO;
                for (Object o : rec.keySet()) {
                    if (o != null) {
                        Class receiverClass = o.getClass();
                        // The listener lives in another package, so it is matched by class name
                        // instead of an instanceof check.
                        if (receiverClass.getName().contains("ProxyChangeListener")) {
                            Method onReceiveMethod = receiverClass.getDeclaredMethod("onReceive", Context.class,
                                    Intent.class);
                            onReceiveMethod.invoke(o, appContext, new Intent(proxyChangeIntent));
                        }
                    } else {
                        AppSupport.logException(new NullPointerException("rec is null"));
                        return false;
                    }
                }
            }
            // True even if no ProxyChangeListener was present.
            return true;
        } catch (ClassNotFoundException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (NoSuchFieldException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (IllegalAccessException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (IllegalArgumentException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (NoSuchMethodException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        } catch (InvocationTargetException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
            e.getMessage();
        }
        // Reached after any of the caught reflective failures.
        return false;
    }
}

/*
 * Keeps a sorted, process-wide list of host names to block, built from a bundled raw resource and,
 * when a download succeeds, merged with a list fetched over HTTP. getBlockedHosts returns at once
 * with whatever list is held at that moment. When the list is empty and no load is running, it
 * also starts a daemon thread that fills the list, so later calls see the loaded result. The
 * loader publishes the bundled list first and then swaps in the merged one, so readers may see
 * either stage. parseHostList turns hosts-file style text from both sources into bare lower-case
 * host names.
 */
package com.gardelia.video.castitall;

import android.text.TextUtils;
import android.util.Log;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdBlockList {

    private static final String TAG = "m1";

    /**
     * Replaced as a whole by the loader thread rather than modified in place by this class; it
     * starts empty, so the first calls to getBlockedHosts return an empty list.
     */
    private static List<String> blockedHosts = new ArrayList<>();
    /**
     * Non-null only while a load is running; it is cleared in the loader's finally block, so a
     * later call can start a new load if the list is still empty.
     */
    private static Thread loadThread = null;
    /**
     * Counts loader runs; more than one run is reported through AppSupport.logException.
     */
    private static int loadCount = 0;

    /**
     * Reads the stream line by line and skips blank lines and lines that start with '#' after
     * trimming. Duplicates are kept, and the stream is left open for the caller to close.
     */
    public static ArrayList<String> parseHostList(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        ArrayList<String> hosts = new ArrayList<>();
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (!line.startsWith("#") && !TextUtils.isEmpty(line)) {
                String processedLine;
                processedLine = line.replace("0.0.0.0 ", "").trim().toLowerCase().replace("0 ", "").trim().toLowerCase();
                hosts.add(processedLine);
            }
        }
        return hosts;
    }

    public static List<String> getBlockedHosts() {
        // A load starts only when nothing is loaded yet and no load is running; the current list,
        // possibly empty, is returned without waiting for it.
        if (blockedHosts.isEmpty() && loadThread == null) {
            loadThread = new Thread() {
                @Override
                public void run() {
                    try {
                        loadCount++;
                        // Bundled list from the app's raw resources; the finally below closes it
                        // even if parsing fails.
                        InputStream rawStream = AppSupport.getHost().getApplication().getResources().openRawResource(R.raw.block);
                        final ArrayList<String> list;
                        try {
                            list = parseHostList(rawStream);
                        } finally {
                            rawStream.close();
                        }
                        // Sorted and trimmed before it is published, so readers never see a partly
                        // built list.
                        Collections.sort(list);
                        list.trimToSize();
                        // Set it here so blocked hosts is at least initialized
                        blockedHosts = list;
                        // A null or empty download keeps the bundled list. Otherwise the
                        // downloaded hosts are merged with the bundled ones, duplicates kept, and
                        // the sorted result replaces the list.
                        ArrayList<String> blockList = downloadBlockList();
                        if (blockList != null && !blockList.isEmpty()) {
                            blockList.addAll(list);
                            Collections.sort(blockList);
                            blockList.trimToSize();
                            blockedHosts = blockList;
                        }
                    } catch (Throwable e) {
                        Log.w(TAG, "Unable to read list", e);
                        AppSupport.logException(e);
                    } finally {
                        // Cleared whether the load succeeded or not, so a later call that finds
                        // the list empty starts a new load.
                        loadThread = null;
                        if (loadCount > 1) {
                            AppSupport.logException(new Exception("Ran init thread " + loadCount + " times"));
                        }
                    }
                }
            };
            // Daemon, so a running load does not keep the process alive.
            loadThread.setDaemon(true);
            loadThread.start();
        }
        return blockedHosts;
    }

    /**
     * Fetches the remote list with 60-second connect and read timeouts and a 5 MB on-disk HTTP
     * cache. It returns the parsed hosts on status 200, and null on any other status or on an
     * IOException. Any response it gets is closed before it returns.
     */
    private static ArrayList<String> downloadBlockList() {
        Response response = null;
        try {
            String encoded = "aHR0cHM6Ly9kZWxuYTc2ZWl5ZWNtLmNsb3VkZnJvbnQubmV0L3d2Y19maWxlcy9hZGJsb2NrL2Jsb2NrLnR4dAo=";
            String url = StringUtils.base64Decode(encoded).trim();
            OkHttpClient.Builder b = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS);
            HttpClientUtils.configureClient(b);
            // A direct connection is forced only when the app's proxy setting is off and casting
            // is supported; otherwise the configured client's proxy handling stays.
            if (!AppSettings.getProxyEnabled() && CastItAllApplication.isCastSupported()) {
                b.proxy(Proxy.NO_PROXY);
            }
            File cacheDirectory = new File(AppSupport.getCacheDir2(), "okhttp_cache");
            cacheDirectory.mkdirs();
            Cache cache = new Cache(cacheDirectory, 5 * 1024 * 1024);
            b.cache(cache);
            OkHttpClient client = b.build();

            Request.Builder builder = new Request.Builder().get();
            Request request = builder.url(url).build();
            Call call = client.newCall(request);

            response = call.execute();
            int code = response.code();
            if(code == 200){
                ArrayList<String> urls = parseHostList(response.body().byteStream());
                return urls;
            } else {
                AppSupport.logException(new Exception("Got bad code for ad block update " + code));
            }
        } catch (IOException e) {
            Log.w(TAG, e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

}

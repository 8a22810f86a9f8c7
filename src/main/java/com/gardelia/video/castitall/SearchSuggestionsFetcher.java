/*
 * Fetches query completions for a typed string from a suggestion HTTP endpoint and returns them as
 * a list of strings. The whole body is read as text, then parsed as a JSON array whose second
 * element is the suggestion array. URL and network errors yield an empty list, and JSON errors
 * yield the entries read before the error, rather than an exception.
 */
package com.gardelia.video.castitall;

import android.util.Log;

import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches Google search suggestions for the address bar autocomplete
 */
public class SearchSuggestionsFetcher {
    private static final String TAG = "com.gardelia.video.castitall.l2";


    /**
     * Blocks on the network, so it has to run off the UI thread, as the adapter's filter does.
     */
    protected ArrayList<String> fetchSuggestions(String query) {
        ArrayList<String> resultList = new ArrayList<>();
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        URL url = null;
        InputStreamReader in = null;
        try {
            // URL-encodes the query so spaces and symbols stay inside one parameter; for example,
            // 'cat videos' becomes 'cat+videos'.
            String encode = URLEncoder.encode(query, "utf8");
            url = new URL("https://suggestqueries.google.com/complete/search?client=chrome&q="+encode);
            conn = (HttpURLConnection) url.openConnection();
            // Browser cookies for the address are attached only when cookies are not disabled.
            if(!PermissionUtils.cookiesDisabled) {
                String cookie = WebAuthHelper.getCookie2(url.toString(), false);
                conn.setRequestProperty("Cookie", cookie);
            }

            InputStream stream = conn.getInputStream();
            String contentType = conn.getHeaderField("Content-Type");
            String charset = HttpClientUtils.getCharset(contentType);
            // Falls back to ISO-8859-1 when the Content-Type header names no charset.
            if(charset == null){
                charset = "ISO-8859-1";
            }
            in = new InputStreamReader(stream, charset);
            int read;
            char[]buff = new char[1024];

            // Reads the whole body in 1024-char chunks into jsonResults before any parsing starts.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }


        } catch (MalformedURLException e) {
            Log.e(TAG, "Error processing Places API URL", e);
            return resultList;
        } catch (IOException e) {
            Log.e(TAG, "Error connecting to Places API", e);
            return resultList;
        } finally {
            // The connection and reader are released on every path, including the early returns
            // above.
            if (conn != null) {
                conn.disconnect();
            }
            FileUtils.closeQuietly(in);
        }

        // Expects a shape like [query, [s1, s2, ...], ...] and reads only index 1; for example,
        // ['cat', ['cat videos', 'cat food']] yields two suggestions. A JSON error logs the raw
        // body and keeps whatever was added before it.
        try {
            // Create a JSON object hierarchy from the results
            JSONArray jsonObj = (new JSONArray(jsonResults.toString()))
                    .getJSONArray(1);
            // Extract the suggestions from the results
            int length = jsonObj.length();
            for (int i = 0; i < length; i++) {
                resultList.add(jsonObj.getString(i));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Cannot process JSON results " + jsonResults.toString(), e);
        }

        return resultList;
    }
}

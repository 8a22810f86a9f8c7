package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.StringUtils;

import java.util.Map;

/**
 * Makes the local server address of a url: prefix + id + "/", where id is the key the servlets
 * read back from UrlCache (their second path segment).
 */
public class UrlRewriter {

    /**
     * The id is the md5 of the url, so the same url (e.g. a segment listed again in a refreshed
     * live playlist) keeps its id. With keepFileName the url's file name follows the id, so players
     * still see its extension ("/proxy/<id>/index.m3u8"); without it the caller appends its own
     * name. A non-null batch collects id and url for one UrlCache.putUrls later; otherwise the pair
     * is stored at once. The fourth flag does not change the address.
     */
    public static String buildUrl(String url, String prefix, boolean keepFileName, boolean flag, Map<String, String> batch) {
        String id = StringUtils.md5(url);
        if (batch != null) {
            batch.put(id, url);
        } else {
            UrlCache.putUrl(id, url, false);
        }
        String name = keepFileName ? FileUtils.parseFileName(url.split("\\|")[0]) : null;
        return prefix + id + "/" + (TextUtils.isEmpty(name) ? "" : Uri.encode(name));
    }
}

/*
 * Downloads one subtitle on a background thread and converts it to the format the caller wants:
 * WebVTT when wantsVtt is set, SRT otherwise. It writes the result to a new file in the subtitle
 * cache directory and test-parses it. run builds an OkHttp client and adds cookies and the media's
 * User-Agent, Referer and Origin headers. It then detects the format from the Content-Type, the
 * Content-Disposition and the URL, and converts once. On success the absolute path goes to
 * callback on the UI thread. On failure it goes to onSubtitleError plus a toast, and the dialog
 * token is dismissed in the finally block.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.connectsdk.core.MediaInfo;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.DialogUtils;
import com.garvelin.android.utils.FileUtils;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.PermissionUtils;
import com.garvelin.android.utils.StringUtils;
import com.garvelin.android.utils.UiUtils;
import com.garvelin.cast.util.connectsdkhelper.control.BaseMediaInfo;
import com.garvelin.cast.util.connectsdkhelper.control.PlaybackController;
import com.garvelin.cast.util.connectsdkhelper.ui.PlaybackControl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The manager constructor argument is not stored, and every field is fixed at construction.
 */
class SubtitleDownloadTask implements Runnable {
        final String subtitleUrl;
        final MediaInfo mediaInfo;
        /**
         * true asks for WebVTT content and a .vtt file name; false asks for SRT and .srt.
         */
        final boolean wantsVtt;
        final Context context;
        final SubtitlesManager.SubtitleCallback callback;
        /**
         * Dismissed on the UI thread once run ends, whether it succeeded or failed.
         */
        final AppDialog token;

        SubtitleDownloadTask(SubtitlesManager manager, String st, MediaInfo mi, boolean v, Context c, SubtitlesManager.SubtitleCallback sbc, AppDialog t) {
            subtitleUrl = st;
            mediaInfo = mi;
            wantsVtt = v;
            context = c;
            callback = sbc;
            token = t;
        }

        /**
         * Posts a long toast with the throwable's message to the UI thread, because run executes
         * off it.
         */
        protected void showError(final Throwable errorMessage) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, errorMessage.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        public void run() {
            // A thread name persists after run returns, so a pooled thread keeps this name for
            // later tasks.
            Thread.currentThread().setName("subdownload");
            String theUrl = subtitleUrl;
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(60, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS);

                // When isPremium is true the client bypasses any proxy. configureClient then works
                // on the same builder.
                if (PlaybackController.getInstance((PlaybackControl) null).getPlaybackControl().isPremium()) {
                    builder.proxy(Proxy.NO_PROXY);
                }

                HttpClientUtils.configureClient(builder);
                OkHttpClient client = builder.build();

                Request.Builder rb = new Request.Builder()
                        .url(theUrl)
                        .get();
                // Sends the cookies the WebView CookieManager holds for this URL, unless cookies
                // are disabled globally.
                if (!PermissionUtils.cookiesDisabled) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookieString = cookieManager.getCookie(theUrl);
                    if (!TextUtils.isEmpty(cookieString)) {
                        // OkHttp's addHeader rejects values with illegal characters. Such a
                        // failure is logged and the request goes on without the cookie.
                        try {
                            rb.addHeader("Cookie", cookieString);
                        } catch (Throwable e) {
                            Log.w(SubtitlesManager.TAG, "Error ", e);
                            AppSupport.logException(new Exception("Error adding cookie for " + subtitleUrl, e));
                        }
                    }
                }
                // Only BaseMediaInfo supplies per-media headers. header() replaces any earlier
                // value, so each of these headers is sent at most once.
                if (mediaInfo != null && mediaInfo instanceof BaseMediaInfo) {
                    BaseMediaInfo bmi = (BaseMediaInfo) mediaInfo;
                    String ua = bmi.getUserAgent();
                    if (ua != null) {
                        rb.header("User-Agent", ua);
                    }
                    String ref = bmi.getReferrer();
                    if (ref != null) {
                        rb.header("Referer", ref);
                    }
                    String origin = bmi.getOriginHeader();
                    if (origin != null) {
                        rb.header("Origin", origin);
                    }
                }
                Request request = rb.build();
                Response response = client.newCall(request).execute();
                // A status outside 200 to 299 closes the response and becomes an IOException such
                // as "HTTP 404 <url>".
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code() + " " + theUrl);
                }
                // bytes() reads the whole body into memory and closes it.
                byte[] content = response.body().bytes();
                String contentType = response.header("Content-Type");
                String contentDesposition = response.header("Content-Disposition");
                String lowerCaseUrl = theUrl.toLowerCase();
                // The three flags are worked out independently, so several can be true at once.
                // Example: Content-Type text/vtt with a URL ending in .srt sets both isvtt and
                // issrt; with wantsVtt set, the srt branch below wins because it is tested first.
                boolean isvtt = (contentType != null && contentType.toLowerCase().contains("vtt")) ||
                        (contentDesposition != null && contentDesposition.toLowerCase().contains(".vtt")) ||
                        (lowerCaseUrl.contains(".vtt") && !lowerCaseUrl.contains(".srt")) ||
                        (lowerCaseUrl.contains("timedtext") && lowerCaseUrl.contains("=vtt"));
                // Unlike the other tests, the subrip test is case-sensitive.
                boolean issrt = (contentType != null && contentType.toLowerCase().contains("srt")) ||
                        (contentDesposition != null && contentDesposition.toLowerCase().contains(".srt")) ||
                        (lowerCaseUrl.contains(".srt") && !lowerCaseUrl.contains(".vtt")) ||
                        (contentType != null && contentType.contains("subrip"));
                // A URL containing .dfxp also counts as TTML.
                boolean isttml = (contentType != null && contentType.toLowerCase().contains("ttml")) ||
                        (contentDesposition != null && contentDesposition.toLowerCase().contains(".ttml")) ||
                        (lowerCaseUrl.contains(".ttml")) || (lowerCaseUrl.contains(".dfxp"));

                // A /externsub/ URL with no other format clue is treated as WebVTT.
                if (!isvtt && !issrt && !isttml && lowerCaseUrl.contains("/externsub/")) {
                    isvtt = true;
                }

                boolean debug = PlaybackController.getInstance((PlaybackControl) null).getPlaybackControl().isDebug();

                // At most one conversion runs, picked in this order. Content already in the wanted
                // format, or with no detected format, is kept as downloaded.
                if (wantsVtt && issrt) {
                    content = SubtitleConverter.srtToVtt(content);
                } else if (!wantsVtt && isvtt) {
                    content = SubtitleConverter.vttToSrt(content, debug);
                } else if (wantsVtt && isttml) {
                    content = SubtitleConverter.ttmlToVtt(content);
                } else if (!wantsVtt && isttml) {
                    content = SubtitleConverter.ttmlToSrt(content, debug);
                }
                // Runs after any conversion. It scans the whole file for any line that is exactly
                // WEBVTT once trimmed; the bytes are decoded with the platform default charset.
                if (issrt && !wantsVtt) {
                    // Content labelled as SRT may really be WebVTT
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(content)));

                    boolean convert = false;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        if (!TextUtils.isEmpty(line) && "WEBVTT".equals(line.trim())) {
                            convert = true;
                            break;
                        }
                    }
                    if (convert) {
                        content = SubtitleConverter.stripVttHeader(context, content, debug);
                    }
                }
                // A UTF-8 byte order mark is three bytes, so the first three are dropped. This
                // happens only when VTT is kept as VTT and hasBom reports a mark.
                if (isvtt && wantsVtt && SrtParser2.hasBom(content)) {
                    content = Arrays.copyOfRange(content, 3, content.length);
                }

                File subtitlesDir = SubtitlesManager.getSubtitleCacheDir();

                // The URL's file name loses its extension and gains .vtt or .srt. If nothing is
                // left after removing the extension, the name becomes empty.
                String fileName = FileUtils.parseFileName(subtitleUrl);
                String extension = wantsVtt ? ".vtt" : ".srt";
                fileName = TextUtils.isEmpty(FileUtils.removeExtension(fileName)) ? "" : FileUtils.removeExtension(fileName) + extension;
                String fileNameNoExtension = "." + (wantsVtt ? "vtt" : "srt");
                // An 8-character random alphanumeric name plus the extension. It is used when the
                // derived name is empty, and again when file creation fails.
                String logFileName = StringUtils.randomAlphanumeric(8) + fileNameNoExtension;
                if (TextUtils.isEmpty(fileName) || (!fileName.toLowerCase().endsWith(".vtt") && !fileName.toLowerCase().endsWith(".srt"))) {
                    fileName = logFileName;
                }

                File subtitleFile = new File(subtitlesDir, fileName);
                //Make sure the fileName is different
                int count = 0;
                // Probes 0_name, 1_name and so on until a name is free, each time prefixing the
                // base name. Example: if name.vtt and 0_name.vtt exist, the file becomes
                // 1_name.vtt.
                while (subtitleFile.exists()) {
                    subtitleFile = new File(subtitlesDir, count + "_" + fileName);
                    count++;
                }
                // On failure the random name is used; FileOutputStream then creates that file, or
                // truncates it if it already exists.
                try {
                    subtitleFile.createNewFile();
                } catch (IOException e) {
                    Log.w(SubtitlesManager.TAG, e);
                    AppSupport.logException(e);
                    subtitleFile = new File(subtitlesDir, logFileName);
                }
                FileOutputStream fos = new FileOutputStream(subtitleFile);
                try {
                    fos.write(content, 0, content.length);
                } finally {
                    fos.close();
                }
                //Now make sure we can parse it
                boolean filterIt = false;
                // The parse only validates the file and its result is not kept. Any failure is
                // logged and swallowed, so the file is still delivered, except the URL-cue
                // rejection, which is rethrown.
                try {
                    CueProvider sp;
                    if (wantsVtt) {
                        sp = new SrtParser().parse(new FileInputStream(subtitleFile), "UTF-8", 0L);
                    } else {
                        try {
                            // SRT output is parsed with the charset detected from the bytes.
                            sp = new SrtParser2().parse(new FileInputStream(subtitleFile), SrtParser2.detectCharset(content), 0L);
                        } catch (SrtParser2.SrtParseException e) {
                            Log.w(SubtitlesManager.TAG, e);
                            sp = null;
                        }
                    }
                    int checkCount = 0;
                    for (Object cobj : sp.getCues()) {
                        Cue c = (Cue) cobj;
                        String checkItCearly = c.text.toString().trim();
                        boolean isUrl = checkItCearly.toLowerCase().trim().startsWith("http") ||
                                (checkItCearly.startsWith("/") && (checkItCearly.endsWith(".jpg") || checkItCearly.endsWith(".png")));
                        if (isUrl) {
                            checkCount++;
                            if (checkCount > 5) {
                                break;
                            } else if (checkCount >= 3) {
                                // filterIt is set before the throw, so the catch below rethrows
                                // this error to the outer handlers instead of only logging it.
                                filterIt = true;
                                //Nope, that is not really a subtitle file
                                throw new IOException(context.getString(StringResources.subtitle_is_not_really_subtitle_error));
                            }
                        }
                    }
                } catch (Throwable e) {
                    String msg = "Error parsing vtt " + subtitleUrl;
                    if (filterIt) {
                        AppSupport.logException(new Throwable("Subtitles invalid " + subtitleUrl, e));
                        throw e;
                    } else {
                        AppSupport.logException(new Exception(msg, e));
                    }
                }
                // subtitleFile is reassigned above, so the anonymous Runnable needs a final copy.
                final File sf = subtitleFile;
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSubtitleSelected("na", sf.getAbsolutePath(), false);
                    }
                });
            } catch (DownloadException e) {
                Log.w(SubtitlesManager.TAG, "Error downloading subtitle " + theUrl, e);
                AppSupport.logException(new Exception("Error downloading " + theUrl, e));
                // Error callbacks run on this background thread, while the success callback is
                // posted to the UI thread.
                callback.onSubtitleError(e);
                showError(e);
            } catch (IOException e) {
                Log.w(SubtitlesManager.TAG, "Error downloading subtitle " + theUrl, e);
                callback.onSubtitleError(e);
                showError(e);
            } catch (Throwable e) {
                Log.w(SubtitlesManager.TAG, "Error downloading subtitle " + theUrl, e);
                AppSupport.logException(new Exception("Error downloading " + theUrl, e));
                callback.onSubtitleError(e);
                showError(e);
            } finally {
                DialogUtils.dismissDialogOnUiThread(token);
            }
        }
    }

// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: base of the Roku services, speaking Roku's External Control
// Protocol over HTTP (port 8060): addresses added by hand, running app and app list queries, app launch and install, and key presses;
// a picture larger than its screen is scaled down and sent from the app's server.
package com.connectsdk.service;

import android.graphics.BitmapFactory;
import android.net.Uri;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.Util;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;
import com.garvelin.android.utils.BitmapUtils;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.xml.parsers.DocumentBuilderFactory;

import unnamed.MediaServlet;

public abstract class RokuServiceBase extends DeviceService implements Launcher, MediaPlayer, MediaControl {
    /** Addresses known to be Roku devices. */
    private static final Set<String> knownIPs = new CopyOnWriteArraySet<>();

    public RokuServiceBase(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    public static void addIP(String ipAddress) {
        knownIPs.add(ipAddress);
    }

    /** The addresses added by hand; SSDP discovery asks each of them as if it had answered a search for "roku:ecp". */
    public static Set<String> getKnownIPs() {
        return knownIPs;
    }

    /** The ECP port, 8060; the system property connectsdk.roku.port points runs and tests at another port of this machine. */
    public static int getEcpPort() {
        return Integer.getInteger("connectsdk.roku.port", 8060);
    }

    /**
     * A picture larger than the Roku's 1920x1080 screen is scaled down into the app's cache and sent from the
     * app's server (its /file/ address); a smaller one keeps its address. Runs off the main thread.
     */
    public static String changeImageIfTooLarge(String url) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.decodeStream(in, null, bounds);
            return bounds.outWidth <= 1920 && bounds.outHeight <= 1080 ? url : MediaServlet.buildStreamUrl(BitmapUtils.cacheScaledImage(url, 1920, 1080));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Identifies this device in the callback path the channel posts its events to. */
    public String getUUIDHashCode() {
        return String.valueOf(Math.abs(String.valueOf(serviceDescription.getUUID()).hashCode()));
    }

    @Override
    public boolean isConnectable() {
        return true;
    }

    private String ecpUrl(String path) {
        int port = serviceDescription.getPort() > 0 ? serviceDescription.getPort() : getEcpPort();
        return "http://" + serviceDescription.getIpAddress() + ":" + port + "/" + path;
    }

    private static Element parse(String xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return document.getDocumentElement();
    }

    private static AppInfo appInfo(Element app) {
        AppInfo appInfo = new AppInfo();
        appInfo.setId(app.getAttribute("id"));
        appInfo.setName(app.getTextContent().trim());
        return appInfo;
    }

    /** The app in front, or null on the home screen; isScreensaverRunning tells whether a screensaver is shown over it. */
    public void getRunningApp(final AppInfoListener listener) {
        new ServiceCommand<String>(this, ecpUrl("query/active-app"), null, new ResponseListener<String>() {
            @Override
            public void onSuccess(String body) {
                try {
                    Element root = parse(body);
                    NodeList apps = root.getElementsByTagName("app");
                    Element app = apps.getLength() > 0 ? (Element) apps.item(0) : null;
                    AppInfo appInfo = null;
                    if (app != null && app.hasAttribute("id")) {
                        appInfo = appInfo(app);
                        appInfo.setScreensaverRunning(root.getElementsByTagName("screensaver").getLength() > 0);
                    }
                    listener.onSuccess(appInfo);
                } catch (Exception e) {
                    listener.onError(new ServiceCommandError(0, "Cannot read the active app", e));
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                listener.onError(error);
            }
        }).send();
    }

    public void getAppList(final AppListListener listener) {
        new ServiceCommand<String>(this, ecpUrl("query/apps"), null, new ResponseListener<String>() {
            @Override
            public void onSuccess(String body) {
                try {
                    NodeList apps = parse(body).getElementsByTagName("app");
                    List<AppInfo> list = new ArrayList<>();
                    for (int i = 0; i < apps.getLength(); i++) {
                        list.add(appInfo((Element) apps.item(i)));
                    }
                    listener.onSuccess(list);
                } catch (Exception e) {
                    listener.onError(new ServiceCommandError(0, "Cannot read the app list", e));
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                listener.onError(error);
            }
        }).send();
    }

    /** Adds the params (a JSONObject) to the URL as query parameters and POSTs it. */
    private void post(String path, Object params, ResponseListener<Object> listener) {
        Uri.Builder builder = Uri.parse(ecpUrl(path)).buildUpon();
        if (params instanceof JSONObject) {
            JSONObject json = (JSONObject) params;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                builder.appendQueryParameter(key, String.valueOf(json.opt(key)));
            }
        }
        new ServiceCommand<Object>(this, builder.build().toString(), "", listener).send();
    }

    @Override
    public void launchApp(String appId, AppLaunchListener listener) {
        AppInfo appInfo = new AppInfo();
        appInfo.setId(appId);
        launchAppWithInfo(appInfo, null, listener);
    }

    public void launchAppWithInfo(final AppInfo appInfo, Object params, final AppLaunchListener listener) {
        post("launch/" + appInfo.getId(), params, new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                LaunchSession session = LaunchSession.launchSessionForAppId(appInfo.getId());
                session.setService(RokuServiceBase.this);
                session.setSessionType(LaunchSession.LaunchSessionType.App);
                Util.postSuccess(listener, session);
            }

            @Override
            public void onError(ServiceCommandError error) {
                Util.postError(listener, error);
            }
        });
    }

    /** Opens the store page that installs the channel, launching it with the params once installed. */
    public void launchInstallApp(String appId, JSONObject params, final ResponseListener<String> listener) {
        post("install/" + appId, params, new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                Util.postSuccess(listener, (String) object);
            }

            @Override
            public void onError(ServiceCommandError error) {
                Util.postError(listener, error);
            }
        });
    }

    private void keypress(String key, ResponseListener<Object> listener) {
        post("keypress/" + key, null, listener);
    }

    public void back(ResponseListener<Object> listener) {
        keypress("Back", listener);
    }

    public void home(ResponseListener<Object> listener) {
        keypress("Home", listener);
    }

    /** Types the text one character at a time, each key press sent after the previous one is answered. */
    public void sendText(final String text) {
        if (text.isEmpty()) {
            return;
        }
        keypress("Lit_" + Uri.encode(text.substring(0, 1)), new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                sendText(text.substring(1));
            }

            @Override
            public void onError(ServiceCommandError error) {
                sendText(text.substring(1));
            }
        });
    }

    /** Play and pause are the same toggle key on a Roku remote. */
    @Override
    public void play(ResponseListener<Object> listener) {
        keypress("Play", listener);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        keypress("Play", listener);
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        keypress("Rev", listener);
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        keypress("Fwd", listener);
    }

    @Override
    public void next(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void previous(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public CapabilityMethods.CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
        if (clazz.equals(MediaPlayer.class)) {
            return getMediaPlayerCapabilityLevel();
        } else if (clazz.equals(MediaControl.class)) {
            return getMediaControlCapabilityLevel();
        } else if (clazz.equals(Launcher.class)) {
            return CapabilityMethods.CapabilityPriorityLevel.NORMAL;
        }
        return CapabilityMethods.CapabilityPriorityLevel.NOT_SUPPORTED;
    }
}

package com.gardelia.video.castitall.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the host's part for the app under Robolectric: starts the launcher activity from the
 * manifest (the manifest's Application is already created), follows every activity that the app
 * starts or finishes (with the manifest's filters and launch modes and the intent's CLEAR_TOP and
 * SINGLE_TOP), takes simple user actions and prints the screen. An intent that no activity of the
 * app takes leaves the app: it is kept in sent, and the screen shows it. A permission request is
 * Android's dialog: the screen shows it until allow or deny answers the activity that asked.
 * HostWebView does the WebView's loading, HostContextImpl the app's services, HostStatFs the free
 * space, MediaStoreProvider (registered at the start) the media store.
 */
public final class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The intents that the last action sent to other apps. */
    public final List<Intent> sent = new ArrayList<>();
    /** Set by the start session: between actions the main looper's clock moves on as real time passes. */
    public boolean realTime;
    private long clock = System.nanoTime();
    private static final Pattern NTH = Pattern.compile("(.+) #([0-9]+)");
    /** Android's runtime ("dangerous") permissions, which the user allows or denies when the app asks. */
    private static final Set<String> RUNTIME = Set.of(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.GET_ACCOUNTS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
    /** The permission request that shows (Android's dialog), and the activity that asked. */
    private Intent asked;
    private Activity asker;
    private final Set<String> refused = new HashSet<>();
    /** The toasts that the screen has shown so far. */
    private int shownToasts;

    public Activity start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        main.setClassName(app, target(main).name);
        install(app);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media"); // the phone's media store
        if (System.getProperty("phone.media.dir") != null) { // its folder is the phone's storage (else, in tests, Robolectric's own)
            MediaStoreProvider.folder().mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(MediaStoreProvider.folder().toPath());
            ShadowEnvironment.setExternalStoragePublicDirectory(MediaStoreProvider.folder().toPath());
        }
        HostContextImpl.startProcesses();
        launch(main);
        settle();
        return current();
    }

    /**
     * As Android's install and the phone's state: the manifest's permissions are granted but for
     * the runtime ones (RUNTIME), which the app asks for, and the phone is on Wi-Fi (this machine's network).
     */
    private static void install(Application app) {
        try {
            for (String p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (!RUNTIME.contains(p)) shadowOf(app).grantPermissions(p);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The app's activity that takes the intent (through the manifest's filters when it names none), or null. */
    private static ActivityInfo target(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info != null && app.getPackageName().equals(info.activityInfo.packageName) ? info.activityInfo : null;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Starts the app's activity that takes the intent: with CLEAR_TOP (or the singleTask launch mode)
     * the activities above one of its class end, and with SINGLE_TOP (flag or launch mode) or
     * singleTask that one gets the intent (onNewIntent) instead of a new one. The one on top stops, and ends when it finishes.
     */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        ActivityInfo info = target(intent);
        String name = info != null ? (info.targetActivity != null ? info.targetActivity : info.name)
                : intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())
                ? intent.getComponent().getClassName() : null;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            asked = intent; // Android's permission dialog, over the activity that asked
            asker = current();
            return;
        }
        if (name == null) {
            sent.add(intent);
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        int mode = launchMode(name);
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TOP || mode == ActivityInfo.LAUNCH_SINGLE_TASK;
        ActivityController<? extends Activity> top = stack.peek();
        ActivityController<? extends Activity> same = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (same == null && c.get().getClass() == cls) same = c;
        }
        if (((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TASK) && same != null) {
            while (stack.peek() != same) end(stack.pop(), top);
            if (singleTop) {
                (same == top ? same.pause() : same.restart()).newIntent(intent).resume();
                return;
            }
            end(stack.pop(), top);
        } else if (singleTop && same != null && same == top) {
            top.pause().newIntent(intent).resume();
            return;
        }
        if (top != null && stack.peek() == top) {
            top.pause().stop();
            if (top.get().isFinishing()) stack.pop().destroy();
        }
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** The manifest's launch mode of the app's activity NAME (standard when the manifest hasn't it). */
    private static int launchMode(String name) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            return app.getPackageManager().getActivityInfo(new ComponentName(app, name), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    private static void end(ActivityController<? extends Activity> c, ActivityController<? extends Activity> top) {
        if (c == top) c.pause().stop();
        c.destroy();
    }

    /**
     * Runs the main looper, then starts what the app started and drops what it finished. In a
     * real-time session the looper's clock follows real time, and while work comes due within a
     * second (animations, short delays), for three seconds at most, it is waited for.
     */
    public void settle() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        long until = System.nanoTime() + 3_000_000_000L;
        for (int i = 0; i < 20; i++) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idle();
            while (realTime) {
                long now = System.nanoTime();
                looper.idleFor(Duration.ofNanos(now - clock));
                clock = now;
                if (current() != null) current().getWindow().getDecorView().draw(new Canvas()); // a frame: scrolls and drags move on
                long next = looper.getNextScheduledTaskTime().toMillis();
                if (next == 0 || next - SystemClock.uptimeMillis() > 1000 || now > until) break;
                LockSupport.parkNanos(10_000_000L);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next);
                continue;
            }
            if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume();
                continue;
            }
            return;
        }
    }

    /** The last shown dialog that still shows over the current activity (one closed over another leaves the other on top). */
    public Dialog dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context owner = shown.get(i).getContext(); // the activity whose window it shows on
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) owner = ((android.content.ContextWrapper) owner).getBaseContext();
            if (!(owner instanceof Activity)) owner = null;
            if (shown.get(i).isShowing() && (owner == null || owner == current())) return shown.get(i);
        }
        return null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : current() != null ? current().getWindow().getDecorView() : null;
    }

    /** The popup menu that shows, or null. */
    private static PopupMenu popup() {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        return popup != null && shadowOf(popup).isShowing() ? popup : null;
    }

    /**
     * Finds a shown view by its id name, its text, its hint or its content description; "KEY #N"
     * finds the N-th of the shown views that KEY finds, in the screen's order.
     */
    public View find(String key) {
        Matcher nth = NTH.matcher(key);
        List<View> found = new ArrayList<>();
        if (root() != null) find(root(), nth.matches() ? nth.group(1) : key, found);
        int n = nth.matches() ? Integer.parseInt(nth.group(2)) : 1;
        return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
    }

    /** As find, and when the view isn't shown, scrolls the screen's lists down, then up, to it, as a user would. */
    private View reach(String key) {
        View v = find(key);
        List<View> lists = new ArrayList<>();
        if (v == null && root() != null) find(root(), null, lists);
        for (View list : lists) {
            for (int direction : new int[] {1, -1}) {
                while (v == null && list.canScrollVertically(direction)) {
                    list.scrollBy(0, direction * list.getHeight() / 2);
                    v = find(key);
                }
            }
        }
        return v;
    }

    /** Collects the shown views that KEY names, or with a null KEY the shown lists (not those inside them). */
    private void find(View v, String key, List<View> found) {
        if (!v.isShown()) return;
        if (key == null ? v instanceof androidx.recyclerview.widget.RecyclerView : key.equals(idName(v)) || is(key, v.getContentDescription())
                || v instanceof TextView && (is(key, ((TextView) v).getText()) || is(key, ((TextView) v).getHint()))) {
            found.add(v);
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), key, found);
        }
    }

    private static boolean is(String key, CharSequence s) {
        return s != null && key.contentEquals(s);
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Takes one action: click, long, type, enter, menu, item, back, link, view, allow, deny,
     * notification, call, referrer, wait.
     * Returns false when it isn't understood (or a user couldn't do it: a disabled view, a view
     * under the permission dialog).
     */
    public boolean act(String line) throws ClassNotFoundException {
        String[] w = line.trim().split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        sent.clear();
        if (asked != null && !List.of("allow", "deny", "wait").contains(w[0])) return false;
        switch (w[0]) {
            case "click": {
                View v = reach(arg);
                while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                if (v == null || !v.isEnabled()) return false;
                v.performClick();
                break;
            }
            case "long": {
                View v = reach(arg);
                while (v != null && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                if (v == null || !v.isLongClickable() || !v.isEnabled()) return false;
                v.performLongClick();
                break;
            }
            case "type": { // KEY is the longest start of the line that names a field (a hint may have spaces)
                int cut = arg.length();
                View v = null;
                while (cut > 0 && !((v = find(arg.substring(0, cut))) instanceof EditText)) cut = arg.lastIndexOf(' ', cut - 1);
                if (!(v instanceof EditText)) return false;
                v.requestFocus();
                ((EditText) v).setText(cut < arg.length() ? arg.substring(cut + 1) : "");
                break;
            }
            case "enter": {
                View v = find(arg);
                if (v == null) return false;
                int action = v instanceof TextView ? ((TextView) v).getImeOptions() & EditorInfo.IME_MASK_ACTION : EditorInfo.IME_ACTION_NONE;
                if (action > EditorInfo.IME_ACTION_NONE) { // the keyboard's action key (Go, Search, Done...): one press, one action
                    ((TextView) v).onEditorAction(action);
                    break;
                }
                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            }
            case "menu":
            case "item": {
                PopupMenu popup = popup();
                MenuItem item = popup == null ? null : item(popup.getMenu(), arg);
                if (item != null) {
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                    popup.dismiss();
                    break;
                }
                if (w[0].equals("menu")) {
                    if (current() == null) return false;
                    Toolbar toolbar = shown(current().getWindow().getDecorView(), Toolbar.class);
                    Menu bar = toolbar == null ? null : toolbar.getMenu();
                    item = bar == null ? null : item(bar, arg);
                    if (item != null) {
                        bar.performIdentifierAction(item.getItemId(), 0);
                        break;
                    }
                    Menu menu = shadowOf(current()).getOptionsMenu();
                    item = menu == null ? null : item(menu, arg);
                    if (item == null) return false;
                    current().onOptionsItemSelected(item);
                    break;
                }
                ListView lv = root() == null ? null : shown(root(), ListView.class);
                if (lv == null) return false;
                int row = 0;
                while (row < lv.getCount() && !arg.equals(String.valueOf(lv.getItemAtPosition(row)))) row++;
                if (row == lv.getCount()) return false;
                shadowOf(lv).performItemClick(row);
                break;
            }
            case "back": {
                if (popup() != null) {
                    popup().dismiss();
                    break;
                }
                View root = root();
                if (root == null) return false;
                HostWebView.FullScreen full = shown(root, HostWebView.FullScreen.class); // a page's full screen takes back, as a WebView's does
                if (full != null && full.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) break;
                // as to a window in touch mode, where no view has the focus: the screen's own key handling
                KeyEvent.Callback screen = dialog() != null ? dialog() : current();
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(screen, root.getKeyDispatcherState(), screen);
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(screen, root.getKeyDispatcherState(), screen);
                break;
            }
            case "play": // the user starts the video of the page that shows
            case "fullscreen": { // or taps its full-screen button
                WebView web = root() == null ? null : shown(root(), WebView.class);
                HostWebView page = web == null ? null : Shadow.extract(web);
                if (page == null || !(w[0].equals("play") ? page.play() : page.fullScreen())) return false;
                break;
            }
            case "link": {
                WebView web = root() == null ? null : shown(root(), WebView.class);
                if (web == null) return false;
                ((HostWebView) Shadow.extract(web)).navigate(web.getUrl() == null ? arg : URI.create(web.getUrl()).resolve(arg).toString(), false);
                break;
            }
            case "view": {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (target(view) == null) return false;
                RuntimeEnvironment.getApplication().startActivity(view);
                break;
            }
            case "allow":
            case "deny": {
                if (asked == null) return false;
                String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                boolean allow = w[0].equals("allow");
                int[] results = new int[names.length];
                Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                Application app = RuntimeEnvironment.getApplication();
                if (allow) shadowOf(app).grantPermissions(names);
                else shadowOf(app).denyPermissions(names);
                // as Android's: the app is told to explain itself after the first refusal, not after a second
                for (String p : names) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, !allow && refused.add(p));
                Intent request = asked;
                asked = null;
                shadowOf(asker).receiveResult(request, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                break;
            }
            case "notification": { // the user taps a showing notification, or one of its buttons
                for (Notification n : notifications()) {
                    PendingIntent tap = is(arg, n.extras.getCharSequence(Notification.EXTRA_TITLE)) ? n.contentIntent : null;
                    for (int i = 0; tap == null && n.actions != null && i < n.actions.length; i++) if (is(arg, n.actions[i].title)) tap = n.actions[i].actionIntent;
                    if (tap == null) continue;
                    try {
                        tap.send();
                    } catch (PendingIntent.CanceledException e) {
                        return false;
                    }
                    settle();
                    return true;
                }
                return false;
            }
            case "call": { // the phone's call state changes: Android tells the apps that may read it
                String state = Map.of("ringing", TelephonyManager.EXTRA_STATE_RINGING, "answered", TelephonyManager.EXTRA_STATE_OFFHOOK, "ended", TelephonyManager.EXTRA_STATE_IDLE).get(arg);
                Application app = RuntimeEnvironment.getApplication();
                if (state == null) return false;
                if (app.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
                }
                break;
            }
            case "referrer": { // the store, after installing the app from a link: its referrer text
                Application app = RuntimeEnvironment.getApplication();
                app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", arg));
                break;
            }
            case "wait": {
                long end;
                try {
                    end = System.nanoTime() + (long) (Double.parseDouble(arg) * 1e9);
                } catch (NumberFormatException e) {
                    return false;
                }
                while (System.nanoTime() < end) {
                    LockSupport.parkNanos(50_000_000L);
                    if (!realTime) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    settle();
                }
                break;
            }
            default:
                return false;
        }
        settle();
        return true;
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem it = menu.getItem(i);
            if (!it.isVisible()) continue;
            if (is(title, it.getTitle())) return it;
            if (it.hasSubMenu() && item(it.getSubMenu(), title) != null) return item(it.getSubMenu(), title);
        }
        return null;
    }

    /** The current activity's menu: its shown toolbar's when that has items, else its options menu (null when none). */
    private Menu menu() {
        Toolbar toolbar = current() == null ? null : shown(current().getWindow().getDecorView(), Toolbar.class);
        return toolbar != null && toolbar.getMenu().size() > 0 ? toolbar.getMenu() : current() == null ? null : shadowOf(current()).getOptionsMenu();
    }

    /** The app's showing notifications. */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The first shown view of the type. */
    private static <T extends View> T shown(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = shown(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen: the resumed activity, its title, a showing dialog, and the shown texts with their ids. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        for (Intent i : sent) sb.append("sent to another app: ").append(describe(i)).append('\n');
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; shownToasts < toasts.size(); shownToasts++) { // each toast once, on the screen after it shows
            sb.append("toast: ").append((Object) ReflectionHelpers.getField(Shadow.extract(toasts.get(shownToasts)), "text")).append('\n');
        }
        for (Notification n : notifications()) {
            sb.append("notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE));
            if (n.extras.getCharSequence(Notification.EXTRA_TEXT) != null) sb.append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (int i = 0; n.actions != null && i < n.actions.length; i++) sb.append(i == 0 ? " | buttons: " : ", ").append(n.actions[i].title);
            sb.append('\n');
        }
        Activity a = current();
        if (a == null) return sb.append("(no activity)\n").toString();
        sb.append("activity: ").append(a.getClass().getName()).append('\n');
        sb.append("title: ").append(a.getTitle()).append('\n');
        if (asked != null) {
            sb.append("permission asked: ").append(String.join(", ", asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))).append(" (allow / deny)\n");
        }
        if (dialog() != null) sb.append("dialog: ").append(dialog().getClass().getSimpleName()).append('\n');
        Menu menu = menu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem it = menu.getItem(i);
            if (it.isVisible() && it.isCheckable()) sb.append("  menu ").append(it.isChecked() ? "[x] " : "[ ] ").append(it.getTitle()).append('\n');
        }
        for (int i = 0; popup() != null && i < popup().getMenu().size(); i++) {
            MenuItem it = popup().getMenu().getItem(i);
            if (it.isVisible()) sb.append("  popup item: ").append(it.getTitle()).append('\n');
        }
        texts(root(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        String id = idName(v);
        String state = (v instanceof CompoundButton ? ((CompoundButton) v).isChecked() ? " [x]" : " [ ]" : "") + (v.isEnabled() ? "" : " (disabled)");
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0 || id != null || !state.isEmpty()) sb.append("  [").append(id == null ? "" : id).append("]").append(state).append(' ').append(s == null ? "" : s).append('\n');
        } else if (v instanceof WebView) {
            String shows = ((HostWebView) Shadow.extract(v)).shows();
            if (!shows.isEmpty()) sb.append("  page shows: ").append(shows.length() > 120 ? shows.substring(0, 117) + "..." : shows).append('\n');
            for (String script : ((HostWebView) Shadow.extract(v)).ran) {
                sb.append("  page ran: ").append(script.length() > 80 ? script.substring(0, 77) + "..." : script).append('\n');
            }
        } else if ((v.isClickable() || !v.isEnabled()) && (id != null || v.getContentDescription() != null)) {
            sb.append("  [").append(id == null ? "" : id).append("]").append(state).append(v.getContentDescription() == null ? "" : " " + v.getContentDescription()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** An intent as another app gets it: action, data, type, subject and text (a chooser's, of the intent it offers). */
    private static String describe(Intent intent) {
        Intent i = Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null
                ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        StringBuilder sb = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) sb.append(' ').append(i.getData());
        if (i.getType() != null) sb.append(" type ").append(i.getType());
        if (i.getStringExtra(Intent.EXTRA_SUBJECT) != null) sb.append(" subject: ").append(i.getStringExtra(Intent.EXTRA_SUBJECT));
        if (i.getStringExtra(Intent.EXTRA_TEXT) != null) sb.append(" text: ").append(i.getStringExtra(Intent.EXTRA_TEXT));
        return sb.toString();
    }
}

package com.gardelia.video.castitall.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Does the host's part for the app under Robolectric: starts the launcher activity from the
 * manifest (the manifest's Application is already created), follows every activity that the app
 * starts or finishes, takes simple user actions and prints the screen.
 */
public final class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public Activity start() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name);
        launch(main);
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Runs the main looper, then starts what the app started and drops what it finished. */
    public void settle() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null && stack.isEmpty()) return;
            if (next != null && next.getComponent() != null) {
                ActivityController<? extends Activity> finishing = !stack.isEmpty() && stack.peek().get().isFinishing() ? stack.pop() : null;
                launch(next);
                if (finishing != null) finishing.destroy();
                continue;
            }
            if (stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume();
                continue;
            }
            return;
        }
    }

    /** The last shown dialog that still shows (one closed over another leaves the other on top). */
    public Dialog dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    /** Finds a shown view by its id name or by its text. */
    public View find(String key) {
        return find(root(), key);
    }

    private View find(View v, String key) {
        if (!v.isShown()) return null;
        if (key.equals(idName(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Takes one action: click, type, enter, menu, item, back. Returns false when it isn't understood. */
    public boolean act(String line) throws ClassNotFoundException {
        String[] w = line.trim().split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "click": {
                View v = find(arg);
                while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                if (v == null) return false;
                v.performClick();
                break;
            }
            case "type": {
                String[] a = arg.split(" ", 2);
                View v = find(a[0]);
                if (!(v instanceof EditText)) return false;
                v.requestFocus();
                ((EditText) v).setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "enter": {
                View v = find(arg);
                if (v == null) return false;
                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                if (v instanceof TextView) ((TextView) v).onEditorAction(((TextView) v).getImeOptions() & 0xff);
                break;
            }
            case "menu": {
                Menu menu = shadowOf(current()).getOptionsMenu();
                MenuItem item = menu == null ? null : item(menu, arg);
                if (item == null) return false;
                current().onOptionsItemSelected(item);
                break;
            }
            case "item": {
                ListView lv = listView(root());
                if (lv == null) return false;
                for (int i = 0; i < lv.getCount(); i++) {
                    if (arg.equals(String.valueOf(lv.getItemAtPosition(i)))) {
                        shadowOf(lv).performItemClick(i);
                        break;
                    }
                }
                break;
            }
            case "back":
                if (dialog() != null) dialog().onBackPressed();
                else current().onBackPressed();
                break;
            default:
                return false;
        }
        settle();
        return true;
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem it = menu.getItem(i);
            if (title.contentEquals(it.getTitle())) return it;
            if (it.hasSubMenu() && item(it.getSubMenu(), title) != null) return item(it.getSubMenu(), title);
        }
        return null;
    }

    private static ListView listView(View v) {
        if (v instanceof ListView && v.isShown()) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listView(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** The screen: the resumed activity, its title, a showing dialog, and the shown texts with their ids. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        if (a == null) return "(no activity)\n";
        sb.append("activity: ").append(a.getClass().getName()).append('\n');
        sb.append("title: ").append(a.getTitle()).append('\n');
        if (dialog() != null) sb.append("dialog: ").append(dialog().getClass().getSimpleName()).append('\n');
        texts(root(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        String id = idName(v);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0 || id != null) sb.append("  [").append(id == null ? "" : id).append("] ").append(s == null ? "" : s).append('\n');
        } else if (id != null && v.isClickable()) {
            sb.append("  [").append(id).append("]\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}

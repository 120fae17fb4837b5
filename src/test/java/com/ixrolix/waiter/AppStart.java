package com.ixrolix.waiter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app from its launcher in Robolectric, its host here, and prints what each screen
 * shows. Steps come from the property app.steps, separated by ";": "type <id> <text>",
 * "click <id or text>", "menu <id>" (options or drawer item), "back", "wait".
 * Run it as the README says; it is not part of the test run.
 */
public class AppStart extends WaiterTestBase {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private CharSequence lastToast;

    @Test
    public void run() {
        screens.push(Robolectric.buildActivity(LoginActivity.class).setup());
        settle();
        for (String step : System.getProperty("app.steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("\n> " + step.trim());
            perform(words);
            settle();
        }
    }

    private void perform(String[] words) {
        Activity activity = screens.peek().get();
        View root = top();
        switch (words[0]) {
            case "type":
                type(find(root, words[1]), words[2]);
                break;
            case "click":
                find(root, words[1] + (words.length > 2 ? " " + words[2] : "")).performClick();
                break;
            case "menu":
                int id = activity.getResources().getIdentifier(words[1], "id", activity.getPackageName());
                NavigationView drawer = activity.findViewById(R.id.nav_view);
                if (drawer != null && drawer.getMenu().findItem(id) != null) {
                    drawer.getMenu().performIdentifierAction(id, 0);
                } else {
                    shadowOf(activity).clickMenuItem(id);
                }
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "wait":
                break;
            default:
                System.out.println("unknown step " + words[0]);
        }
    }

    /** Lets replies arrive, follows started and finished screens, then prints the top one. */
    private void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            waitFor(() -> true);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                screens.peek().pause().stop();
                screens.push(startScreen(started));
                end = System.currentTimeMillis() + 1500;
            }
            while (screens.size() > 1 && screens.peek().get().isFinishing()) {
                Activity finished = screens.pop().destroy().get();
                ActivityController<? extends Activity> previous = screens.peek();
                if (shadowOf(finished).getResultIntent() != null) {
                    shadowOf(previous.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                }
                previous.restart().start().resume();
            }
        }
        Activity activity = screens.peek().get();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(top(), "  ");
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("  toast: " + toast);
            lastToast = toast;
        }
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> startScreen(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The showing dialog's views, else the activity's. */
    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            return dialog.getWindow().getDecorView();
        }
        return screens.peek().get().getWindow().getDecorView();
    }

    /** A view by id name, else the first shown view with that text. */
    private View find(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            view = byText(root, name);
        }
        if (view == null) {
            throw new AssertionError("nothing on screen is called " + name);
        }
        return view;
    }

    private View byText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                    ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
            System.out.println(indent + name + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}

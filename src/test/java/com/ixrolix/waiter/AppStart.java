package com.ixrolix.waiter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import standin.MapRenderer;

/**
 * Starts the app from its launcher in Robolectric, its host here, and prints what each screen
 * shows. Steps come from the property app.steps, separated by ";": "type <id> <text>" (a number
 * for a seek bar), "click <id or text>" or "click <id> in <text>", "menu <id>" (options or drawer
 * item), "allow" (the last permission asked), "scan <text>" (what the camera reads, on the scanner
 * screen), "back", "wait" (a second).
 * Run it as the README says; it is not part of the test run.
 */
public class AppStart extends WaiterTestBase {

    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private int toastsShown;
    private boolean scrolling;
    private Activity mapScreen;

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
                View field = find(root, words[1]);
                if (field instanceof ProgressBar) {
                    ((ProgressBar) field).setProgress(Integer.parseInt(words[2]));
                } else {
                    type(field, words[2]);
                }
                // Robolectric reports the window as gone, so suggestions a device would show are shown here.
                if (field instanceof AutoCompleteTextView && ((AutoCompleteTextView) field).getAdapter() != null
                        && ((AutoCompleteTextView) field).getAdapter().getCount() > 0) {
                    ((AutoCompleteTextView) field).showDropDown();
                }
                break;
            case "click":
                View target = find(root, words[1] + (words.length > 2 ? " " + words[2] : ""));
                while (!target.isClickable() && target.getParent() instanceof View
                        && !(target.getParent() instanceof AdapterView)) {
                    target = (View) target.getParent();
                }
                if (!target.isClickable() && target.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) target.getParent();
                    list.performItemClick(target, list.getPositionForView(target), 0);
                } else {
                    target.performClick();
                }
                break;
            case "allow":
                // The user allows what the screen last asked for (all granted results are 0).
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
                break;
            case "scan":
                // The camera is a device: the scanner screen hands back what it read as its result.
                activity.setResult(Activity.RESULT_OK, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, words[1]));
                activity.finish();
                break;
            case "menu":
                int id = activity.getResources().getIdentifier(words[1], "id", activity.getPackageName());
                NavigationView drawer = activity.findViewById(R.id.nav_view);
                Toolbar toolbar = activity.findViewById(R.id.toolbar);
                if (drawer != null && drawer.getMenu().findItem(id) != null) {
                    drawer.getMenu().performIdentifierAction(id, 0);
                } else if (toolbar != null && toolbar.getMenu().findItem(id) != null
                        && toolbar.getMenu().findItem(id).getActionView() != null) {
                    toolbar.getMenu().findItem(id).expandActionView();
                } else {
                    shadowOf(activity).clickMenuItem(id);
                }
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "wait":
                // A second passes on the screen's clock too, so delayed work (e.g. a progress flash) runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
            giveMap(screens.peek().get());
        }
        Activity activity = screens.peek().get();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(top(), "  ");
        if (ShadowToast.shownToastCount() > toastsShown) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            toastsShown = ShadowToast.shownToastCount();
        }
    }

    /** Google's map renderer is not here: a screen that shows a map gets the stand-in's, once. */
    private void giveMap(Activity activity) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment && fragment.getView() != null && fragment.getView().isShown()
                    && activity instanceof OnMapReadyCallback && activity != mapScreen) {
                mapScreen = activity;
                ((OnMapReadyCallback) activity).onMapReady(new MapRenderer().map);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> startScreen(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // As on a device: the extras reach the screen as copies, and the shown window gets the focus.
            Parcel parcel = Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().windowFocusChanged(true);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The latest still showing dialog's views, else the showing popup's, else the activity's. */
    private View top() {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.getWindow() != null && !ofFinishedScreen(dialog)) {
                return dialog.getWindow().getDecorView();
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView();
        }
        return screens.peek().get().getWindow().getDecorView();
    }

    /**
     * Whether the dialog belongs to a finished screen, whose windows go with it on a device, or to a
     * screen under the top one, which covers it.
     */
    private boolean ofFinishedScreen(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && (((Activity) context).isFinishing() || context != screens.peek().get());
    }

    /**
     * A view by id name, else by tag, else the first shown view with that text or of that class;
     * "<id> in <text>" is the view with that id nearest to the one with that text. What is not on a
     * dialog or popup is looked for on the screen under it.
     */
    private View find(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View view = id == 0 ? root.findViewWithTag(name) : root.findViewById(id);
        String[] scoped = name.split(" in ", 2);
        int scopedId = root.getResources().getIdentifier(scoped[0], "id", root.getContext().getPackageName());
        if (view == null && scoped.length == 2 && scopedId != 0) {
            View near = byText(root, scoped[1]);
            while (view == null && near != null) {
                view = near.findViewById(scopedId);
                near = near.getParent() instanceof View ? (View) near.getParent() : null;
            }
        }
        if (view == null) {
            view = byText(root, name);
        }
        View screen = screens.peek().get().getWindow().getDecorView();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (view == null && popup != null && popup.isShowing() && root != popup.getContentView() && root != screen) {
            return find(popup.getContentView(), name);
        }
        if (view == null && root != screen) {
            return find(screen, name);
        }
        if (view == null && !scrolling) {
            // Then the rows below the end of a list on the screen are scrolled to, as a user would.
            scrolling = true;
            try {
                return find(top(), name);
            } finally {
                scrolling = false;
            }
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
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.getClass().getSimpleName().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        RecyclerView list = scrolling && view instanceof RecyclerView ? (RecyclerView) view : null;
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = child(list, i);
            View found = row == null ? null : byText(row, text);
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

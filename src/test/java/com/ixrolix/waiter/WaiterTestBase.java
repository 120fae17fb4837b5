package com.ixrolix.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrolix.waiter.activity.TablesHome;
import com.ixrolix.waiter.adapter.ViewPagerAdapter;
import com.ixrolix.waiter.util.ShowProgress;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import standin.RestaurantServer;

/**
 * Runs the app under Robolectric against the server stand-in, which starts once per test run on a
 * free loopback port. Volley delivers replies on the main looper, so waiting means idling it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WaiterTestBase {

    static {
        RestaurantServer.ensureStarted();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the app starts an activity, checks that it is of the given type and runs it. */
    public static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Waits until the app starts an activity and checks that it is of the given type; its intent. */
    public static Intent started(Class<? extends Activity> type) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static TablesHome login(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.findViewById(R.id.username), user);
        type(login.findViewById(R.id.password), password);
        login.findViewById(R.id.login).performClick();
        return next(TablesHome.class);
    }

    /** The text of a TextView in a view, an activity or a dialog. */
    public static String text(Object parent, int id) {
        View root = parent instanceof Activity ? ((Activity) parent).getWindow().getDecorView()
                : parent instanceof Dialog ? ((Dialog) parent).getWindow().getDecorView() : (View) parent;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the printer stand-in has written so far. */
    public static String printed() {
        try {
            Path file = Path.of(System.getProperty("waiter.printer.file"));
            return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void type(View view, String text) {
        ((TextView) view).setText(text);
    }

    /** The latest dialog other than the progress indicator, once it shows. */
    public static Dialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() != ShowProgress.getInstance().mDialog);
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button (DialogInterface.BUTTON_*) of the latest alert dialog. */
    public static void clickDialogButton(int which) {
        Dialog dialog = dialog();
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the pager's current page, once it has rows. */
    public static RecyclerView page(ViewPager pager, int listId) {
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        Fragment page = ((ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        waitFor(() -> page.getView() != null);
        RecyclerView list = page.getView().findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** A list's row, scrolled into view; null when a reload left the list shorter. */
    public static View child(RecyclerView list, int position) {
        View[] row = {null};
        waitFor(() -> {
            boolean listed = position < list.getAdapter().getItemCount();
            if (listed && list.findViewHolderForAdapterPosition(position) == null) {
                list.scrollToPosition(position);
            }
            RecyclerView.ViewHolder holder = listed ? list.findViewHolderForAdapterPosition(position) : null;
            row[0] = holder == null ? null : holder.itemView;
            return row[0] != null || !listed;
        });
        return row[0];
    }
}

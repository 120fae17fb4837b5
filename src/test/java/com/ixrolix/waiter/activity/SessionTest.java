/*
 * Tests the login screen and the tables home it leads to. Each test either logs in through the
 * shared helper or builds the login activity itself. It then checks the views, the stored
 * restaurant session and the activity started next. The session is kept in Preference, so an
 * earlier login makes a new login activity skip straight to the tables, and logout must clear it.
 */
package com.ixrolix.waiter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixrolix.waiter.LoginActivity;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.WaiterTestBase;
import com.ixrolix.waiter.common.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** Jobs A1, A2, B1: log in, see the floors and tables, log out. */
public class SessionTest extends WaiterTestBase {

    @Test
    public void loginShowsFloorsAsTabsAndTheirTables() {
        TablesHome home = login("captain", "captain123");
        RecyclerView tables = page(home.findViewById(R.id.viewpager), R.id.tableNumbers);

        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("Ground Floor", tabs.getTabAt(0).getText());
        // The floor count only has to exceed one, so adding floors keeps this passing.
        assertTrue(tabs.getTabCount() > 1);
        assertEquals("T1", ((TextView) tables.getChildAt(0).findViewById(R.id.tableName)).getText().toString());
        assertEquals("captain", Preference.getRestaurant(home).getUsername());
    }

    @Test
    public void emptyFieldOrWrongPasswordStaysOnLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.findViewById(R.id.username), "captain");
        login.findViewById(R.id.login).performClick();
        // An empty password is caught before any request, as a field error rather than a toast.
        assertEquals("Enter your password", ((TextView) login.findViewById(R.id.password)).getError().toString());

        type(login.findViewById(R.id.password), "nope");
        login.findViewById(R.id.login).performClick();

        waitForToast("Wrong user name or password");
        // A failed login stores no restaurant and leaves the login activity open.
        assertNull(Preference.getRestaurant(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void storedSessionGoesStraightToTheTables() {
        login("captain", "captain123");

        // With a stored session, the login activity starts the tables screen and finishes itself
        // during setup.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();

        started(TablesHome.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void userWithoutViewDineSeesNoTables() {
        TablesHome home = login("cashier", "cashier123");

        // The cashier lacks the dine-view permission, so the pager never gets an adapter.
        waitForToast("Permission's are not granted to perform this operation");
        assertNull(((ViewPager) home.findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void logoutClearsTheSessionAndMenuCacheAndShowsLogin() throws Exception {
        TablesHome home = login("captain", "captain123");
        // Creates an empty menu cache file for logout to delete; createNewFile returns true only
        // if the file did not exist yet.
        File cache = new File(home.getFilesDir(), "menusDin.tmp");
        assertTrue(cache.createNewFile());

        home.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation, and only the positive button goes on to clear the session.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        LoginActivity login = next(LoginActivity.class);
        assertNull(Preference.getRestaurant(login));
        assertFalse(cache.exists());
        assertTrue(home.isFinishing());
    }
}

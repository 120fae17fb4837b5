/*
 * Exercises the customer feedback form that opens from a closed order on the past orders screen.
 * PastOrdersTest's helpers open that screen, switch to the closed tab and find the order row. The
 * form builds its fields from a template into mainLayout, so form waits for children there. Fields
 * are then reached by tags such as F1 to F3, and choice labels and the rating bar through the
 * recursive find. One test walks the validation messages in a fixed order; another opens the
 * dialog that lists feedback already stored.
 */
package com.ixrolix.waiter.activity;

import static com.ixrolix.waiter.activity.PastOrdersTest.pastOrders;
import static com.ixrolix.waiter.activity.PastOrdersTest.row;
import static com.ixrolix.waiter.activity.PastOrdersTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrolix.waiter.R;
import com.ixrolix.waiter.WaiterTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs H6, H7: give a customer's feedback on a past order, see the feedback given. */
public class FeedbackTest extends WaiterTestBase {

    /** The feedback form of a closed order, opened from its row once the template has built it. */
    private static FeedBackDialog form(String orderId) {
        PastOrdersActivity past = pastOrders("captain");
        show(past, R.id.closed);
        row(past, orderId).findViewById(R.id.openDialog).performClick();
        FeedBackDialog form = next(FeedBackDialog.class);
        // The fields are added after the activity starts, and until mainLayout has a child no tag
        // or label can be found.
        waitFor(() -> ((LinearLayout) form.findViewById(R.id.mainLayout)).getChildCount() > 0);
        return form;
    }

    /** The first view of the type (with the text, when given) under root. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Searches depth first, root before children. When a text is given, the matching view is
        // cast to TextView and its text compared by content, so a SeekBar is only found with a
        // null text.
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void givesFeedbackWithTheCustomersNameAndMobileFilledIn() {
        FeedBackDialog form = form("DIN-0901");
        View fields = form.findViewById(R.id.mainLayout);
        // F1 is the name field; for DIN-0901 it comes filled with the customer's name and is
        // disabled.
        TextView name = fields.findViewWithTag("F1");
        assertEquals("Kavya Nair", name.getText().toString());
        assertFalse(name.isEnabled());
        assertEquals("9800000005", ((TextView) fields.findViewWithTag("F2")).getText().toString());
        type(fields.findViewWithTag("F3"), "kavya@example.com");
        // Choice answers are TextViews clicked by their label, while the rating is a SeekBar set
        // directly to 8.
        find(fields, TextView.class, "Good").performClick();
        find(fields, TextView.class, "Service").performClick();
        find(fields, SeekBar.class, null).setProgress(8);

        form.findViewById(R.id.submit).performClick();
        // Submit asks for confirmation. The thanks toast shows, and the form finishes, only after
        // the positive button is pressed.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Thank you for the feedback");
        assertTrue(form.isFinishing());
    }

    @Test
    public void refusesMissingOrInvalidAnswersInOrder() {
        FeedBackDialog form = form("DIN-0902");
        View fields = form.findViewById(R.id.mainLayout);
        // Each step is {tag or label, text to type, expected toast}. With a text, the step types
        // into the field with that tag; with only a label, it clicks that choice; the first step
        // does nothing. After each step Submit must report the next missing or invalid answer; for
        // example, the 5-digit mobile "98000" gives "Please enter valid mobile".
        Object[][] steps = {
                {null, null, "Please enter valid Name"},
                {"F1", "Arjun Pillai", "Mobile Number Required"},
                {"F2", "98000", "Please enter valid mobile"},
                {"F2", "9800000006", "Email Required"},
                {"F3", "arjun@", "Please enter valid email"},
                {"F3", "arjun@example.com", "Please selecte How was the food?"},
                {"Poor", null, "Please selecte Rate us out of 10"}};
        for (Object[] step : steps) {
            if (step[1] != null) {
                type(fields.findViewWithTag(step[0]), (String) step[1]);
            } else if (step[0] != null) {
                find(fields, TextView.class, (String) step[0]).performClick();
            }
            form.findViewById(R.id.submit).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // With the rating set every check passes, and Submit opens the confirmation AlertDialog
        // instead of showing a toast.
        find(fields, SeekBar.class, null).setProgress(3);
        form.findViewById(R.id.submit).performClick();
        assertTrue(dialog() instanceof AlertDialog);
    }

    @Test
    public void showsTheFeedbackAlreadyGiven() {
        PastOrdersActivity past = pastOrders("captain");
        show(past, R.id.closed);
        row(past, "DIN-0902").findViewById(R.id.viewfeedback).performClick();

        // The viewer is a plain dialog whose mainRv list may appear later than the dialog itself,
        // so both are waited for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mainRv) != null);
        RecyclerView feedbacks = ShadowDialog.getLatestDialog().findViewById(R.id.mainRv);
        View first = feedbacks.getChildAt(0);
        assertEquals("FeedBack1", text(first, R.id.title).toString());
        RecyclerView answers = first.findViewById(R.id.billItems);
        assertEquals("Name: ", text(answers.getChildAt(0), R.id.typeName).toString());
        assertEquals("Arjun Pillai", text(answers.getChildAt(0), R.id.value).toString());
        // The third answer row holds the rating, stored as "9".
        assertEquals("9", text(answers.getChildAt(2), R.id.value).toString());
    }
}

/*
 * Shows a cancelable, title-less progress dialog with a transparent background and hides it again,
 * holding at most one dialog per instance.
 */
package com.ixrolix.waiter.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.ixrolix.waiter.R;

public class ShowProgress {
    public Dialog mDialog;

    public static ShowProgress mCShowProgress;

    /**
     * Lazily creates one shared instance. Each showProgress call replaces the dialog it holds,
     * dismissing the one before.
     */
    public static ShowProgress getInstance() {
        if (mCShowProgress == null) {
            mCShowProgress = new ShowProgress();
        }
        return mCShowProgress;
    }

    public ShowProgress() {

    }

    public void showProgress(Context context) {
        hideProgress();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_progress_layout);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A back press or outside tap dismisses the dialog without clearing mDialog; the next
        // hideProgress dismisses it again.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // The context must be an Activity or the cast throws. For a finishing activity the dialog
        // is not shown, but it stays in mDialog, so hideProgress still clears it.
        if (!((Activity) context).isFinishing()) {
            mDialog.show();
        }
    }

    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}

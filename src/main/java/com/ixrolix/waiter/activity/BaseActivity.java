/*
 * Base activity that gives each screen built on it a floating menu for moving between the main
 * screens, creating takeaway and delivery orders, and logging out. A subclass calls setContentView
 * with a layout holding the menu's view ids, and the override then wires every menu button in
 * init. The handlers read mContext, which onResume sets, so they assume the activity has been
 * resumed. Takeaway and delivery confirm with a dialog and check the stored restaurant permissions
 * before createNewOrder posts to the server through the app's Volley queue. A successful reply
 * opens the menu-items screen for the new order, and a successful logout clears preferences and
 * cached menu files, then returns to login.
 */
package com.ixrolix.waiter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.LoginActivity;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.common.VolleyErrorHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also handles back navigation, cache deletion and the dismissal of an optional dialog across
 * pause and destroy.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Dismissed in onPause and onDestroy when it is non-null.
     */
    private Dialog mDialog;

    private AppController appController;
    /**
     * Set to this activity in onResume; every menu handler and the createNewOrder callbacks use it
     * for intents, dialogs and toasts.
     */
    public Context mContext;
    private SharedPreferences appSharedPreferences;
    private SharedPreferences permissionPrefs;
    /**
     * Public so subclasses can reach them; they are only filled once init runs from
     * setContentView.
     */
    public FloatingActionButton dine, take, ixrolixDelivery, delivery, myOrders, notifications, logout;
    public FloatingActionMenu floatingMenu;
    LinearLayout logoutLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      // The cast holds only if the manifest declares AppController as the application class.
      appController = (AppController) getApplicationContext();
    }

    /**
     * Does nothing here; the menu buttons get their own listeners in init, and subclasses can
     * override this.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Assigned here rather than in onCreate, so mContext is null until the first resume.
        mContext = this;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // init must run after super.setContentView so findViewById can see the inflated layout;
        // each layout passed here needs every menu id, or init fails on a null view.
        init();
    }

    private void init() {
        dine = findViewById(R.id.dinein);
        take = findViewById(R.id.takeaway);
        ixrolixDelivery = findViewById(R.id.ixrolixDelivery);
        delivery = findViewById(R.id.delivery);
        myOrders = findViewById(R.id.myOrders);
        notifications = findViewById(R.id.notifications);
        logout = findViewById(R.id.logout);
        floatingMenu = findViewById(R.id.floatingMenu);
        // A touch outside the open menu collapses it.
        floatingMenu.setClosedOnTouchOutside(true);

        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation handler starts its target, turns off the transition animation
                // and finishes this activity, so screens replace each other instead of stacking
                // up.
                Intent intent = new Intent(mContext, AlertActivity.class);
                mContext.startActivity(intent);
                overridePendingTransition(0, 0);
                ((Activity)mContext).finish();
                floatingMenu.close(true);
            }
        });
        dine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TablesHome.class);
                mContext.startActivity(intent);
                overridePendingTransition(0, 0);
                ((Activity)mContext).finish();
                floatingMenu.close(true);
            }
        });
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takeaway asks for confirmation first; the permission check runs only when
                // "Create" is pressed.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setMessage("Are you sure, Do you want to create new order???");
                alertDialogBuilder.setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Only the presence of both keys matters; their values are never read.
                        if (Preference.getRestaurant(mContext).getPermissions().containsKey("VIEWTAKEAWAY")
                        && Preference.getRestaurant(mContext).getPermissions().containsKey("TAWCROD")) {
                            // Takeaway has no delivery mode, so an empty string is passed.
                            createNewOrder("take", "");
                        } else {
                            Toast.makeText(mContext, "Permission's are not granted to perform this operation", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // The menu closes as soon as the dialog appears, whatever the user then picks.
                floatingMenu.close(true);
            }
        });
        ixrolixDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DeliveryMenuItemInfo.class);
                mContext.startActivity(intent);
                overridePendingTransition(0, 0);
                ((Activity)mContext).finish();
                floatingMenu.close(true);
            }
        });
        delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIEWDELIVERY is checked here before the dialog is built, and again together with
                // DELCROD when Done is pressed.
                if (Preference.getRestaurant(BaseActivity.this).getPermissions().containsKey("VIEWDELIVERY")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                    // The custom layout supplies the two mode radio buttons and the Done button;
                    // the dialog has no buttons of its own.
                    final View inflatedLayout = getLayoutInflater().inflate(R.layout.takeorderdialog, null);
                    RadioButton ixrolix_delivery_rb = inflatedLayout.findViewById(R.id.ixrolix_delivery_rb);
                    RadioButton self_rb = inflatedLayout.findViewById(R.id.self_rb);
                    Button done = inflatedLayout.findViewById(R.id.btnDone);
                    builder.setView(inflatedLayout);
                    AlertDialog alertDialog = builder.create();

                    done.setOnClickListener(v1 -> {
                        String deliveryType = "";
                        // If neither mode is chosen nothing is sent; when both report checked, the
                        // Ixrolix branch is tested first and wins.
                        if (!ixrolix_delivery_rb.isChecked() && !self_rb.isChecked()) {
                            Toast.makeText(BaseActivity.this, "Please Select one of the Modes!!", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (ixrolix_delivery_rb.isChecked()) {
                            deliveryType = "Ixrolix";
                        } else if (self_rb.isChecked()) {
                            deliveryType = "Self";
                        }

                        if (Preference.getRestaurant(BaseActivity.this).getPermissions().containsKey("VIEWDELIVERY")
                                && Preference.getRestaurant(BaseActivity.this).getPermissions().containsKey("DELCROD")) {
                            // Closed before the order is asked for, so a second tap cannot ask again.
                            alertDialog.dismiss();
                            createNewOrder("del", deliveryType);
                        } else {
                            Toast.makeText(BaseActivity.this, "Permission's are not granted to perform this operation", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // show alert
                    alertDialog.show();
                    // Sizing is applied after show(), once the dialog's window is on screen, so it
                    // wraps its content.
                    alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    // Tapping outside cancels the dialog without creating an order.
                    alertDialog.setCanceledOnTouchOutside(true);

                } else {
                    Toast.makeText(BaseActivity.this, "Permission's are not granted to perform this operation", Toast.LENGTH_SHORT).show();
                }
            }
        });
        myOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PastOrdersActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                ((Activity)mContext).finish();
                floatingMenu.close(true);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button sends the logout request; "Not now" just closes the
                // dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BaseActivity.this);
                alertDialogBuilder.setMessage("Are you sure, Do you want to logout???");
                alertDialogBuilder.setPositiveButton("Yes, right now", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        logout();
                    }
                });
                alertDialogBuilder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                floatingMenu.close(true);
            }
        });
    }


    @Override
    public void onBackPressed() {
        try {
            // Back always opens TablesHome and finishes this screen instead of doing the default
            // back behaviour.
            Intent intent = new Intent(mContext, TablesHome.class);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
        } catch (IllegalStateException ise) {
            // If starting or finishing throws IllegalStateException, the back press is ignored.
            return;
        }
    }

    /**
     * Trim the cache of a context
     */
    public static void trimCache(Context context) {
        // Any exception is swallowed, so a failed trim can leave the cache partly deleted with no
        // report.
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                // The cache directory itself is removed too, because deleteDir ends by deleting
                // the directory it was given.
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first, children before their parent. For a directory a that holds file b and
     * empty directory c, it deletes b, then c, then a, and returns true. It stops and returns
     * false at the first child that cannot be deleted, leaving the remaining children and the
     * parent in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // Reached for plain files and for directories whose children were all removed.
        return dir.delete();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // While finishing, the dialog is left for onDestroy to dismiss.
        if (!((Activity) mContext).isFinishing()) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    private void logout() {
        Map<String, String> params = new HashMap<String, String>();
        // The server identifies the session by the user id saved with the restaurant.
        params.put("userid", Preference.getRestaurant(BaseActivity.this).getUserId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.BASE_URL + "user/logout"
                , new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // "1" marks success; optString also turns a numeric 1 into "1", so both
                        // forms match.
                        if (response.optString("status").equalsIgnoreCase("1")) {
                            // Local state is cleared only after the server confirms the logout; on
                            // failure the user stays signed in and sees the server's errorMessage.
                            Preference.clearPrefs(BaseActivity.this);
                            removeFile();
                            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                            // If LoginActivity is already in the task, the activities above it are
                            // removed.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(BaseActivity.this, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(BaseActivity.this, VolleyErrorHelper.getMessage(error, BaseActivity.this), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built from BuildParams each time Volley asks for them.
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        // Zero retries and Constants.TIME_OUT as the timeout, so Volley does not send a timed-out
        // POST a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests are queued under the tag "tag1".
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "tag1");
    }

    /**
     * The three menu .tmp files sit in internal storage; delete's return value is ignored, so a
     * missing file is simply skipped.
     */
    public void removeFile() {
        String path = getFilesDir().getAbsolutePath();
        final File file1 = new File(path, "menusDin.tmp");
        final File file2 = new File(path, "menusDel.tmp");
        final File file3 = new File(path, "menusTaw.tmp");

        try {
            file1.getCanonicalFile().delete();
            file2.getCanonicalFile().delete();
            file3.getCanonicalFile().delete();
        } catch (IOException e) {
            // This toast shows only when getCanonicalFile throws, not when a file is absent.
            Toast.makeText(BaseActivity.this, "No Local Data Found", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * type "take" makes a takeaway order and any other value makes a delivery order; deliveryType
     * only matters for delivery.
     */
    public void createNewOrder(String type, String deliveryType) {
        // creating a new takeaway or delivery order
        Map<String, Object> params = new HashMap<>();
        params.put("restId", Preference.getRestaurant(BaseActivity.this).getRestId());
        params.put("username", Preference.getRestaurant(BaseActivity.this).getUsername());
        params.put("userid", Preference.getRestaurant(BaseActivity.this).getUserId());
        params.put("app", "mobwaiter");
        // Matching ignores case, so "TAKE" also gives TAW, while "del" or any other string gives
        // DEL.
        if (type.equalsIgnoreCase("take")) {

            params.put("orderType", "TAW");
        } else {
            params.put("orderType", "DEL");
        }
        // voidIxrolix is sent only for delivery; "self" in any case gives true, and anything else,
        // including "", gives false.
        if (type.equalsIgnoreCase("del")) {
            if (deliveryType.equalsIgnoreCase("self")) {
                params.put("voidIxrolix", true);
            } else {
                params.put("voidIxrolix", false);
            }
        }
        // The body is the params map as JSON, sent to Constants.NEW_ORDER with the same headers as
        // logout.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.NEW_ORDER, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                // The local cart is emptied on every server reply, failed ones included, but not
                // on a network error.
                AppController.getInstance().getLocalCart().clear();
                if (object.optString("status").equalsIgnoreCase("1")) {
                    Toast.makeText(mContext, "New order created successfully, Go ahead and add items to this order!", Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(mContext, MenuItemsHomeActivity.class);
                    // The type code is reused as table id, order type and table name, and only
                    // delivery carries the chosen mode, for example "Self".
                    if(type.equalsIgnoreCase("take")) {
                        intent.putExtra("tableId","TAW");
                        intent.putExtra("orderType","TAW");
                        intent.putExtra("tableName","TAW");
                        intent.putExtra("deliveryType","");
                    }else{
                        intent.putExtra("tableId","DEL");
                        intent.putExtra("orderType","DEL");
                        intent.putExtra("tableName","DEL");
                        intent.putExtra("deliveryType",deliveryType);
                    }
                    // A success reply is expected to hold responseObject; its orderId and
                    // customerOrderId become the orderId and displayId extras.
                    intent.putExtra("orderId",object.optJSONObject("responseObject").optString("orderId"));
                    intent.putExtra("displayId",object.optJSONObject("responseObject").optString("customerOrderId"));
                    startActivity(intent);
                    // This screen finishes, so back from the menu-items screen does not return
                    // here.
                    finish();
                } else {
                    Toast.makeText(mContext, object.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, VolleyErrorHelper.getMessage(error,mContext), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "tag1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is cleared after dismissing, so onPause and onDestroy see null afterwards.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

    }
}

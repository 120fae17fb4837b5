/*
 * Fetches the signed-in user's notifications from the server and shows them in a list, with an
 * unread badge, and marks a row as read when it is tapped. The flow starts in onCreate, which sets
 * up the toolbar and then calls init. init sends the fetch request, and its success callback
 * passes the response to showNotifications, which builds notificationList with parseNotifications
 * and attaches a new adapter. A row tap goes through the adapter's ViewHolder to markRead. On
 * success, markRead flags that item, lowers the badge count kept in countNumber's text and
 * refreshes the adapter. Each request first shows a blocking progress dialog that closes itself
 * after half a second, whether or not the reply has come back.
 */
package com.ixrolix.waiter.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.model.NotificationPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertActivity extends BaseActivity {
    /**
     * countNumber's visible text is the only store of the unread count; markRead reads it back and
     * parses it as an int.
     */
    private TextView noNotifications,countNumber;
    RelativeLayout notificationRl;
    private Dialog mDialog;
    private RecyclerView notificationsRv;
    /**
     * Created only by showNotifications when the list is non-empty; markRead calls
     * notifyDataSetChanged on it, which works because a row can only be tapped once an adapter
     * exists.
     */
    private OrderRecyclerViewAdapter notificationAdapter;
    /**
     * Replaced by every successful fetch, and shared with the adapter, which reads its size and
     * indexes it on tap.
     */
    private ArrayList<NotificationPojo> notificationList;
    /**
     * Static so that the static parseNotifications can use it.
     */
    public static Gson gson = new Gson();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        toolBar();
        getIntent().getExtras();
         init();
    }

    private void init() {
       // The request is sent before the views below are looked up. This is fine because Volley
       // delivers the callback on the main thread, which cannot happen until init returns and
       // countNumber and notificationsRv are assigned.
       getNotificationTask();
        notificationsRv = findViewById(R.id.notificationsRv);
        final TextView message = findViewById(R.id.message);
        final TextView actions = findViewById(R.id.actions);
        noNotifications = findViewById(R.id.noNotifications);
        notificationRl = findViewById(R.id.notificationRl);
          notificationRl.setVisibility(View.VISIBLE);
        countNumber=findViewById(R.id.count);
        // The Messages tab sends no request; it hides the list, shows a fixed empty-state text and
        // swaps the two tab backgrounds.
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNotifications.setVisibility(View.VISIBLE);
                noNotifications.setText("No Messages as of now");
                notificationsRv.setVisibility(View.GONE);
                actions.setBackground(ContextCompat.getDrawable(AlertActivity.this, R.drawable.button_bg_inactive));
                message.setBackground(ContextCompat.getDrawable(AlertActivity.this, R.drawable.button_bg_active2));

            }
        });
        // The Actions tab hides the empty-state text and fetches again; the list becomes visible
        // again only if showNotifications gets a non-empty list.
        actions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNotifications.setVisibility(View.GONE);
                getNotificationTask();
                actions.setBackground(ContextCompat.getDrawable(AlertActivity.this, R.drawable.button_bg_active2));
                message.setBackground(ContextCompat.getDrawable(AlertActivity.this, R.drawable.button_bg_inactive));

            }
        });

    }
    public void toolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // setSupportActionBar must come before the getSupportActionBar calls, or they would return
        // null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView textView=toolbar.findViewById(R.id.toolbar_title);
        textView.setText("Notifications");
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * The server expects the restaurant id, username, user id and device id taken from the stored
     * restaurant record.
     */
    public void getNotificationTask() {
        showProgressDialog(AlertActivity.this);
        Map params=new HashMap<>();
        params.put("restId", Preference.getRestaurant(AlertActivity.this).getRestId());
        params.put("username",Preference.getRestaurant(AlertActivity.this).getUsername());
        params.put("userid",Preference.getRestaurant(AlertActivity.this).getUserId());
        // Prefixing "" turns a null ANDROID_ID into the string "null" instead of putting a null
        // value in the map.
        params.put("deviceId",""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,Constants.GET_NOTIFICATION, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            // Only a status of "1" counts as success. Any other value shows the
                            // server's errorMessage, or an empty toast if that key is absent. A
                            // missing status makes getString throw, which is only logged.
                            if (status.equalsIgnoreCase("1")) {
                                showNotifications(response);

                            } else {
                                Toast.makeText(AlertActivity.this,response.optString("errorMessage"),Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AlertActivity.this, VolleyErrorHelper.getMessage(error,AlertActivity.this), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Headers are rebuilt from BuildParams for each request.
                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };


        // With 0 retries, one timeout of Constants.TIME_OUT goes straight to the error listener.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * Each call replaces notificationList and, when it is non-empty, builds a new adapter over it.
     * This is what keeps the adapter and the activity indexing the same list.
     */
    public void showNotifications(JSONObject response) {
        notificationList =parseNotifications(response);
        // The badge is shown only for a count other than "0"; a count of "0" hides it.
        if(!response.optString("unReadCount").equalsIgnoreCase("0")) {
            // optString gives "" for a missing key, and "" is not "0", so the badge is then shown
            // with blank text.
            countNumber.setVisibility(View.VISIBLE);
            countNumber.setText(response.optString("unReadCount"));
        } else {
            countNumber.setVisibility(View.GONE);
        }
        if (notificationList.size()!=0) {
            notificationsRv.setVisibility(View.VISIBLE);
            notificationAdapter = new OrderRecyclerViewAdapter(notificationList);
            notificationsRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            notificationsRv.setHasFixedSize(true);
            notificationsRv.setDrawingCacheEnabled(true);
            notificationsRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            notificationsRv.setAdapter(notificationAdapter);
        }
        else {
            // For an empty list, only the RecyclerView is hidden; the noNotifications text is not
            // changed here.
            notificationsRv.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Sends the same identity fields as the fetch plus notificationId. The badge and row state
     * change only after the server answers with status "1".
     */
    public void markRead(final String notificationID,final int layoutPosition) {

        showProgressDialog(AlertActivity.this);
        Map params=new HashMap<>();
        params.put("restId", Preference.getRestaurant(AlertActivity.this).getRestId());
        params.put("username",Preference.getRestaurant(AlertActivity.this).getUsername());
        params.put("userid",Preference.getRestaurant(AlertActivity.this).getUserId());
        params.put("deviceId",""+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("notificationId",notificationID);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,Constants.READ_NOTIFICATION, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            if (status.equalsIgnoreCase("1")) {
                                    // layoutPosition was captured when the row was tapped, so it
                                    // indexes the list as it was then; a refresh in between
                                    // replaces notificationList.
                                    notificationList.get(layoutPosition).setRead(true);
                                countNumber.setVisibility(View.VISIBLE);
                                // Worked example: a badge reading "3" becomes "2"; a badge reading
                                // "1" drops to 0 and is hidden instead of showing "0".
                                int values=Integer.parseInt(String.valueOf(countNumber.getText()));
                                values=values-1;
                                if(values==0)
                                    countNumber.setVisibility(View.GONE);
                                else
                                countNumber.setText(""+(values));
                                // Rebinding every row lets onBindViewHolder repaint the tapped row
                                // white and disable it.
                                notificationAdapter.notifyDataSetChanged();



                            } else {
                                Toast.makeText(AlertActivity.this,response.optString("errorMessage"),Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AlertActivity.this, VolleyErrorHelper.getMessage(error,AlertActivity.this), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return new BuildParams(getApplicationContext()).getHeaders();
            }
        };


        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq, "tag1");
    }

    /**
     * onBindViewHolder reads the list passed to the constructor, but getItemCount reads the
     * activity's notificationList. The two agree only while no newer fetch has replaced
     * notificationList.
     */
    public class OrderRecyclerViewAdapter extends
            RecyclerView.Adapter<OrderRecyclerViewAdapter.ViewHolder> {
        /**
         * This initial empty list is always overwritten by the constructor.
         */
        private ArrayList<NotificationPojo> notificationPojo = new ArrayList<NotificationPojo>();
        View orderItemView = null;

        public OrderRecyclerViewAdapter(ArrayList<NotificationPojo> notificationPojo){
            this.notificationPojo = notificationPojo;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView notificationName;
            LinearLayout llOrderRow;

            public ViewHolder(View convertView) {
                super(convertView);

                notificationName = convertView.findViewById(R.id.notificationName);
                llOrderRow = convertView.findViewById(R.id.llOrderRow);
               // The row layout carries the click listener, and onClick dispatches on its view id.
               llOrderRow.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                int id = view.getId();
                switch (id){

                    case R.id.llOrderRow:
                        // The notification id and position are both read at tap time from
                        // notificationList.
                        markRead(notificationList.get(getLayoutPosition()).getNotificationId(),getLayoutPosition());

                        break;
                }
            }

        }

        // Create new views (invoked by the layout manager)
        @Override
        public OrderRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {
            // create a new view
            orderItemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nofitication_row, parent, false);

            return new OrderRecyclerViewAdapter.ViewHolder(orderItemView);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            final NotificationPojo  data = notificationPojo.get(position);

            holder.notificationName.setText(data.getText());

               if(data.isRead()){
                   // A read row is disabled and not clickable, so tapping it again cannot send a
                   // second markRead for it.
                   holder.llOrderRow.setEnabled(false);
                   holder.llOrderRow.setClickable(false);
                   holder.llOrderRow.setBackgroundColor(getResources().getColor(R.color.white));
               }
            else
                    holder.llOrderRow.setBackgroundColor(getResources().getColor(R.color.dark_grey));

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The count comes from the activity's notificationList, which is the same list
            // showNotifications passes to the constructor.
            return notificationList.size();
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, so it changes if the list order changes.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets its own view type, so onCreateViewHolder runs once per row
            // instead of recycling holders across rows.
            return position;
        }


    }
    /**
     * Each call creates a new dialog and stores it in mDialog. The dialog is non-cancelable, so it
     * blocks input until the timed dismiss runs.
     */
    public void showProgressDialog(Context context){
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_progress_layout);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        // Showing a dialog on a finishing activity can fail, so it is shown only while the
        // activity is still alive.
        if (!isFinishing())
        {
            mDialog.show();
        }

        Handler handler = new Handler();

        Runnable r = new Runnable() {

            @Override
            public void run() {
                try
                {
                    // The null check matters because a run sets mDialog to null. If another call
                    // has replaced mDialog in between, it dismisses the newest dialog.
                    if (mDialog != null && !isFinishing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
                catch (IllegalStateException l){

                }
            }
        };
        // The dismiss is on a fixed 500 ms timer and is not tied to the network reply, so the
        // dialog can close before the response arrives.
        handler.postDelayed(r, 500); // 0.5 sec delay
    }
    /**
     * Returns an empty list when "notifications" is missing or not an array. Each element is
     * turned back into a string and mapped onto NotificationPojo by Gson.
     */
    public static ArrayList<NotificationPojo> parseNotifications(JSONObject json){
        ArrayList<NotificationPojo> list = new ArrayList<>();

        try {
            JSONArray jsonAr = json.optJSONArray("notifications");
            if (jsonAr == null) {
                return list;
            }
            // The catch sits outside the loop, so a JSONException keeps only the items parsed
            // before it. Example: with three entries and a failure on the second, one item is
            // returned.
            for (int i = 0; i<jsonAr.length(); i++){
                list.add(gson.fromJson(jsonAr.get(i).toString(),NotificationPojo.class));

            }
        }
        catch (JSONException e){
        }

        return list;
    }
}

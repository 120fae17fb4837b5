/*
 * Lets the user pick a delivery address on a map and returns it to the calling screen. On creation
 * it posts to the server for the restaurant's delivery zones. Choosing a zone, then a sub-zone,
 * then an area in cascading spinners sets the lat/lng fields and reveals the map. Each camera move
 * reverse-geocodes the map center into completeAddress and rebinds the center marker. Tapping the
 * marker opens a dialog prefilled from the intent extras. Its two buttons either return the
 * address at once or first post it to the server, and both hand it back as Gson JSON in the
 * "address" extra.
 */
package com.ixrolix.waiter.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.ixrolix.waiter.AppController;
import com.ixrolix.waiter.R;
import com.ixrolix.waiter.common.BuildParams;
import com.ixrolix.waiter.common.Constants;
import com.ixrolix.waiter.common.PlaceDetailsJSONParser;
import com.ixrolix.waiter.common.PlaceJSONParser;
import com.ixrolix.waiter.common.Preference;
import com.ixrolix.waiter.common.VolleyErrorHelper;
import com.ixrolix.waiter.fonts.CustomSpinner;
import com.ixrolix.waiter.fragments.CustomMapFragment;
import com.ixrolix.waiter.mapUtils.CustomAutoCompleteTextView;
import com.ixrolix.waiter.mapUtils.GPSTracker;
import com.ixrolix.waiter.mapUtils.GoogleUtils;
import com.ixrolix.waiter.model.Area;
import com.ixrolix.waiter.model.DeliveryAddressPOJO;
import com.ixrolix.waiter.model.DeliveryZone;
import com.ixrolix.waiter.model.SubDeliveryZone;
import com.ixrolix.waiter.util.CommonUtil;
import com.ixrolix.waiter.util.ShowProgress;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback because initializeUI passes this activity to
 * CustomMapFragment.getMapAsync, and the map then arrives in onMapReady.
 */
public class CustomerAddressMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Google Text Search Service
     */
    CustomAutoCompleteTextView mLocationTextView;
    /**
     * Last camera target, written on every camera change in initilizeMap before it is
     * reverse-geocoded.
     */
    private LatLng center;
    /**
     * Holds this activity itself, set in onCreate; addAddress casts it back to Activity to check
     * isFinishing.
     */
    public Context mContext;
    private GoogleMap googleMap;
    TextView locationTextView;
    LinearLayout locationMarker;
    /**
     * Each keystroke in the search box creates a fresh DownloadTask, so this field only ever
     * refers to the latest one.
     */
    private DownloadTask placesDownloadTask;
    private DownloadTask placeDetailsDownloadTask;
    /**
     * Parser tasks are created in DownloadTask.onPostExecute, one per finished download, and
     * replace the previous field value.
     */
    private ParserTask placesParserTask;
    private ParserTask placeDetailsParserTask;
    private Typeface font;
    private EditText addressType;
    private TextView noZone;
    private EditText input_house_number;
    private EditText input_line2;
    private EditText input_phone_number;
    /**
     * Stays null until the center marker is first tapped; showSaveDialog then replaces it on every
     * tap, and onBackPressed dismisses the latest one.
     */
    private Dialog dialog;
    /**
     * The object handed back to the caller as JSON; showSaveDialog replaces it and the dialog
     * buttons fill it in.
     */
    private DeliveryAddressPOJO currentAddress;
    /**
     * name, phone, line2 and houseAddress come from the intent extras with "" as the default, so
     * the equalsIgnoreCase("") checks in showSaveDialog decide whether to prefill.
     */
    private String name = "";
    private String phone = "";
    private String line2 = "";
    private String houseAddress = "";
    private CustomSpinner delivery_zone_spinner;
    private CustomSpinner sub_delivery_zone_spinner;
    private CustomSpinner area_spinner;
    /**
     * Stays null until the zones request succeeds; showSpinner only builds its adapter when this
     * is set.
     */
    private List<DeliveryZone> deliveryZones;
    /**
     * Coordinate the dialog was opened for; both buttons and addAddress read it.
     */
    private LatLng currentLatLng;
    Gson gson = new Gson();
    /**
     * Written from background threads in updateLocation and read by the marker click listener, so
     * it holds the most recent geocoding result.
     */
    String completeAddress = "";
    private ImageView imgMyLocation;
    /**
     * lat and lng hold the start coordinate from the chosen zone, sub-zone or area; while lat is
     * 0, updateCurrentLocation uses the GPS position instead.
     */
    private double lat;
    private double lng;
    private TextView complete_address;
    private GoogleApiClient client;
    /**
     * Shared progress indicator instance; onPause hides it so it does not outlive the visible
     * screen.
     */
    private ShowProgress cShowProgress;
    private CustomMapFragment mCustomMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_address);
        mContext=this;
        delivery_zone_spinner=findViewById(R.id.delivery_zone_spinner);
        sub_delivery_zone_spinner=findViewById(R.id.sub_delivery_zone_spinner);
        // The sub-zone and area spinners start INVISIBLE, which keeps their layout space, until a
        // zone selection fills them.
        sub_delivery_zone_spinner.setVisibility(View.INVISIBLE);
        area_spinner=findViewById(R.id.area_spinner);
        area_spinner.setVisibility(View.INVISIBLE);
        Button btn_save_select=findViewById(R.id.btn_save_select);
        noZone=findViewById(R.id.noZone);
        // Hides the layout's own save button; the button that gets wired up is the one with the
        // same id inside the dialog layout.
        btn_save_select.setVisibility(View.GONE);
        cShowProgress = ShowProgress.getInstance();
        currentAddress = new DeliveryAddressPOJO();

        // The zones request is asynchronous, and its response runs later on the main thread and
        // calls showSpinner. Reading the extras next does not wait for it.
        getDeliveryZone();
        // getExtras() is dereferenced directly, so the caller must start this activity with at
        // least one extra.
        name = getIntent().getExtras().getString("name", "");
        phone = getIntent().getExtras().getString("phone", "");
        // houseAddress prefills the house-number box, so it takes the house/flat line ("address").
        houseAddress = getIntent().getExtras().getString("address", "");
        line2 = getIntent().getExtras().getString("line2", "");
        // Request code 0. The grant is not handled here; initilizeMap checks it with
        // checkSelfPermission before turning on the my-location layer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        // Built for the App Indexing API and connected in onStart.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onMapReady(GoogleMap googleMaps) {
        googleMap=googleMaps;
        initilizeMap();
    }

    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        Action.newAction(
                Action.TYPE_VIEW,
                "DeliveryCustomerAddress Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.ixrolix.fragments/http/host/path")
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        Action.newAction(
                Action.TYPE_VIEW,
                "DeliveryCustomerAddress Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.ixrolix.fragments/http/host/path")
        );
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED with no data tells the caller no address was picked. The dialog is
        // dismissed before finish so its window is not left attached to a finished activity.
        setResult(RESULT_CANCELED,null);
        if (dialog != null)
            dialog.dismiss();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        cShowProgress.hideProgress();
    }

    /**
     * Runs after the zones response. It binds the zone adapter and attaches three cascading
     * listeners. Setting an adapter makes a Spinner report its first item as selected once laid
     * out, so the first zone drives the cascade without a user tap.
     */
    public void showSpinner() {
        try {
            if (deliveryZones != null && deliveryZones.size() >= 0) {
                DeliveryZoneAdapter deliveryZoneAdapter = new DeliveryZoneAdapter(this, R.layout.custom, deliveryZones);
                delivery_zone_spinner.setAdapter(deliveryZoneAdapter);
            }
            delivery_zone_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Zone chosen: if it has sub-zones, they fill the sub-zone spinner, whose
                        // listener takes over. Otherwise the zone's own coordinates open the map.
                        DeliveryZone deliveryZone = (DeliveryZone) delivery_zone_spinner.getSelectedItem();
                        if (deliveryZone.getSdzList() != null && deliveryZone.getSdzList().size() > 0) {
                            sub_delivery_zone_spinner.setVisibility(View.VISIBLE);
                            if (deliveryZone != null) {
                                SubDeliveryZoneAdapter subDeliveryZoneAdapter = new SubDeliveryZoneAdapter(mContext, R.layout.custom, deliveryZone.getSdzList());
                                sub_delivery_zone_spinner.setAdapter(subDeliveryZoneAdapter);
                            }
                        } else {
                            //Present no sub delivery areas are mapped, immediately go into areas or lat/lng view
                            Toast.makeText(mContext, "No sub delivery zones mapped", Toast.LENGTH_SHORT).show();
                            noZone.setVisibility(View.VISIBLE);
                            noZone.setText("No sub delivery zones mapped");
                            sub_delivery_zone_spinner.setVisibility(View.GONE);
                            // Only strictly positive values count as mapped: a zone at 12.97,
                            // 77.59 loads the map, while 0 or any negative value gives the Contact
                            // Admin toast.
                            if (deliveryZone.getLatitude() > 0 && deliveryZone.getLongitude() > 0) {
                                Toast.makeText(mContext, "Loading Map area, please hold on!!!", Toast.LENGTH_SHORT).show();
                                lat = deliveryZone.getLatitude();
                                lng = deliveryZone.getLongitude();
                                initializeUI();
                            } else {
                                Toast.makeText(mContext, "No lat/lng values mapped, Contact Admin!", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs whether or not sub-zones exist, so a zone's direct areas also fill
                        // the area spinner, whose own listener may call initializeUI again.
                        if (deliveryZone.getAreas() != null && deliveryZone.getAreas().size() > 0) {
                            //present areas of the delivery zone
                            area_spinner.setVisibility(View.VISIBLE);
                            AreaAdapter areaAdapter = new AreaAdapter(mContext, R.layout.custom, deliveryZone.getAreas());
                            area_spinner.setAdapter(areaAdapter);
                        }
                    } catch (Exception e) {
                        // Any exception here, such as a null area list, silently ends handling of
                        // this selection.
                        e.getMessage();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            sub_delivery_zone_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // Reads the parent zone from the zone spinner, because the sub-zone's
                        // handling depends on whether that zone has sub-zones or areas of its own.
                        DeliveryZone deliveryZone = (DeliveryZone) delivery_zone_spinner.getSelectedItem();
                        // Branch for a zone with neither sub-zones nor areas; the coordinates of
                        // the selected sub-zone then open the map.
                        if (deliveryZone.getSdzList().size() <= 0 && deliveryZone.getAreas().size() <= 0) {
                            if (deliveryZone.getAreas().size() == 0) {
                                //no areas, load the map at the sub delivery zone position
                                Toast.makeText(mContext, "No Areas Mapped!!", Toast.LENGTH_SHORT).show();
                                area_spinner.setVisibility(View.GONE);
                                SubDeliveryZone subDeliveryZone = (SubDeliveryZone) sub_delivery_zone_spinner.getSelectedItem();
                                if (subDeliveryZone.getLatitude() > 0 && subDeliveryZone.getLongitude() > 0) {
                                    Toast.makeText(mContext, "Loading Map area, please hold on!!!", Toast.LENGTH_SHORT).show();
                                    lat = subDeliveryZone.getLatitude();
                                    lng = subDeliveryZone.getLongitude();
                                    initializeUI();
                                } else {
                                    Toast.makeText(mContext, "No lat/lng values mapped, Contact Admin!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            //as usual present areas
                            area_spinner.setVisibility(View.VISIBLE);
                            if (deliveryZone != null) {

                                // Normal path: a selected sub-zone with areas feeds them to the
                                // area spinner. One without areas hides that spinner and opens the
                                // map at the sub-zone's coordinates.
                                if (deliveryZone.getSdzList() != null && deliveryZone.getSdzList().size() > 0) {
                                    SubDeliveryZone subDeliveryZone = (SubDeliveryZone) sub_delivery_zone_spinner.getSelectedItem();
                                    if (subDeliveryZone.getAreas().size() > 0) {
                                        AreaAdapter areaAdapter = new AreaAdapter(mContext, R.layout.custom, subDeliveryZone.getAreas());
                                        area_spinner.setAdapter(areaAdapter);
                                    } else {
                                        area_spinner.setVisibility(View.GONE);
                                        if (subDeliveryZone.getLatitude() > 0 && subDeliveryZone.getLongitude() > 0) {
                                            Toast.makeText(mContext, "Loading Map area, please hold on!!!", Toast.LENGTH_SHORT).show();
                                            lat = subDeliveryZone.getLatitude();
                                            lng = subDeliveryZone.getLongitude();
                                            initializeUI();
                                        } else {
                                            Toast.makeText(mContext, "No lat/lng values mapped, Contact Admin!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    // The zone has areas but no sub-zones, so the area spinner
                                    // lists the zone's own areas.
                                    AreaAdapter areaAdapter = new AreaAdapter(mContext, R.layout.custom, deliveryZone.getAreas());
                                    area_spinner.setAdapter(areaAdapter);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Area chosen: its coordinates, when both are above zero, become lat/lng and open the
            // map. For example, 12.93 and 77.62 load the map, while 0 and 0 give the toast.
            area_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        area_spinner.setVisibility(View.VISIBLE);
                        Area area = (Area) area_spinner.getSelectedItem();
                        if (area.getLatitude() > 0 && area.getLongitude() > 0) {
                            Toast.makeText(mContext, "Loading Map area, please hold on!!!", Toast.LENGTH_SHORT).show();
                            lat = area.getLatitude();
                            lng = area.getLongitude();
                            initializeUI();
                        } else {
                            Toast.makeText(mContext, "No lat/lng values mapped with this area, Contact Admin!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Called from each zone, sub-zone or area selection that yields coordinates. Every call
     * re-finds the views, re-attaches the listeners and asks the fragment for the map again, so
     * onMapReady runs again too.
     */
    private void initializeUI() {
        //Initialize the maps
        MapsInitializer.initialize(this);
        font = Typeface.createFromAsset(mContext.getAssets(), "fonts/plutocondregular.otf");
        locationTextView = findViewById(R.id.location_text_view);
        FrameLayout frameLL = findViewById(R.id.frameLL);
        // Reveals the container holding the map and search views, hidden until a coordinate is
        // known.
        frameLL.setVisibility(View.VISIBLE);

        /**
         * Links from xml layout
         */
        mLocationTextView = findViewById(R.id.address);
        imgMyLocation = findViewById(R.id.imgMyLocation);
        locationMarker = findViewById(R.id.locationMarker);
        imgMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateCurrentLocation();
            }
        });
        try {
            // Uses the framework fragment manager, not the support one. getMapAsync calls
            // onMapReady, which configures the map and moves the camera.
            mCustomMapFragment = ((CustomMapFragment) getFragmentManager().findFragmentById(R.id.map));
            mCustomMapFragment.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /**
         * Listeners
         */

        mLocationTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit starts a Places autocomplete download. DownloadTask then hands the
                // text to a ParserTask, which puts the suggestions into this box's adapter.
                String url = GoogleUtils.getAutoCompleteUrl(s.toString());
                placesDownloadTask = new DownloadTask(GoogleUtils.PLACES);
                placesDownloadTask.execute(url);

            }
        });

        /**
         * AutoComplete search listener
         */
        locationTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the address label swaps it for an empty, focused search box.
                mLocationTextView.setText("");
                mLocationTextView.setVisibility(View.VISIBLE);
                locationTextView.setVisibility(View.GONE);
                mLocationTextView.requestFocus();
                showKeyBoard();
            }
        });
        mLocationTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mLocationTextView.clearFocus();
                hideKeyBoard();
                try {
                    // Suggestion items are the maps built by the PLACES parser. The "reference"
                    // value drives the place-details request, which then moves the camera, and
                    // "description" becomes the label text.
                    HashMap<String, String> hm = (HashMap<String, String>) adapterView.getAdapter().getItem(position);
                    placeDetailsDownloadTask = new DownloadTask(GoogleUtils.PLACES_DETAILS);
                    String url = GoogleUtils.getPlaceDetailsUrl(hm.get("reference"));
                    placeDetailsDownloadTask.execute(url);
                    mLocationTextView.setVisibility(View.GONE);
                    locationTextView.setVisibility(View.VISIBLE);
                    locationTextView.setText(hm.get("description"));
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Update current location fetched through GPS
     */
    private void updateCurrentLocation() {
        // Called by the my-location button and by initilizeMap. lat == 0 means no zone or area
        // coordinate was chosen, so the device position is used. Otherwise the chosen coordinate
        // is shown. Both branches run only when GPSTracker.canGetLocation() is true.
        final GPSTracker gpsTracker = new GPSTracker(CustomerAddressMapActivity.this);
        MapsInitializer.initialize(CustomerAddressMapActivity.this);
        if (lat == 0) {
            if (gpsTracker.canGetLocation()) {
                // Loading map
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), 16.0f));
                // The second animation replaces the first, so the camera ends at zoom 18 with a 70
                // degree tilt.
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude())).zoom(18).bearing(0).tilt(70).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                //Getting Latitude and Longitude from GpsTracker to fetch address from lat/lon.
                AsyncTask.execute(() -> updateLocation(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude())));
            }
        } else {
            if (gpsTracker.canGetLocation()) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16.0f));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(18).bearing(0).tilt(70).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                //Fetching the address of the selected zone or area position.
                AsyncTask.execute(() -> updateLocation(new LatLng(lat, lng)));
            }
        }
    }

    /**
     * Runs on a background thread, because Geocoder lookups block. It turns the coordinate into
     * completeAddress and binds the center marker so a tap opens the save dialog for this
     * coordinate.
     */
    private void updateLocation(final LatLng latlng) {
        if (latlng != null) {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            try {
                // Asks for at most one match, so only the nearest address is used.
                List<Address> addresses = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    StringBuilder strAddress = new StringBuilder();
                    // Joins every address line with commas and ends with the country. For example,
                    // lines "12 Main St" and "Springfield" with country "Land" give "12 Main
                    // St,Springfield,Land".
                    for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
                        strAddress.append(address.getAddressLine(j)).append(",");
                    }
                    completeAddress = strAddress.append(address.getCountryName()).toString();
                    if (completeAddress != null && !completeAddress.equalsIgnoreCase("")) {

                        // The look-up runs off the UI thread; the views are changed on it.
                        runOnUiThread(() -> {
                            // The listener captures this lookup's latlng, while completeAddress is
                            // read from the field at tap time.
                            locationMarker.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showSaveDialog(completeAddress, latlng);
                                }
                            });
                            // If the search box is still open, it is swapped back to the label
                            // once an address is known.
                            if (mLocationTextView.isShown()) {
                                mLocationTextView.clearFocus();
                                hideKeyBoard();
                                mLocationTextView.setVisibility(View.GONE);
                                locationTextView.setVisibility(View.VISIBLE);
                            }
                        });
                        return;
                    } else {
                        runOnUiThread(() -> Toast.makeText(mContext, "Getting location from alternate service", Toast.LENGTH_SHORT).show());
                        // This branch only updates completeAddress; the marker keeps whichever
                        // listener an earlier lookup attached.
                        JSONObject jsonObject = getLocationInfo(new LatLng(latlng.latitude, latlng.longitude));
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            JSONObject jsonObjectTemp = jsonArray.getJSONObject(0);
                            completeAddress = jsonObjectTemp.getString("formatted_address");
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                // No geocoder match: the views and the marker listener are left as they were.
                return;

            } catch (IOException e) {
                // Geocoder throws IOException when its backend or the network is unavailable. The
                // lookup then falls back to the geocoding web service via getLocationInfo, on a
                // one-thread executor.
                final ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(new Runnable() {
                    public void run() {
                        JSONObject jsonObject = getLocationInfo(new LatLng(latlng.latitude, latlng.longitude));
                        try {
                            // Takes the first result's "formatted_address". An empty or missing
                            // "results" array throws JSONException, which is printed, and nothing
                            // is updated.
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            JSONObject jsonObjectTemp = jsonArray.getJSONObject(0);
                            completeAddress = jsonObjectTemp.getString("formatted_address");

                            // Views are changed on the UI thread, not on this executor's.
                            runOnUiThread(() -> {
                                // Always use setOnClickListener to display dialog box  with latlng !
                                locationMarker.setOnClickListener(v -> {
                                    showSaveDialog(completeAddress, latlng);
                                });
                                if (mLocationTextView.isShown()) {
                                    mLocationTextView.clearFocus();
                                    hideKeyBoard();
                                    mLocationTextView.setVisibility(View.GONE);
                                    locationTextView.setVisibility(View.VISIBLE);
                                }
                            });
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                });
                // shutdown lets the submitted lookup finish and then ends the executor's thread.
                executor.shutdown();
            }
        }
    }

    /**
     * Runs from onMapReady. It sets the map type, layers and gestures, registers the camera-change
     * geocoding, and then moves the camera to the start position.
     */
    private void initilizeMap() {
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.setTrafficEnabled(true);
            googleMap.setIndoorEnabled(true);
            googleMap.setBuildingsEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setScrollGesturesEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);
            googleMap.setBuildingsEnabled(true);

            // Every camera move clears map overlays, shows the fixed center marker and
            // reverse-geocodes the new center off the UI thread. The saved coordinate is therefore
            // wherever the map was last left, not the zone's own position.
            googleMap.setOnCameraChangeListener(arg0 -> {
                center = googleMap.getCameraPosition().target;
                googleMap.clear();
                locationMarker.setVisibility(View.VISIBLE);
                // Copies the center into a local, so the background lookup uses this event's
                // position even if later moves overwrite the field.
                LatLng moved = center;
                AsyncTask.execute(() -> {
                    try {
                        updateLocation(moved);
                    } catch (Exception e) {
                    }
                });
            });
            // Moving the camera here also fires the camera-change listener, so the start position
            // is geocoded and the marker becomes tappable.
            updateCurrentLocation();
            // GoogleMap throws SecurityException here unless the location permission asked for in
            // onCreate was granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }
        }
        // With no map, the listeners and camera move above are skipped and only this toast
        // appears.
        if (googleMap == null) {
            Toast.makeText(mContext, "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show dialog for saving a location and nickname for it
     *
     * @param completeAddress
     * @param latlng
     */
    public void showSaveDialog(final String completeAddress, LatLng latlng) {
        // Kept in a field so both buttons and addAddress use the coordinate the marker was tapped
        // for.
        currentLatLng = latlng;
        // A new dialog is built on every marker tap, and the field keeps only the latest.
        dialog = new Dialog(mContext);
        font = Typeface.createFromAsset(mContext.getAssets(), "fonts/plutocondregular.otf");
        dialog.setContentView(R.layout.location_save_popup);
        dialog.setTitle("Select Location");

        addressType = dialog.findViewById(R.id.addressType);
        input_phone_number = dialog.findViewById(R.id.input_phone_number);
        input_house_number = dialog.findViewById(R.id.in_house_num);
        input_line2 = dialog.findViewById(R.id.input_line2);
        if (!line2.equalsIgnoreCase("")) {
            input_line2.setText("" + line2);
        }
        complete_address = dialog.findViewById(R.id.complete_address);
        input_phone_number.setTypeface(font);
        input_phone_number.setRawInputType(InputType.TYPE_CLASS_PHONE);
        // The addressType box is prefilled with the customer name; addAddress later sends its text
        // as both customerName and addressTag.
        addressType.setText("" + name);
        input_phone_number.setText("" + phone);
        // A fresh object on each opening, so nothing typed in an earlier dialog carries over. The
        // address set here is overwritten by the house number when a button is pressed.
        currentAddress = new DeliveryAddressPOJO();
        currentAddress.setAddress("" + completeAddress);
        input_house_number.setTypeface(font);
        complete_address.setTypeface(font);
        addressType.setTypeface(font);
        addressType.requestFocus();
        complete_address.setText("" + completeAddress);
        if (!houseAddress.equalsIgnoreCase("")) {
            input_house_number.setText("" + houseAddress);
        }
        Button btn_select = dialog.findViewById(R.id.btn_select);
        // The button is looked up in the dialog layout, not the activity layout.
        final Button btn_save_select = dialog.findViewById(R.id.btn_save_select);

        // Select: after validation it fills the address and returns it to the caller as JSON with
        // RESULT_OK, with no server call.
        btn_select.setOnClickListener(arg01 -> {
            if (validateBlank()) {
                Intent intent = getIntent();
                currentAddress.setAddressFlag("" + addressType.getText());
                currentAddress.setAddress("" + input_house_number.getText());
                currentAddress.setPhone("" + input_phone_number.getText());
                // currentLatLng and latlng are the same object, assigned at the top of this
                // method, so latitude and longitude come from one coordinate.
                currentAddress.setLongitude(currentLatLng.longitude);
                currentAddress.setLatitude(latlng.latitude);
                // The geocoded text becomes the landmark, while the address field carries the
                // typed house number.
                currentAddress.setLandMark("" + completeAddress);
                if (input_line2.getText().length() > 0)
                    currentAddress.setLine2("" + input_line2.getText());
                else {
                    currentAddress.setLine2("");
                }
                if (currentAddress != null)
                    intent.putExtra("address", gson.toJson(currentAddress));
                else {
                    intent.putExtra("address", gson.toJson(null));
                }
                setResult(RESULT_OK, intent);
                dialog.dismiss();
                finish();
            }
        });
        // Save and select: fills the address the same way, then posts it with addAddress only when
        // both coordinates are above zero. For example, 12.9 and 77.6 are posted, while 0.0 and
        // 0.0 give the Failed to add toast.
        btn_save_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateBlank()) {
                    currentAddress.setAddressFlag("" + addressType.getText());
                    currentAddress.setAddress("" + input_house_number.getText());
                    currentAddress.setPhone("" + input_phone_number.getText());
                    currentAddress.setLongitude(currentLatLng.longitude);
                    currentAddress.setLatitude(latlng.latitude);
                    currentAddress.setLandMark("" + completeAddress);
                    if (input_line2.getText().length() > 0)
                        currentAddress.setLine2("" + input_line2.getText());
                    else {
                        currentAddress.setLine2("");
                    }
                    if (currentLatLng.latitude > 0 && currentLatLng.longitude > 0) {
                        addAddress();
                    } else {
                        Toast.makeText(mContext, "Failed to add", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Add address to the server for this customer
     */
    public void addAddress() {
        // Called from the dialog's save button. It posts the customer's name, phone and new
        // address with the restaurant ids, and on status "1" returns the address with its server
        // id.
        if (!((Activity) mContext).isFinishing()) {
            showProgressDialog();
        }
        // The body holds the customer fields, the restaurant ids from Preference, order type
        // "DEL", and a nested address object under Constants.NEW_ADDRESS.
        Map<String, Object> stringStringMap = new HashMap<>();
        stringStringMap.put("mobileNumber", input_phone_number.getText().toString());
        stringStringMap.put("customerName", addressType.getText().toString());
        stringStringMap.put("restId", Preference.getRestaurant(CustomerAddressMapActivity.this).getRestId());
        stringStringMap.put("username", Preference.getRestaurant(CustomerAddressMapActivity.this).getUsername());
        stringStringMap.put("userid", Preference.getRestaurant(CustomerAddressMapActivity.this).getUserId());
        stringStringMap.put("orderType", "DEL");
        try {
            // Anonymous JSONObject subclass filled in its initializer. A JSONException from put
            // lands in the catch below, and the request is then sent without the nested address.
            JSONObject newJson = new JSONObject() {
                {
                    put("addressTag", addressType.getText().toString());
                    put("landMark", completeAddress);
                    put("address1", input_house_number.getText() + "");
                    if (input_line2.getText().length() > 0)
                        put("address2", input_line2.getText() + "");
                    else
                        put("address2", "");
                    put("latitude", currentLatLng.latitude);
                    put("longitude", currentLatLng.longitude);
                }
            };
            stringStringMap.put(Constants.NEW_ADDRESS, newJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Wraps the map as the request body; the nested JSONObject is kept as an object rather
        // than a string.
        JSONObject jsonObject = new JSONObject(stringStringMap);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.ADD_ADDRESS, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!((Activity) mContext).isFinishing()) {
                    hideProgressDialog();
                }
                // Success: the server's responseObject becomes the address id, the address is
                // returned as JSON, and the activity finishes.
                if (response.optString("status").equalsIgnoreCase("1")) {
                    Intent intent = getIntent();
                    if (currentAddress != null) {
                        currentAddress.setAddressId(response.optString("responseObject"));
                        intent.putExtra("address", gson.toJson(currentAddress));
                    } else {
                        intent.putExtra("address", gson.toJson(null));
                    }
                    dialog.dismiss();
                    setResult(RESULT_OK, intent);
                    finish();
                    if (!((Activity) mContext).isFinishing()) {
                        hideProgressDialog();
                    }
                }
                // Failure status "0": shows the server's errorMessage and leaves the dialog open
                // for another try. Any other status only hides the progress.
                if (response.optString("status").equalsIgnoreCase("0")) {
                    Toast.makeText(mContext, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
                    if (!((Activity) mContext).isFinishing()) {
                        hideProgressDialog();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: hides the progress and shows the message
                // VolleyErrorHelper derives from the error.
                hideProgressDialog();
                Toast.makeText(mContext, VolleyErrorHelper.getMessage(error, mContext), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built fresh from BuildParams for each request.
                BuildParams buildParams = new BuildParams(getApplicationContext());
                return buildParams.getHeaders();
            }
        };
        // Zero retries, so the POST is sent only once, with Constants.TIME_OUT as the timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "tag1");
    }

    void showKeyBoard() {

    }


    void hideKeyBoard() {

    }

    private void showProgressDialog() {
            cShowProgress.showProgress(mContext);
    }

    private void hideProgressDialog() {
        cShowProgress.hideProgress();
    }

    /**
     * Checks the fields in order and stops at the first failure, which gets an error message and,
     * except for the first box, focus. The phone must have at least 10 characters: "98765" fails,
     * while "9876543210" passes.
     */
    public boolean validateBlank() {
        if (addressType.getText().toString().equalsIgnoreCase("")) {
            addressType.setError(getResources().getString(R.string.error_type));
            return false;
        }
        if (input_house_number.getText().toString().equalsIgnoreCase("")) {
            input_house_number.setError(getResources().getString(R.string.error_house_number));
            input_house_number.requestFocus();
            return false;
        }
        if (input_phone_number.getText().toString().equalsIgnoreCase("") || input_phone_number.getText().length() < 10) {
            input_phone_number.setError(getResources().getString(R.string.error_phone));
            input_phone_number.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * get all saved delivery zones of the restaurant
     */
    public void getDeliveryZone() {
        // Posts the restaurant id and parses the reply with CommonUtil.parseDeliveryZone. An empty
        // list shows the no-zone notice, and any other list starts showSpinner.
        showProgressDialog();
        Map<String, String> stringStringMap = new HashMap<>();
        stringStringMap.put("restId", Preference.getRestaurant(CustomerAddressMapActivity.this).getRestId());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constants.GET_DELIVERY_ZONES, new JSONObject(stringStringMap), response -> {
            hideProgressDialog();
            if (response.optString("status").equalsIgnoreCase("1")) {
                try {
                    deliveryZones = new ArrayList<>();
                    deliveryZones = CommonUtil.parseDeliveryZone(response);
                    if (deliveryZones.size() <= 0) {
                        noZone.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "No Zones mapped", Toast.LENGTH_SHORT).show();
                    } else {
                        showSpinner();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Any status other than "1" just shows the server's errorMessage, so the spinners
                // stay empty.
                Toast.makeText(mContext, response.optString("errorMessage"), Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            Toast.makeText(mContext, VolleyErrorHelper.getMessage(error, mContext), Toast.LENGTH_SHORT).show();
            hideProgressDialog();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                BuildParams buildParams = new BuildParams(getApplicationContext());
                return buildParams.getHeaders();
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest, "tag1");
    }

    /**
     * getView and getDropDownView both inflate a fresh R.layout.custom row, ignoring convertView,
     * and put the zone name into tableName.
     */
    private class DeliveryZoneAdapter extends ArrayAdapter {
        List<DeliveryZone> deliveryZoneList = new ArrayList<>();

        DeliveryZoneAdapter(Context context, int textViewResourceId, List<DeliveryZone> objects) {
            super(context, textViewResourceId, objects);
            this.deliveryZoneList = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        View getCustomView(int position, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom, parent, false);
            TextView main_text = layout.findViewById(R.id.tableName);
            // The size check keeps an empty list from reaching get(position).
            if (deliveryZoneList.size() > 0) {
                main_text.setText(deliveryZoneList.get(position).getName());
            }
            return layout;
        }
    }

    private class SubDeliveryZoneAdapter extends ArrayAdapter {
        List<SubDeliveryZone> subDeliveryZoneList = new ArrayList<>();

        SubDeliveryZoneAdapter(Context context, int textViewResourceId, List<SubDeliveryZone> objects) {
            super(context, textViewResourceId, objects);
            this.subDeliveryZoneList = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        /**
         * Same row layout as the zone adapter. The loop sets the same text on each pass, so the
         * row shows the sub-zone name at position.
         */
        View getCustomView(int position, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom, parent, false);
            TextView main_text = layout.findViewById(R.id.tableName);
            if (subDeliveryZoneList.size() > 0) {
                for (int i = 0; i < subDeliveryZoneList.size(); i++) {
                    if (subDeliveryZoneList != null && subDeliveryZoneList.size() > 0) {
                        main_text.setText(subDeliveryZoneList.get(position).getName());
                    }
                }
            }
            return layout;
        }
    }

    private class AreaAdapter extends ArrayAdapter {
        List<Area> areas = new ArrayList<>();

        AreaAdapter(Context context, int textViewResourceId, List<Area> objects) {
            super(context, textViewResourceId, objects);
            this.areas = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        /**
         * Shows getAreaName() of the area at position in the shared row layout.
         */
        View getCustomView(int position, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.custom, parent, false);
            TextView main_text = layout.findViewById(R.id.tableName);
            main_text.setText(areas.get(position).getAreaName());
            return layout;
        }
    }

    /**
     * Using AsyncTask, download the Google Places and Place Details
     */
    public class DownloadTask extends AsyncTask<String, Void, String> {

        /**
         * Picks which parser follows the download: GoogleUtils.PLACES for suggestions,
         * PLACES_DETAILS for one place's coordinates.
         */
        private int downloadType = 0;

        // Constructor
        public DownloadTask(int type) {
            this.downloadType = type;
        }

        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = GoogleUtils.downloadUrl(url[0]);

            } catch (Exception e) {

            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread and starts the ParserTask matching this download's type.
            switch (downloadType) {
                case GoogleUtils.PLACES:
                    /** create ParserTask */
                    placesParserTask = new ParserTask(GoogleUtils.PLACES);
                    // Start parsing the Google places in JSON format // Invokes the "doInBackground()" method of the class ParseTask
                    placesParserTask.execute(result);
                    break;
                case GoogleUtils.PLACES_DETAILS:
                    /** create ParserTask */
                    placeDetailsParserTask = new ParserTask(GoogleUtils.PLACES_DETAILS);
                    //  Start parsing the Google place details in JSON format // Invokes the "doInBackground()" method of the class ParseTask
                    placeDetailsParserTask.execute(result);
                    break;
            }
        }
    }

    /**
     * Using AsyncTask, convert the JSON string into Java Object
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        int parserType = 0;

        public ParserTask(int type) {
            this.parserType = type;
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(
                String... jsonData) {

            JSONObject object;
            List<HashMap<String, String>> places = null;


            try {
                // An empty or malformed string throws here, so places stays null, and
                // onPostExecute handles that for both types.
                object = new JSONObject(jsonData[0]);
                /** Getting the parsed data as a List construct */
                switch (parserType) {
                    case GoogleUtils.PLACES:
                        PlaceJSONParser placeJsonParser = new PlaceJSONParser();
                        places = placeJsonParser.parse(object);
                        break;
                    case GoogleUtils.PLACES_DETAILS:
                        PlaceDetailsJSONParser placeDetailsJsonParser = new PlaceDetailsJSONParser();
                        places = placeDetailsJsonParser.parse(object);
                }


            } catch (Exception e) {
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> list) {

            switch (parserType) {
                case GoogleUtils.PLACES:

                    String[] from = new String[]{"description"};
                    int[] to = new int[]{android.R.id.text1};

                    // A null result becomes an empty list so the adapter shows no suggestions
                    // instead of failing.
                    if (list == null) {
                        list = new ArrayList<HashMap<String, String>>();
                    }
                    // Creating a SimpleAdapter for the AutoCompleteTextView
                    SimpleAdapter adapter = new SimpleAdapter(mContext, list, android.R.layout.simple_list_item_1, from, to) {

                        @Override
                        public View getView(int position, View convertView,
                                            ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);
                            TextView tv = view.findViewById(android.R.id.text1);
                            tv.setTextColor(Color.BLACK);
                            return view;
                        }
                    };

                    // Setting the adapter
                    mLocationTextView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                case GoogleUtils.PLACES_DETAILS:
                    // With no details parsed, the camera stays where it is.
                    if (list == null || list.isEmpty()) {
                        break;
                    }
                    HashMap<String, String> hm = list.get(0);
                    // Getting latitude from the parsed data
                    double latitude = Double.parseDouble(hm.get("lat"));
                    // Getting longitude from the parsed data
                    double longitude = Double.parseDouble(hm.get("lng"));

                    // 0 on either axis is treated as no location, and the camera is not moved.
                    if (latitude != 0 && longitude != 0) {
                        // Loading map
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16.0f));
                        // Ends at zoom 20 with a 65 degree tilt. The move fires the camera-change
                        // listener, so the selected place is reverse-geocoded like any other move.
                        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(20).bearing(0).tilt(65).build();
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                    break;
            }

        }
    }

    /**
     * Blocking HTTP lookup, so it must run off the main thread, as both callers in updateLocation
     * do. For 12.5, 77.25 the path is geocode/json?latlng=12.5,77.25&sensor=true. Any failure
     * gives an empty JSONObject, on which the callers' getJSONArray("results") throws
     * JSONException.
     */
    public JSONObject getLocationInfo(LatLng location) {
        StringBuilder stringBuilder = new StringBuilder();
        try {

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(Constants.GEOCODE_URL + "geocode/json?latlng=" + location.latitude + "," + location.longitude + "&sensor=true");
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = urlConnection.getInputStream();
                InputStreamReader isw = new InputStreamReader(in);
                // Reads one character at a time with the platform default charset until read()
                // returns -1.
                int data = isw.read();
                while (data != -1) {
                    char current = (char) data;
                    data = isw.read();
                    stringBuilder.append(current);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

        } catch (Exception e) {

        }
        //Create a new jsonObject with the stringbuilder string passed in
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }

}

package com.ixrolix.waiter.mapUtils;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.SearchView;

import com.ixrolix.waiter.common.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GoogleUtils {
	/**
	 * Static, so each constructor call replaces the context for every user of this class.
	 */
	public static Context mContext;

	SearchView view;
	public static final int PLACES = 0;
	public static final int PLACES_DETAILS = 1;

	public GoogleUtils(Context context, SearchView v) {

		mContext = context;
		view = v;
	}

	/**
	 * Leaves view null; only the two-argument constructor sets it.
	 */
	public GoogleUtils(Context context) {
		mContext = context;
	}

	/**
	 * Creating google place autocomplete url
	 * **/
	public static String getAutoCompleteUrl(String place) {

		String key = "key=" + Constants.GOOGLE_KEY;

		// The place text is URL-encoded, so reserved characters stay part of it.
		String input = "input=" + Uri.encode(place);

		// Restricts suggestions to India and to geocode results.
		String components = "components=country:in";
		String placetypes = "types=geocode";

		String sensor = "sensor=false";

		String parameters = components + "&" + input + "&" + placetypes
				+ "&" + sensor + "&" + key;

		String output = "json";

		String url = Constants.MAPS_URL + "place/autocomplete/"
				+ output + "?" + parameters;

		return url;
	}

	/**
	 * Creating google place details url
	 * **/
	public static String getPlaceDetailsUrl(String ref) {

		// reference of place
		String reference = "reference=" + ref;

		// Sensor enabled
		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = reference + "&" + sensor + "&"
				+ "key=" + Constants.GOOGLE_KEY;

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = Constants.MAPS_URL + "place/details/"
				+ output + "?" + parameters;

		return url;
	}

	/**
	 * Returns the response body as one string, or the empty string when the request fails inside
	 * the try.
	 */
	public static String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strUrl.replace(" ", "%20"));

			// Creating an http connection to communicate with url
			urlConnection = (HttpURLConnection) url.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));

			StringBuffer sb = new StringBuffer();

			String line = "";
			// readLine drops line breaks, so the lines are joined with no separator.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			br.close();

		} catch (Exception e) {
			// Failures are only printed; data is still empty because it is assigned after the
			// whole read.
			e.printStackTrace();
		} finally {
			// Runs on success and failure; an IOException from close here propagates to the
			// caller.
			if (iStream != null) {
				iStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return data;
	}
}

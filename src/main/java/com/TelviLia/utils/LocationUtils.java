/*
 * Finds the name of the city the device is in. getCNBylocation takes a cached fix from the network
 * provider, then GPS, then whichever enabled provider best matches its criteria. It sends the
 * coordinates to the Google geocoding web service through GetAddr and sendhttp, and returns the
 * long name of the first address component typed "locality". With no fix, no response or no match
 * it falls back to the static cityName, which only the shared locationListener updates, through
 * updateWithNewLocation and the platform Geocoder. updateWithNewLocation reads the static
 * geocoder, which only getCNBylocation assigns, so getCNBylocation must run before the listener
 * gets any callback.
 */
package com.TelviLia.utils;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {
	/**
	 * Tag passed to Log with every message from this class.
	 */
	public static final String THIS_FILE = "LocationUtils";
	/**
	 * Replaced with a new Geocoder on each getCNBylocation call, and null until the first one.
	 */
	public static Geocoder geocoder;
	/**
	 * Fallback result of getCNBylocation; starts null and is overwritten only by non-empty names
	 * from the listener callbacks.
	 */
	public static String cityName;

	/**
	 * Uses only cached last-known locations, never waits for a new fix, and blocks the calling
	 * thread while the HTTP request runs, for up to the timeouts set in sendhttp.
	 */
	public static String getCNBylocation(Context mContext) {
		geocoder = new Geocoder(mContext); // create a Geocoder to find
															// Civic address
															// from current
															// location
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		// These criteria are consulted only by getBestProvider below, the third and last source of
		// a location.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);
		criteria.setSpeedRequired(true);

		Log.d(THIS_FILE, "getCNBylocation  ,criteria:" + criteria);
		// The cached network fix is tried first; it is null when that provider has none.
		Location location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (location == null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		Log.d(THIS_FILE, "getCNBylocation location:" + location);

		// Passing true limits the choice to enabled providers; the result is used only if both
		// cached fixes above were null.
		String provider = locationManager.getBestProvider(criteria, true);
		if (location == null && provider != null) {
			location = locationManager.getLastKnownLocation(provider);
		}
		
		Log.d(THIS_FILE, "getCNBylocation 1 location:" + location);

		if (location!=null) {
			String placeCity1 = "";
			// Coordinates become strings by concatenation; the value returned is the JSON response
			// body, not a URL, and is null when the request failed or the status was not 200.
			String url = GetAddr(location.getLatitude() + "",
					location.getLongitude() + "");
			if (url != null) {
				JSONObject jo;
				try {
					jo = new JSONObject(url);
					// isNull is true for a missing key as well as a JSON null, so a body without
					// results returns the fallback.
					if (jo.isNull("results")) {
						return cityName;
					}
					JSONArray array = jo.getJSONArray("results");
					Log.d(THIS_FILE, "getCNBylocation 2 results length:" + array.length());
					if (array.length() > 0) {

						// Results and their components are scanned in order, and the first
						// component whose first type is "locality" ends the search, so it wins
						// over any later match. For types ["locality", "political"] with long_name
						// "Paris", "Paris" is returned; a component typed only ["locality"] is
						// skipped, because fewer than two types fail the check below.
						for (int k = 0; k < array.length(); k++) {
							JSONObject jobj = array.getJSONObject(k);
							if (jobj!=null && !jobj.isNull("address_components")) {
								JSONArray address_components = jobj
										.getJSONArray("address_components");
								Log.d(THIS_FILE, "getCNBylocation 2 address_components length:" + address_components.length());
								if (address_components.length() > 0) {
									for (int i = 0; i < address_components
											.length(); i++) {

										JSONObject address_componentsobj = address_components
												.getJSONObject(i);
										if (!address_componentsobj.isNull("types")) {
											JSONArray types = address_componentsobj
													.getJSONArray("types");
											if (types.length() > 1) {
												String counname_temp = types.getString(0);
												String typeobj = types.getString(1);
												if (counname_temp != null
														&& counname_temp
																.equalsIgnoreCase("locality")) {
													String long_name = address_componentsobj
															.getString("long_name");
													placeCity1 = long_name;
													String short_name = address_componentsobj
															.getString("short_name");

													Log.d(THIS_FILE,
															"getCNBylocation  long_name:"
																	+ long_name
																	+ " short_name:"
																			+ short_name);
													// Only long_name is returned; short_name is just
													// logged.
													return placeCity1;
												}else{
													Log.d(THIS_FILE,"getCNBylocation  typeobj:" + counname_temp);
												}
											}
										}
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					// Thrown by getJSONArray, getJSONObject or getString when the body is not JSON
					// or a key is missing or has the wrong type; the method then falls through to
					// the fallback.
					Log.d(THIS_FILE, "getCNBylocation JSONException e:" + e);
					e.printStackTrace();
				}
			}
		}
		Log.d(THIS_FILE, "getCNBylocation  cityName:" + cityName);
		// Still null if no listener callback has produced a name yet.
		return cityName;
	}

	/**
	 * Reverse-geocodes with the platform Geocoder, asking for at most one Address, and returns its
	 * locality. It returns "" when there is no address, the locality is null or the lookup throws
	 * IOException. A null location is looked up at latitude 0.0, longitude 0.0 rather than
	 * skipped.
	 */
	public static String updateWithNewLocation(Location origLocation) {
		String mcityName = "";
		double lat = 0.0;
		double lng = 0.0;

		if (origLocation != null) {
			lat = origLocation.getLatitude();
			lng = origLocation.getLongitude();
		} else {
			System.out.println("无法获取地理信息");
		}
		List<Address> listAddresses=null;
		try {
			// On IOException listAddresses stays null, which the check below turns into an empty
			// result.
			listAddresses = geocoder.getFromLocation(lat, lng, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (null != listAddresses && listAddresses.size() > 0) {
			for (int i = 0; i < listAddresses.size(); i++) {
				// Locality can be null, in which case it is skipped;
				// with maxResults 1 the loop runs at most once.
				String locality = listAddresses.get(i).getLocality();
				if (locality != null) {
					mcityName = mcityName + locality;
				}
			}
		}
		Log.d(THIS_FILE, "updateWithNewLocation mcityName:" + mcityName);
		return mcityName;
	}

	/**
	 * One static listener shared by every registration. Its callbacks write cityName only when the
	 * lookup returned a non-empty name, so a failed lookup keeps the previous city.
	 */
	public static final LocationListener locationListener = new LocationListener() {

		// Holds the result of the latest callback, empty or not.
		public String tempCityName;

		/**
		 * This is also called when we shutdown the GPS
		 */
		@Override
		public void onProviderDisabled(String provider) {
			// With a null location this looks up coordinates 0.0, 0.0, and the result replaces
			// cityName only if non-empty.
			tempCityName = updateWithNewLocation(null);
			if (tempCityName != null && tempCityName.length() != 0) {
				cityName = tempCityName;
			}
			Log.d(THIS_FILE, "onLocationChanged cityName:" + cityName);
		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onLocationChanged(Location location) {

			// The Geocoder lookup runs inside the callback, so the callback returns only after the
			// lookup finishes.
			tempCityName = updateWithNewLocation(location);
			if (tempCityName != null && tempCityName.length() != 0) {
				cityName = tempCityName;
			}
			Log.d(THIS_FILE, "onLocationChanged tempCityName:" + tempCityName);
		}

	};

	/**
	 * Builds a geocoding request for the given coordinates with English result names and returns
	 * the response body, or null when sendhttp throws or returns null.
	 */
	public static String GetAddr(String lat, String lng) {

		String url = "http://maps.google.com/maps/api/geocode/json?latlng="
				+ lat + "," + lng + "&language=en&sensor=true";
		Log.d(THIS_FILE, "GetAddr  url:" + url);
		try {
			return sendhttp(url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Performs one GET with a 20 s connect timeout and a 30 s read timeout and returns the body
	 * only for status 200. Any other status, any exception or a null url gives null. A 401
	 * response triggers exactly one repeat of the same request before the status is judged.
	 */
	public static String sendhttp(String url) throws ClientProtocolException,
			IOException {
		if (url == null) {
			return null;
		}

		Log.d(THIS_FILE, "sendhttp      " + url);
		StringBuilder sb = new StringBuilder(url);
		String resp = null;
		HttpGet httpget = new HttpGet(sb.toString());
		BasicHttpParams httpcilentparm = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpcilentparm,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams
				.setSoTimeout(httpcilentparm, timeoutSocket);
		HttpConnectionParams
				.setSoTimeout(httpcilentparm, timeoutSocket);
		HttpConnectionParams.setTcpNoDelay(httpcilentparm, true);
		// A fresh client is built for each call, and its connection manager is shut down in the
		// finally block.
		AbstractHttpClient httpclient = new DefaultHttpClient(httpcilentparm);
		try {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>httprequest1   ");
			HttpResponse response = httpclient.execute(httpget);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>httprequest2    ");
			int code = response.getStatusLine().getStatusCode();
			// Only one retry; a second 401 falls to the non-200 branch and returns null.
			if (code == HttpStatus.SC_UNAUTHORIZED) {
				response = httpclient.execute(httpget);
				code = response.getStatusLine().getStatusCode();
			}
			if (code == HttpStatus.SC_OK) {
				resp = EntityUtils.toString(response.getEntity());
			} else {
				return null;
			}
		} catch (ClientProtocolException e) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>ClientProtocolException");
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>IOException");
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>Exception");
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early returns, so each call releases its
			// connections.
			httpclient.getConnectionManager().shutdown();
		}
		return resp;
	}

}

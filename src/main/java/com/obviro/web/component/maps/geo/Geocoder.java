package com.obviro.web.component.maps.geo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Finds the coordinates of an address with the map provider's geocoding web service (JSON answer:
 * status, results[].formatted_address, results[].geometry.location.lat/lng). The service address is the
 * system property "map.geocoder.url", by default the Google geocoding service.
 */
public class Geocoder {

	public static final String URL_PROPERTY = "map.geocoder.url";
	static final String DEFAULT_URL = "https://maps.googleapis.com/maps/api/geocode/json";
	private static final int TIMEOUT_MS = 10000;

	/**
	 * The first place the service finds for the address, null when it finds none.
	 *
	 * @param sensor whether the address comes from a device with a location sensor
	 * @throws IOException when the service cannot be reached or answers with an error
	 */
	public static GeoLocation locate(GeoAddress address, boolean sensor) throws IOException {
		// The property is read on every call, so a change takes effect at once. Only the address
		// is URL-encoded, and "?" is appended, so the base URL must not carry a query of its own.
		String url = System.getProperty(URL_PROPERTY, DEFAULT_URL) + "?address=" + address.encode(true) + "&sensor=" + sensor;
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Without these timeouts, a stalled service would block the caller indefinitely. Each
		// timeout is 10 s, for connecting and for reading.
		con.setConnectTimeout(TIMEOUT_MS);
		con.setReadTimeout(TIMEOUT_MS);
		try {
			// Any status other than 200 becomes an IOException, and the body is then not read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Geocoding failed: HTTP " + con.getResponseCode());
			InputStream in = con.getInputStream();
			// The answer is decoded as UTF-8, whatever charset the response declares.
			Reader reader = new InputStreamReader(in, "UTF-8");
			try {
				return parse(new JsonParser().parse(reader).getAsJsonObject());
			} finally {
				reader.close();
			}
		} finally {
			// The connection is released even when the status is rejected or parsing fails.
			con.disconnect();
		}
	}

	/**
	 * A missing status counts as OK. ZERO_RESULTS, or an empty or missing results array, gives
	 * null, and any other status gives an IOException. A result without geometry.location throws a
	 * runtime exception, not an IOException.
	 */
	static GeoLocation parse(JsonObject answer) throws IOException {
		String status = answer.has("status") ? answer.get("status").getAsString() : "OK";
		if ("ZERO_RESULTS".equals(status))
			return null;
		if (!"OK".equals(status))
			throw new IOException("Geocoding failed: " + status);
		JsonArray results = answer.getAsJsonArray("results");
		if (results == null || results.size() == 0)
			return null;
		JsonObject first = results.get(0).getAsJsonObject();
		JsonObject location = first.getAsJsonObject("geometry").getAsJsonObject("location");
		// formatted_address is optional; without it, the location has coordinates and a null
		// address.
		String formatted = first.has("formatted_address") ? first.get("formatted_address").getAsString() : null;
		return new GeoLocation(formatted, location.get("lat").getAsDouble(), location.get("lng").getAsDouble());
	}
}

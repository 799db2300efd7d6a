package com.obviro.web.component.maps.geo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringUtils;

/**
 * A postal address given as free text lines, to be located by the Geocoder.
 */
public class GeoAddress implements Serializable {

	private static final long serialVersionUID = -7758101702581007290L;

	private final String[] lines;

	private GeoAddress(String[] lines) {
		// The array is kept as given, not copied, so a caller who changes it later also changes
		// this address.
		this.lines = lines;
	}

	/**
	 * An address of the given lines.
	 */
	public static GeoAddress get(String... lines) {
		return new GeoAddress(lines);
	}

	/**
	 * The non-empty lines joined by ", ", for example "1 Main St, Springfield"; URL-encoded when asked, to
	 * be sent as a request parameter.
	 */
	public String encode(boolean urlEncode) {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			// Null, empty and all-space lines are skipped, and the rest are trimmed, so "  Main St
			// " becomes "Main St".
			if (StringUtils.isBlank(line))
				continue;
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(line.trim());
		}
		if (!urlEncode)
			return sb.toString();
		try {
			return URLEncoder.encode(sb.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every JVM supports UTF-8, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return encode(false);
	}
}

package com.obviro.web.component.util;

import com.obviro.nva.portal.log.Logger;

import java.util.Map;

import javax.faces.context.FacesContext;

import org.apache.commons.codec.net.URLCodec;

/**
 * Helper class used to dissect params embedded in urls. Sometimes these params
 * also are sent through backing beans to views, so this class also serves to
 * resolve names used in short-lived parameter maps.
 */
public class PARAM {

	private static URLCodec urlCodec = new URLCodec();
	public static final String OID = "oid";
	public static final String TAB = "tab";
	public static final String OIDS = "oids";
	public static final String ENTITY_TYPE = "eType";
	public static final String DOMAIN = "domain";
	public static final String NVPORTLET = "nvp";
	public static final String NVFORCEMIN = "modeMinimized";
	public static final String NVFORCEMAXWITHCTX = "modeMaxWithCtx";
	public static final String SENDER_ID = "suid";
	public static final String MASK_PID = "mpid";
	public static final String IS_WIDGET = "widget";
	public static final String OP_EQ = "=";

	public static final String HELP_MARKER = "helpMarker";

	Map<String, String> params;

	/**
	 * Outside a JSF request there is no context, so params stays null and every lookup returns
	 * null or -1.
	 */
	private PARAM() {
		FacesContext context = FacesContext.getCurrentInstance();
		if (context != null) {
			params = context.getExternalContext().getRequestParameterMap();
		}
	}

	public static String create(String param, Comparable<?> value) {
		// A null value becomes the text "null" and is not encoded, e.g. create("oid", null) gives
		// "oid=null".
		String paramValue = String.valueOf(value);
		if (null != value) {
			try {
				paramValue = urlCodec.encode(paramValue);
			} catch (Exception e) {
				// sometimes, the params are passed from import actions where
				// the values are already url-encoded
				// but in a different format than the encoder expects.
				// that's why we only log and go on
				Logger.getLogger(PARAM.class).error("Unable to encode url value: " + paramValue);
			}
		}
		// If encoding fails, the raw value is used as it is.
		return param + OP_EQ + paramValue;
	}

	public static PARAM getInstance() {
		return new PARAM();
	}

	public String value(String param) {
		if (params != null) {
			return params.get(param);
		}

		return null;

	}

	/**
	 * Returns -1 when the parameter is absent, but a value that is not a number throws
	 * NumberFormatException, unlike valueAsInteger.
	 */
	public long valueAsLong(String param) {
		if (params != null) {
			String v = params.get(param);
			if (v != null) {
				return Long.parseLong(v);
			}
		}
		return -1;
	}

	public Integer valueAsInteger(String param) {
		if (params != null) {
			String v = params.get(param);
			try {
				// A missing or non-numeric value gives null.
				return v != null ? Integer.parseInt(v) : null;
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Every parameter, including the first, gets a leading "&", e.g. ("a=1", "b=2") gives
	 * "&a=1&b=2", meant to be appended after an existing query.
	 */
	public static String concatParams(String... params) {
		StringBuilder sb = new StringBuilder();
		for (String p : params) {
			sb.append("&");
			sb.append(p);
		}
		return sb.toString();

	}
}

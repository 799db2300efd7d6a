/*
 * Turns values into display strings for EL lookups, using the Type given at construction. get
 * handles null first and then switches on the type. Any error is logged and, like types that have
 * no case, falls back to String.valueOf(key). Icon and enum labels come from message bundles that
 * are loaded on first use and shared by all instances.
 */
package com.obviro.netview.controllers.support;

import com.obviro.netview.app.license.LicenseView;
import com.obviro.netview.common.AbstractELMap;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.IconViewFunction;
import com.obviro.netview.controllers.NVManager;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.util.Convert;
import com.obviro.transport.beans.BeanDateAttribute;
import com.obviro.web.component.util.LocaleUtil;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class ELValueConverter extends AbstractELMap<Object, String> {
	protected static final Log LOG = LogFactory.getLog(ELValueConverter.class);

	public enum Type {
		STANDARD_DATE, VALUE_TO_STRING, ICON_OVERRIDE, LONG_BYTES_TO_DISPLAY_STR, LONG_BITS_TO_DISPLAY, LICENSE_DATE, ENUM_TO_DISPLAY_STRING, DOMAIN_TO_ORG, PLAIN_DECIMAL, STANDARD_DATE_TIME
	}

	private static final String STRING_BLANK = "";

	private static IMessages iconMsgs;
	private static IMessages enumMsgs;
	private Type type;

	protected ELValueConverter(Type type) {
		super();
		this.type = type;
	}

	public static ELValueConverter getInstance(Type type) {
		return new ELValueConverter(type);
	}

	@Override
	public String get(Object key) {
		// Null keys never reach the switch: icons map to a clear image, domains to the site name
		// of domain 0, and every other type to an empty string.
		if (key == null) {
			if (type == Type.ICON_OVERRIDE) {
				return "/images/clear.gif";
			} else if (type == Type.DOMAIN_TO_ORG) {
				return NVManager.getSiteNameForDomainId(0l);
			}
			return STRING_BLANK;
		}

		try {
			switch (type) {
			case STANDARD_DATE:
				if (Date.class.isAssignableFrom(key.getClass())) {
					Date d = (Date) key;
					// A date at epoch zero is treated as unset and shown blank.
					return d.getTime() == 0 ? STRING_BLANK : LocaleUtil.formatDate((Date) key);
				} else {
					return ((Format) BeanDateAttribute.FORMAT_DATE.get()).format(key);
				}
			case STANDARD_DATE_TIME:
				if (Date.class.isAssignableFrom(key.getClass())) {
					Date d = (Date) key;
					return d.getTime() == 0 ? STRING_BLANK : ((Format) BeanDateAttribute.FORMAT_DATETIME.get()).format(key);
				} else {
					return (String) key;
				}
			case LICENSE_DATE:
				if (Date.class.isAssignableFrom(key.getClass())) {
					return LicenseView.DATE_LICENSE.format((Date) key);
				} else {
					return LicenseView.DATE_LICENSE.format(key);
				}
			case ICON_OVERRIDE:
				// The lowercased key is looked up in the icon bundle. On a miss the remote icon
				// path is returned with the key appended, so "Router" gives the remote path plus
				// "router".
				String icon = String.valueOf(key).toLowerCase();
				if (getIconMsgs().fetch(icon) != null) {
					return getIconMsgs().fetch(icon);
				} else {
					return IconViewFunction.getRemoteIconPath() + icon;
				}
			case DOMAIN_TO_ORG:
				// The key is parsed from its text form. A domain with no site name renders as
				// "Deleted [7]" for key 7.
				long domain = Long.valueOf(key + "");
				String ds = NVManager.getSiteNameForDomainId(domain);
				if (StringUtils.isEmpty(ds)) {
					return String.format("Deleted [%d]", domain);
				}
				return ds;
			case PLAIN_DECIMAL:
				// Formats to two fixed decimals, so "3.14159" gives "3.14". Text that does not
				// parse is returned unchanged.
				DecimalFormat myFormatter = new DecimalFormat("0.00");
				if (key instanceof String) {
					try {
						Double d = Double.parseDouble((String) key);
						String s = myFormatter.format(d);
						return s;
					} catch (Exception formatEx) {
						// not a number: the text is returned unchanged
					}
					return (String) key;
				} else {
					return myFormatter.format(key);
				}

			case LONG_BYTES_TO_DISPLAY_STR:
				return Convert.bytesToDisplayString(Long.class.isAssignableFrom(key.getClass()) ? ((Long) key)
						: Long.parseLong(key + ""));
			case LONG_BITS_TO_DISPLAY:
				// A blank text form gives an empty string. Long keys are used as they are, and
				// other keys are parsed from their text.
				if (StringUtils.isBlank(String.valueOf(key))) {
					return "";
				} else {
					return Convert.bitsToDisplayString(Long.class.isAssignableFrom(key.getClass()) ? ((Long) key) : Long
							.parseLong(key + ""));
				}
			case ENUM_TO_DISPLAY_STRING:
				// The message id is the lowercased class name, a dot and the lowercased value, so
				// a RED constant of com.x.Color gives "com.x.color.red". With no message it falls
				// through to String.valueOf.
				String msgID = key.getClass().getName().toLowerCase() + "." + key.toString().toLowerCase();
				if (getEnumMsgs().fetch(msgID) != null) {
					return getEnumMsgs().fetch(msgID);
				}
			}

		} catch (Throwable t) {
			LOG.error("Error", t);
		}
		return String.valueOf(key);
	}

	public static IMessages getIconMsgs() {
		if (iconMsgs == null) {
			iconMsgs = MessageFactory.load("localization.icon_overrides");
		}
		return iconMsgs;
	}

	static IMessages getEnumMsgs() {
		if (enumMsgs == null) {
			enumMsgs = MessageFactory.load("localization.enum_messages");
		}
		return enumMsgs;
	}
}

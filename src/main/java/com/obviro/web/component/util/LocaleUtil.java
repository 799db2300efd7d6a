package com.obviro.web.component.util;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.msg.IMessages;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;

public class LocaleUtil {
	protected static final Log LOG = LogFactory.getLog(LocaleUtil.class);
	private static final String NAV_MSG_CAT = "navigation.title";
	private static final String PORTLET_MSG_CAT = "portlet.title";

	/**
	 * Keyed by resource bundle name; msgCats uses the same keys, so a bundle added here also needs
	 * its catalog there.
	 */
	private Map<String, IMessages> msgBundles = new HashMap<String, IMessages>(2);
	/**
	 * map resource bundle to message catalog
	 */
	private Map<String, String> msgCats;

	/** Lazily created shared instance. */
	private static LocaleUtil instance = null;

	private List<Locale> locales;

	/** Creates a new instance of Locales Util */
	public LocaleUtil() {
		msgBundles.put("localization.navigation_messages", MessageFactory.load("localization.navigation_messages"));
		msgBundles.put("localization.portlet_messages", MessageFactory.load("localization.portlet_messages"));

		msgCats = new HashMap<String, String>(2);
		msgCats.put("localization.navigation_messages", NAV_MSG_CAT);
		msgCats.put("localization.portlet_messages", PORTLET_MSG_CAT);

		loadLocales();
	}

	/**
	 * Gets the instance of the Locale Util.
	 * 
	 * @return the Locale Util instance.
	 */
	public static LocaleUtil getInstance() {
		// Lazy creation without synchronization; concurrent first calls can each build their own
		// instance.
		if (instance == null) {
			instance = new LocaleUtil();
		}
		return instance;
	}

	/** Gets the supported locales, falling back to defaults */
	private void loadLocales() {
		// get the supported locales list
		String supportedLangCodesDelimited = System.getProperty("synergy.languages.supported");
		if (StringUtils.isNotEmpty(supportedLangCodesDelimited)) {
			// Codes are split on commas only, so "en, fr" keeps the space in " fr".
			String[] supportedLangCodesArray = supportedLangCodesDelimited.split(",");
			locales = getLocales(supportedLangCodesArray);
		}

		// if the supported locales list is not provided or invalid
		// create defaults
		if (CollectionUtils.isEmpty(locales)) {
			locales = new ArrayList<Locale>(3);
			locales.add(new Locale("en", "US"));
			locales.add(new Locale("fr", "FR"));
			locales.add(new Locale("es", "ES"));
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("loadLocales() result " + locales);
		}
	}

	public Map<Locale, String> getLocalizedNames(String type, String id, String defaultName) {
		Map<Locale, String> localizedNames = new HashMap<Locale, String>();
		// get resource bundle
		IMessages msgForType = msgBundles.get(type);
		// get catalog
		String msgCat = msgCats.get(type);
		// if we have no bundle, return null;
		if (msgForType == null) {
			// An unknown type returns null rather than an empty map, so callers must check for
			// null.
			return null;
		}
		// iterate thru all locales
		for (Locale locale : locales) {
			String key = id + "." + locale.getLanguage();
			String name = msgForType.get(msgCat, key);
			// Text that ends with the lookup key counts as a missing translation, e.g. key
			// "menu.fr" with result "??menu.fr".
			if (StringUtils.isNotEmpty(name) && !name.endsWith(key)) { // if we
																		// have a
																		// localized
																		// name,
																		// put,
																		// otherwise
																		// skip
				localizedNames.put(locale, name);
			} else {
				// the name is missing the msg. If the msg locale is equal to
				// default locale, then add
				if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
					// Only English falls back to the default name; other languages with no message
					// are left out of the map.
					localizedNames.put(locale, defaultName);
				}
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("getLocalizedNames(" + type + ", " + id + ", " + defaultName + ") return " + localizedNames);
		}
		return localizedNames;
	}

	public static TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}

	public static Locale getLocale() {
		// get system default
		if (LOG.isDebugEnabled()) {
			LOG.debug("LocaleUtil getLocale returning " + Locale.getDefault());
		}
		return Locale.getDefault();
	}

	public static char getDecimalSeperator() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("LocaleUtil.getDecimalSeparator locale = " + Locale.getDefault());
			LOG.debug("LocaleUtil.getDecimalSeperator returning "
					+ DecimalFormatSymbols.getInstance().getDecimalSeparator());
		}
		return DecimalFormatSymbols.getInstance().getDecimalSeparator();
	}

	public static char getThousandsSeperator() {
		return DecimalFormatSymbols.getInstance().getGroupingSeparator();
	}

	public static String formatDate(Date date) {
		// Uses the JVM default locale and time zone with short date and time styles, and a null
		// date is not handled here.
		return FastDateFormat.getDateTimeInstance(FastDateFormat.SHORT, FastDateFormat.SHORT).format(date);

	}

	/**
	 * @param languageCodes
	 *            a string array containing the desired ISO language codes
	 * @return the list of java.util.Locale objects matching the input string
	 *         array
	 */
	public static List<Locale> getLocales(String[] languageCodes) {
		if (languageCodes == null || languageCodes.length == 0) {
			return null;
		} else {
			List<Locale> locales = new ArrayList<Locale>();
			for (String code : languageCodes) {
				// Builds a language-only locale, so "fr" gives a locale with no country, unlike
				// the built-in defaults such as en_US.
				Locale locale = new Locale(code); // assuming just 2 digit
													// language codes are used
				if (locale != null) {
					locales.add(locale);
				}
			}
			return locales;
		}
	}

	/**
	 * This method gets the concatenated string of a List of locales.
	 * 
	 * @return the concatenated string of a List of locales.
	 */
	public String getConcatenatedLangCodeString() {
		String concatLangCodeString = "";
		if (CollectionUtils.isEmpty(locales)) {
			return null;
		} else {
			for (Locale locale : locales) {
				// Uses Locale.toString(), so the defaults give "en_US,fr_FR,es_ES" after chomp
				// removes the final comma.
				concatLangCodeString += (locale.toString() + ",");
			}
			concatLangCodeString = StringUtils.chomp(concatLangCodeString, ",");
		}

		return concatLangCodeString;

	}
}

package com.obviro.web.component.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Adds component messages looked up by id, the way JSF does for its own messages: first in the
 * application's message bundle, then in the JSF messages; the detail is the entry "id_detail".
 */
public class MessageUtils {

	private static final String DETAIL_SUFFIX = "_detail";

	/**
	 * Adds an error message for the component; the parameters fill the {0}, {1}, ... of the text. An id
	 * found in no bundle is used as the text.
	 */
	public static void addErrorMessage(FacesContext context, UIComponent component, String messageId, Object... params) {
		String summary = lookup(context, messageId);
		if (summary == null) {
			summary = messageId;
		}
		String detail = lookup(context, messageId + DETAIL_SUFFIX);
		Locale locale = getLocale(context);
		// The text is always run through MessageFormat, even without parameters. So "{0}" takes
		// the first parameter, and a literal single quote must be written as two ('').
		summary = new MessageFormat(summary, locale).format(params);
		// Without an "id_detail" entry, the detail repeats the formatted summary.
		detail = detail != null ? new MessageFormat(detail, locale).format(params) : summary;
		context.addMessage(component.getClientId(context), new FacesMessage(FacesMessage.SEVERITY_ERROR, summary, detail));
	}

	private static String lookup(FacesContext context, String key) {
		Locale locale = getLocale(context);
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		String appBundle = context.getApplication().getMessageBundle();
		// The application bundle comes first, so it can override a JSF message id. A missing
		// bundle or key throws MissingResourceException and falls through to the next bundle. A
		// null application bundle is skipped.
		for (String bundle : new String[] { appBundle, FacesMessage.FACES_MESSAGES }) {
			if (bundle == null) {
				continue;
			}
			try {
				return ResourceBundle.getBundle(bundle, locale, loader).getString(key);
			} catch (MissingResourceException e) {
				// not in this bundle, try the next
			}
		}
		return null;
	}

	private static Locale getLocale(FacesContext context) {
		// When there is no view root, or it has no locale, the JVM default locale is used.
		if (context.getViewRoot() != null && context.getViewRoot().getLocale() != null) {
			return context.getViewRoot().getLocale();
		}
		return Locale.getDefault();
	}
}

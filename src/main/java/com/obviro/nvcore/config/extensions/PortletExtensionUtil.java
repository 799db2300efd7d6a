package com.obviro.nvcore.config.extensions;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Finds the installed extensions. Each extension jar on the class path describes itself in a
 * <code>META-INF/nvextension.properties</code> resource with the keys <code>code</code>,
 * <code>name</code>, <code>version</code> and <code>portlets</code> (true or false).
 */
public final class PortletExtensionUtil {

	static final String DESCRIPTOR = "META-INF/nvextension.properties";

	/**
	 * Volatile so that a thread sees either null or a fully built list.
	 */
	private static volatile List<ExtensionData> extensions;

	private PortletExtensionUtil() {
	}

	/** true when an extension with the code (e.g. "SYNVIS") is installed */
	public static boolean isExtensionLoaded(String code) {
		for (ExtensionData ext : load())
			if (ext.getCode() != null && ext.getCode().equals(code))
				return true;
		return false;
	}

	/** true when any extension is installed */
	public static boolean isExtensionsRegistered() {
		return !load().isEmpty();
	}

	/** the installed extensions */
	public static List<ExtensionData> getExtensionInfoModel() {
		// A copy, so callers may change it without touching the cached list.
		return new ArrayList<ExtensionData>(load());
	}

	private static List<ExtensionData> load() {
		// Two threads may both scan on first use; each publishes a complete unmodifiable list, and
		// the one written last stays.
		List<ExtensionData> result = extensions;
		if (result == null) {
			result = new ArrayList<ExtensionData>();
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// The context class loader can be null on some threads; then this class's loader is
			// used.
			if (cl == null)
				cl = PortletExtensionUtil.class.getClassLoader();
			Enumeration<URL> urls;
			try {
				urls = cl.getResources(DESCRIPTOR);
			} catch (IOException e) {
				// If the resources cannot be listed, no extension is found, and that empty result
				// is cached too.
				urls = Collections.enumeration(Collections.<URL> emptyList());
			}
			while (urls.hasMoreElements()) {
				Properties p = new Properties();
				try {
					InputStream in = urls.nextElement().openStream();
					try {
						p.load(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					// an unreadable descriptor leaves its extension out
					continue;
				}
				// The name falls back to the code; "portlets" is true only for "true" in any case,
				// and false when missing.
				result.add(new ExtensionData(p.getProperty("code"), p.getProperty("name", p.getProperty("code")),
						p.getProperty("version"), Boolean.parseBoolean(p.getProperty("portlets"))));
			}
			result = Collections.unmodifiableList(result);
			extensions = result;
		}
		return result;
	}
}

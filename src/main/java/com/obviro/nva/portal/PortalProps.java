package com.obviro.nva.portal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The portal settings, read from a properties file on the class path.
 */
public final class PortalProps {

	/**
	 * Read access to the portal settings.
	 */
	public interface IPortalProps {

		/** The value, or null when the key is not set. */
		String get(String key);

		/**
		 * The trimmed value, or defaultValue when the key is not set. A key set to blanks gives
		 * the empty string, not the default.
		 */
		String get(String key, String defaultValue);

		/**
		 * defaultValue when the key is unset or blank; any text other than "true" (in any letter
		 * case) gives false.
		 */
		boolean getAsBoolean(String key, boolean defaultValue);

		/**
		 * defaultValue when the key is unset, blank or not a whole number in int range, e.g. "80x"
		 * or "3000000000".
		 */
		int getAsInt(String key, int defaultValue);

		/**
		 * defaultValue when the key is unset, blank or not a whole number in long range.
		 */
		long getAsLong(String key, long defaultValue);

		/** Address of this machine as the portal's users and servers reach it, or null. */
		String getComputerAddress();

		/** Port of the portal's web server, or -1 when it is not set. */
		int getServerPort();

		/**
		 * True only when the setting holds more than blanks.
		 */
		boolean isVirtualHostSet();

		/**
		 * False unless the setting is "true"; an unset key gives false.
		 */
		boolean isOrganizationsEnabled();
	}

	public static final String COMPUTER_ADDRESS = "computer.address";
	public static final String SERVER_PORT = "server.port";
	public static final String VIRTUAL_HOST = "virtual.host";
	public static final String ORGANIZATIONS_ENABLED = "organizations.enabled";

	private PortalProps() {
	}

	/**
	 * Reads the settings from the class path resource.
	 *
	 * @throws IllegalStateException when the resource is missing or unreadable
	 */
	public static IPortalProps load(String resource) {
		Properties props = new Properties();
		// Looked up through the class loader, so the resource name is taken from the class path
		// root and has no leading slash.
		InputStream in = PortalProps.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException("Settings file not found on the class path: " + resource);
		}
		try {
			props.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read settings file " + resource, e);
		} finally {
			// Closed on every path once the stream is open. A failure to close is ignored, since
			// the read has already ended one way or the other.
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to read
			}
		}
		return new Settings(props);
	}

	/**
	 * The settings of one properties file; values are trimmed.
	 */
	static final class Settings implements IPortalProps {

		private final Properties props;

		Settings(Properties props) {
			this.props = props;
		}

		public String get(String key) {
			String value = props.getProperty(key);
			return value == null ? null : value.trim();
		}

		public String get(String key, String defaultValue) {
			String value = get(key);
			return value == null ? defaultValue : value;
		}

		public boolean getAsBoolean(String key, boolean defaultValue) {
			String value = get(key);
			return value == null || value.length() == 0 ? defaultValue : Boolean.parseBoolean(value);
		}

		public int getAsInt(String key, int defaultValue) {
			String value = get(key);
			try {
				return value == null || value.length() == 0 ? defaultValue : Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

		public long getAsLong(String key, long defaultValue) {
			String value = get(key);
			try {
				return value == null || value.length() == 0 ? defaultValue : Long.parseLong(value);
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

		public String getComputerAddress() {
			return get(COMPUTER_ADDRESS);
		}

		public int getServerPort() {
			return getAsInt(SERVER_PORT, -1);
		}

		public boolean isVirtualHostSet() {
			String host = get(VIRTUAL_HOST);
			return host != null && host.length() > 0;
		}

		public boolean isOrganizationsEnabled() {
			return getAsBoolean(ORGANIZATIONS_ENABLED, false);
		}
	}
}

/*
 * Turns SMTP settings into a JavaMail Properties object and a Session built from those properties,
 * and parses strings into mail addresses. The constants are the JavaMail SMTP property keys that
 * fromSMTPSettings fills in. Mailer implements this interface, builds its session through
 * fromSMTPSettings and converts recipient lists through toAddress.
 */
package com.obviro.netview.protocols;

import com.obviro.common.collections.Tuples;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvsi.settings.model.SMTPSettings;

import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public interface IMailFunctions {
	public static final String PROP_HOST = "mail.smtp.host";
	public static final String PROP_SOCKETFACTORY_PORT = "mail.smtp.socketFactory.port";
	public static final String PROP_SOCKETFACTORY_CLASS = "mail.smtp.socketFactory.class";
	public static final String PROP_USEAUTH = "mail.smtp.auth";
	public static final String SMTP_PROP = "mail.smtp.port";
	public static final String PROP_USETLS = "mail.smtp.starttls.enable";

	/**
	 * Set as the socket factory class when SSL is on, so the connection is opened over SSL from
	 * the start instead of being upgraded later.
	 */
	public static final String SSL_FACTORY_CLASS = "javax.net.ssl.SSLSocketFactory";
	public static final String PROP_TIMEOUT = "mail.smtp.timeout";
	public static final String PROP_CONN_TIMEOUT = "mail.smtp.connectiontimeout";

	public static final IFunction<SMTPSettings, Tuples.T2<Properties, Session>> fromSMTPSettings = new IFunction<SMTPSettings, Tuples.T2<Properties, Session>>() {
		public Tuples.T2<Properties, Session> apply(final SMTPSettings smtp) {
			// A port of zero or below falls back to 25, so port 0 gives "25" and port 465 gives
			// "465"; the same string is used for both the SMTP port and the socket factory port.
			final String port = String.valueOf(smtp.port > 0 ? smtp.port : 25);
			// create the properties and a new Session for them
			Properties props = new Properties();
			props.put(PROP_HOST, smtp.host);
			props.put(PROP_SOCKETFACTORY_PORT, port);
			props.put(SMTP_PROP, port);

			if (smtp.ssl)
				props.put(PROP_SOCKETFACTORY_CLASS, SSL_FACTORY_CLASS);
			if (smtp.tls)
				props.put(PROP_USETLS, "true");
			if (smtp.authEnabled) {
				props.put(PROP_USEAUTH, "true");
			}
			// Timeouts of zero or below are left out, which leaves JavaMail's own defaults in
			// place.
			if (smtp.connectTimeout > 0)
				props.put(PROP_CONN_TIMEOUT, String.valueOf(smtp.connectTimeout));
			if (smtp.sendTimeout > 0)
				props.put(PROP_TIMEOUT, String.valueOf(smtp.sendTimeout));
			Session session = null;
			// The session gets an Authenticator only when auth is enabled; it returns the username
			// and password from the settings whenever the server asks for them.
			if (smtp.authEnabled) {
				session = Session.getInstance(props, new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(smtp.username, smtp.password);
					}
				});
			} else {
				session = Session.getInstance(props, null);
			}
			return Tuples.t(props, session);
		}
	};

	public static final IFunction<String, Address> toAddress = new IFunction<String, Address>() {
		public Address apply(String from) {
			try {
				return new InternetAddress(from);
			} catch (AddressException e) {
				// An address that cannot be parsed becomes null instead of throwing, so callers
				// must allow for null entries.
				return null;
			}
		}
	};
}

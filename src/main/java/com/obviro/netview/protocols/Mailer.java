/*
 * Builds mail and sends it through a JavaMail Session made from SMTP settings, which are either
 * passed in or fetched from the settings service. A Mailer holds the properties and the session.
 * message() starts a MailerMessage on that session, and its chained calls set recipients, subject,
 * text and sender before send() hands the message to Transport. Each MailerMessage wraps one
 * MimeMessage, so its calls add up until the message is sent.
 */
package com.obviro.netview.protocols;

import com.obviro.common.collections.Tuples;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvsi.settings.SettingsService;
import com.obviro.nvsi.settings.model.SMTPSettings;
import com.google.common.collect.Lists;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Mailer implements IMailFunctions {

	Properties props;
	Session session;

	Mailer(Properties props, Session session) {
		this.props = props;
		this.session = session;
	}

	Mailer(SMTPSettings settings) {
		Tuples.T2<Properties, Session> t = fromSMTPSettings.apply(settings);
		this.props = t.e0;
		this.session = t.e1;
	}

	public static Mailer getInstance(final SMTPSettings settings) {
		return new Mailer(settings);
	}

	/**
	 * Looks up the stored SMTPSettings through SettingsService on every call, so each Mailer made
	 * here uses the settings as they are at that moment.
	 */
	public static Mailer getInstance() {
		SettingsService ss = ServiceFactory.get(SettingsService.class);
		SMTPSettings smtpsettings = ss.get(SMTPSettings.class);
		return new Mailer(smtpsettings);
	}

	public MailerMessage message() {
		return new MailerMessage(session);
	}

	public static class MailerMessage {
		Message message;

		MailerMessage(Session session) {
			message = new MimeMessage(session);
		}

		public MailerMessage addTo(String... emailAddresses) throws MessagingException {
			return addRecipients(Message.RecipientType.TO, emailAddresses);
		}

		public MailerMessage addCC(String... emailAddresses) throws MessagingException {
			return addRecipients(Message.RecipientType.CC, emailAddresses);
		}

		public MailerMessage addBCC(String... emailAddresses) throws MessagingException {
			return addRecipients(Message.RecipientType.BCC, emailAddresses);
		}

		public MailerMessage subject(String subject) throws MessagingException {
			message.setSubject(subject);
			return this;
		}

		public MailerMessage text(String messageText) throws MessagingException {
			message.setText(messageText);
			return this;
		}

		/**
		 * If the display name cannot be encoded, the exception is swallowed: the sender stays
		 * unset and the caller sees no error.
		 */
		public MailerMessage from(String fromEmail, String fromName) throws MessagingException {
			try {
				message.setFrom(new InternetAddress(fromEmail, fromName));
			} catch (UnsupportedEncodingException e) {
				// Do nothing
			}
			return this;
		}

		public void send() throws MessagingException {
			// Transport.send connects using the message's own session, sends to every recipient,
			// then closes the connection.
			Transport.send(message);
		}

		private MailerMessage addRecipients(Message.RecipientType type, String[] addresses) throws MessagingException {
			if (addresses.length > 1) {
				message.addRecipients(type,
						Functions.foreach(Lists.newArrayList(addresses), IMailFunctions.toAddress, true).toArray(
								new Address[0]));
			} else {
				message.addRecipients(type, InternetAddress.parse(addresses[0]));
			}
			return this;
		}
	}

}

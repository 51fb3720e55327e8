/*
 * Mails HTML text to one user over SMTP. The constructor reads the email module's settings once
 * through a short-lived EntityManager, so later changes to them need a new sender. setSubject and
 * setBody must be called before sendEmail, which builds a JavaMail session from those settings and
 * sends through Transport.send.
 */
package rs.zendenix.icmynet.view.framework.server.system;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManager;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.login.User;

/**
 * Sends a mail to a user over SMTP, with the e-mail settings stored as properties of module
 * "email": SMTP_HOST, SMTP_PORT (25), SMTP_FROM, SMTP_USER and SMTP_PASSWORD (both optional),
 * SERVER_NAME (defaults to this host's name).
 */
public class EmailSender {

	private static final String MODULE = "email";

	private final Properties settings = new Properties();

	private String subject;

	private String body;

	public EmailSender() {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			SystemPropertiesManager properties = new SystemPropertiesManagerImpl();
			properties.setEm(em);
			for (String key : new String[] { "SMTP_HOST", "SMTP_PORT", "SMTP_FROM", "SMTP_USER", "SMTP_PASSWORD", "SERVER_NAME" }) {
				String value = properties.getTextProperty(MODULE, key);
				// Absent settings stay unset, so the defaults passed to getProperty in sendEmail
				// apply.
				if (value != null) {
					settings.setProperty(key, value);
				}
			}
		} finally {
			em.close();
		}
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getElrerioServerName() {
		// Fallback order: SERVER_NAME first, then the local host name, then "localhost" when the
		// host name cannot be resolved.
		String name = settings.getProperty("SERVER_NAME");
		if (name == null) {
			try {
				name = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				name = "localhost";
			}
		}
		return name;
	}

	public void sendEmail(User user) throws MessagingException {
		String host = settings.getProperty("SMTP_HOST");
		if (host == null) {
			throw new MessagingException("No SMTP server is set (property SMTP_HOST of module email)");
		}
		Properties smtp = new Properties();
		smtp.setProperty("mail.smtp.host", host);
		smtp.setProperty("mail.smtp.port", settings.getProperty("SMTP_PORT", "25"));
		final String username = settings.getProperty("SMTP_USER");
		final String password = settings.getProperty("SMTP_PASSWORD", "");
		Session session;
		// Authentication is switched on only when SMTP_USER is set; a missing SMTP_PASSWORD then
		// means an empty password.
		if (username != null) {
			smtp.setProperty("mail.smtp.auth", "true");
			session = Session.getInstance(smtp, new javax.mail.Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(username, password);
				}
			});
		} else {
			session = Session.getInstance(smtp);
		}
		MimeMessage message = new MimeMessage(session);
		// Without SMTP_FROM, the sender is elrerio@ followed by the server name; for example,
		// elrerio@mailhost when the local host resolves to mailhost.
		message.setFrom(new InternetAddress(settings.getProperty("SMTP_FROM", "elrerio@" + getElrerioServerName())));
		// InternetAddress.parse accepts a comma-separated list, so an email field that holds
		// several addresses sends the mail to each of them.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(user.getEmail()));
		message.setSubject(subject, "UTF-8");
		// The body is sent as UTF-8 with an HTML subtype, so any markup in it is rendered rather
		// than shown as text.
		message.setText(body, "UTF-8", "html");
		Transport.send(message);
	}
}

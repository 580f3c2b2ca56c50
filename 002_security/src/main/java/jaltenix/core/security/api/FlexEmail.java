package jaltenix.core.security.api;

import jaltenix.ff.common.core.logging.FlexLogger;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text email over SMTP. The server is configured by the standard JavaMail system
 * properties (mail.smtp.host, mail.smtp.port, mail.from, ...).
 */
final class FlexEmail {
	private static final String CLZ_NAM = FlexEmail.class.getName();
	private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

	private FlexEmail() {
	}

	/**
	 * @return null when sent, else the error text
	 */
	static String send(String pTo, String pSubject, String pBody) {
		try {
			// A new session is made from the system properties on each send, so changed mail
			// properties apply to the next email.
			MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
			// With no argument the sender comes from the session's mail.from property.
			message.setFrom();
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(pTo));
			message.setSubject(pSubject);
			message.setText(pBody);
			Transport.send(message);
			return null;
		} catch (MessagingException | RuntimeException e) {
			LOG.logWarning("send", "Failed sending email to {0}", pTo, e);
			// Falls back to the class name when there is no message, so a failure never returns
			// null.
			return e.getMessage() == null ? e.getClass().getName() : e.getMessage();
		}
	}
}

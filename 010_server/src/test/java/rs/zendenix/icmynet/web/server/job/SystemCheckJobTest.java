/*
 * Starts an SMTP server on a free local port, replaces all administrators with three (one without
 * an e-mail address) plus one ordinary user, and points the email system properties at that
 * server. The test then starts the scheduled jobs, fires systemCheck at once and expects exactly
 * two mails, one per administrator with an address. tearDown stops both the mail server and the
 * scheduler after each test.
 */
package rs.zendenix.icmynet.web.server.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quartz.JobKey;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.UserType;
import rs.zendenix.icmynet.view.framework.server.scheduling.FrameworkScheduler;

/**
 * The daily system check, fired through the scheduler, mails its findings to every administrator.
 */
public class SystemCheckJobTest {

	private GreenMail smtp;

	@Before
	public void setUp() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed so GreenMail can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();

		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		// Removing existing administrators makes the recipient count known.
		em.createQuery("DELETE FROM User u WHERE u.userType = :type").setParameter("type", UserType.ADMIN).executeUpdate();
		persistUser(em, "admin-1", "admin1@example.org", UserType.ADMIN);
		persistUser(em, "admin-2", "admin2@example.org", UserType.ADMIN);
		// This administrator has no address, so only two mails are expected.
		persistUser(em, "admin-3", null, UserType.ADMIN);
		// Ordinary users are not deleted, so nanoTime keeps the name unique between runs.
		persistUser(em, "user-" + System.nanoTime(), "user@example.org", UserType.USER);
		SystemPropertiesManager properties = new SystemPropertiesManagerImpl();
		properties.setEm(em);
		properties.setSystemProperty("email", "SMTP_HOST", "127.0.0.1");
		properties.setSystemProperty("email", "SMTP_PORT", port);
		// Committed so the job, fired later, sees the users and properties.
		em.getTransaction().commit();
		em.close();
	}

	private static void persistUser(EntityManager em, String name, String email, UserType type) {
		User user = new User();
		user.setUsername(name);
		user.setEmail(email);
		user.setUserType(type);
		em.persist(user);
	}

	@After
	public void tearDown() throws Exception {
		smtp.stop();
		// Stops the scheduler that startJobs brought up.
		FrameworkScheduler.get().shutdown();
	}

	@Test
	public void firedCheckMailsTheLicenceErrorToEachAdministrator() throws Exception {
		// The jobs must be registered before triggerJob can find the systemCheck key.
		new ElreRioJobListener().startJobs();
		FrameworkScheduler.get().scheduler().triggerJob(new JobKey("systemCheck", "elrerio"));

		// Waits up to 20 seconds for two mails.
		assertTrue(smtp.waitForIncomingEmail(20000, 2));
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(2, mails.length);
		for (MimeMessage mail : mails) {
			assertTrue(mail.getAllRecipients()[0].toString().startsWith("admin"));
			assertEquals("[CRITICAL] 1 ElreRio system messages", mail.getSubject());
			String body = GreenMailUtil.getBody(mail);
			assertTrue(body, body.contains("(621) Missing license key"));
		}
	}
}

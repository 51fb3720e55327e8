/*
 * Builds a real command service over the database, signs a user in and sends commands through it.
 * The tests check that each module with a level above none yields a session, that a session's
 * level gates commands, and that per-user properties come back. A class setup persists two users
 * who share one password, their module levels and three property rows. It commits those rows, and
 * only then creates and initializes the shared service that every test uses. The tests themselves
 * write no rows, so they can run in any order.
 */
package rs.zendenix.icmynet.web.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;

import org.junit.BeforeClass;
import org.junit.Test;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.login.LoginManagerImpl;
import rs.zendenix.icmynet.model.common.SystemProperty;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.ModulePermission;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.command.LoginCommand;
import rs.zendenix.icmynet.view.framework.client.command.LoginResponse;
import rs.zendenix.icmynet.view.framework.client.command.SystemPropertiesPerUserCommand;
import rs.zendenix.icmynet.view.framework.client.command.SystemPropertiesPerUserResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * Sign-in and dispatch through the command service as the web application registers it.
 */
public class WebSecureServiceTest {

	/** a write command, served by the handler below that the service's scan registers */
	public static class WriteCommand extends Command<Response> {
		private static final long serialVersionUID = 1L;

		public WriteCommand() {
		}

		/**
		 * Marks the command as a write, logged at warning level; the service weighs the given
		 * session against the WRITE level that the handler declares.
		 */
		public WriteCommand(SecureSession session) {
			super(session);
			setActionType(ActionType.WRITE);
			setLogLevel(LogLevel.WARN);
		}
	}

	/**
	 * Answers every WriteCommand with a successful anonymous Response and makes no checks of its
	 * own, so any refusal seen in the tests comes from the service.
	 */
	public static class WriteHandler implements CommandHandler<WriteCommand, Response> {
		@Override
		public Class<WriteCommand> getCommandClass() {
			return WriteCommand.class;
		}

		@Override
		@SecureMethod(SecurityLevel.WRITE)
		public Response handle(WriteCommand command) {
			Response response = new Response() {
				private static final long serialVersionUID = 1L;
			};
			response.setSuccess(true);
			return response;
		}
	}

	/**
	 * A random suffix gives each run usernames that no earlier row can share, which matters
	 * because sign-in checks only the first user found by name.
	 */
	private static final String USER = "user-" + UUID.randomUUID();
	/** a second user with the same password */
	private static final String OTHER = "user-" + UUID.randomUUID();

	/**
	 * Built once in createUser and shared by all tests.
	 */
	private static WebSecureService service;

	@BeforeClass
	public static void createUser() {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		User user = new User();
		user.setUsername(USER);
		// Each hash call draws its own salt, so the two users get different stored strings for the
		// same password.
		user.setPassword(LoginManagerImpl.hash("secret"));
		em.persist(user);
		User other = new User();
		other.setUsername(OTHER);
		other.setPassword(LoginManagerImpl.hash("secret"));
		em.persist(other);
		em.persist(new ModulePermission(OTHER, "misc", SecurityLevel.READ));
		em.persist(new ModulePermission(USER, "misc", SecurityLevel.READ));
		em.persist(new ModulePermission(USER, "dashboard", SecurityLevel.WRITE));
		// A module at NONE yields no session, which is why sign-in expects two sessions and not
		// three.
		em.persist(new ModulePermission(USER, "netflow", SecurityLevel.NONE));
		em.persist(new SystemProperty("misc", USER, "TIMEWINDOW", "2"));
		em.persist(new SystemProperty("misc", USER, "DATE_FORMAT", "dd.MM.yyyy"));
		// A row with no user acts as a fallback, so the property test shows that USER's own value
		// 2 wins over 5.
		em.persist(new SystemProperty("misc", null, "TIMEWINDOW", "5"));
		// Committing before the service exists makes these rows visible to whatever entity
		// managers the service opens.
		em.getTransaction().commit();
		em.close();
		service = new WebSecureService();
		service.initialize();
	}

	/**
	 * Always signs in as USER; execute returns a plain Response, hence the cast.
	 */
	private static LoginResponse login(String password) throws InsufficientPriviledgesException {
		return (LoginResponse) service.execute(new LoginCommand(USER, password));
	}

	@Test
	public void signInGivesOneSessionPerModuleWithRights() throws Exception {
		LoginResponse response = login("secret");
		assertTrue(response.isSuccess());
		assertEquals(2, response.getSessions().size());
		assertEquals("misc", response.getSessions().get("misc").getModule());
		assertTrue(response.getSessions().containsKey("dashboard"));

		// Differs only in case, so it must fail: bcrypt comparison is case-sensitive, and a failed
		// sign-in returns an empty session map rather than null.
		LoginResponse wrong = login("Secret");
		assertFalse(wrong.isSuccess());
		assertTrue(wrong.getSessions().isEmpty());
	}

	@Test
	public void equalPasswordsAreStoredUnalikeAndBothSignIn() throws Exception {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		List<String> stored = em.createQuery("SELECT u.password FROM User u WHERE u.username IN (:a, :b)", String.class)
				.setParameter("a", USER).setParameter("b", OTHER).getResultList();
		em.close();
		assertEquals(2, stored.size());
		// Equal passwords must not give equal stored values, and this holds because each hash
		// carries its own salt.
		assertNotEquals(stored.get(0), stored.get(1));
		assertTrue(login("secret").isSuccess());
		assertTrue(service.execute(new LoginCommand(OTHER, "secret")).isSuccess());
	}

	@Test
	public void commandsWithoutValidSessionOrLevelAreRefused() throws Exception {
		LoginResponse response = login("secret");
		// The dashboard session carries WRITE, which meets the level the handler requires.
		assertTrue(service.execute(new WriteCommand(response.getSessions().get("dashboard"))).isSuccess());
		// Covers three refusals: no session at all, a session whose id the service never issued,
		// and a real session whose module level READ is below WRITE.
		for (SecureSession session : new SecureSession[] { null, new SecureSession("forged", "dashboard", null), response.getSessions().get("misc") }) {
			try {
				service.execute(new WriteCommand(session));
				fail("refused expected");
			} catch (InsufficientPriviledgesException expected) {
			}
		}
		try {
			// A null session is refused here too, so the property command is gated like the write
			// command.
			service.execute(new SystemPropertiesPerUserCommand("misc", null, false));
			fail("refused expected");
		} catch (InsufficientPriviledgesException expected) {
		}
	}

	@Test
	public void userPropertiesComeBackForTheSignedInUser() throws Exception {
		// Asks for three keys over USER's misc session; LANGUAGE has no row, either for USER or as
		// a fallback, so its value comes back null instead of failing the request.
		SystemPropertiesPerUserCommand command = new SystemPropertiesPerUserCommand("misc", login("secret").getSessions().get("misc"), false);
		command.getRequestProperties().add("TIMEWINDOW");
		command.getRequestProperties().add("DATE_FORMAT");
		command.getRequestProperties().add("LANGUAGE");
		SystemPropertiesPerUserResponse response = (SystemPropertiesPerUserResponse) service.execute(command);
		assertEquals("2", response.getPropertyValues().get("TIMEWINDOW"));
		assertEquals("dd.MM.yyyy", response.getPropertyValues().get("DATE_FORMAT"));
		assertNull(response.getPropertyValues().get("LANGUAGE"));
	}
}

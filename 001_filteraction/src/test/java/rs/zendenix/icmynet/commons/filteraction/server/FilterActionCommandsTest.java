/*
 * Runs the filter-action get, get-set, save, remove and swap commands through a real
 * WebSecureService against the database. signIn stores a user with write permission on one module,
 * logs in and keeps that module's session, which every test hands to its commands; cleanUp deletes
 * what the run wrote. Each test saves actions built by newAction under the run's prefix and reads
 * the results back through further commands. Names must stay distinct across tests because the
 * save command refuses a name that already exists.
 */
package rs.zendenix.icmynet.commons.filteraction.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionResponse;
import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionSetCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionSetResponse;
import rs.zendenix.icmynet.commons.filteraction.client.commands.RemoveFilterActionCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.RemoveFilterActionResponse;
import rs.zendenix.icmynet.commons.filteraction.client.commands.SaveFilterActionCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.SaveFilterActionResponse;
import rs.zendenix.icmynet.commons.filteraction.client.commands.SwapFilterActionCommand;
import rs.zendenix.icmynet.commons.filteraction.client.commands.SwapFilterActionResponse;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.login.LoginManagerImpl;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.CompositeCriterion.Operator;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.ModulePermission;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.command.LoginCommand;
import rs.zendenix.icmynet.view.framework.client.command.LoginResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;
import rs.zendenix.icmynet.web.server.WebSecureService;

/**
 * The five filter-action commands sent through the command service as the program joins it.
 * Names are unique per run; what the run stores is removed afterwards.
 */
public class FilterActionCommandsTest {

	/**
	 * Base-36 text of System.nanoTime, so the prefix, service name and user name differ from run
	 * to run and leftovers of an earlier run cannot clash with names this run saves.
	 */
	private static final String RUN = Long.toString(System.nanoTime(), 36);
	private static final String PREFIX = "t" + RUN + "-";
	private static final String SERVICE = "TEST-" + RUN;
	private static final String USER = "fa" + RUN;

	private static WebSecureService service;
	private static SecureSession session;

	/**
	 * Writes the user and its permission in one committed transaction before the service starts,
	 * so the login below finds them; the stored password is LoginManagerImpl.hash of the same
	 * plain text the LoginCommand sends.
	 */
	@BeforeClass
	public static void signIn() throws Exception {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		User user = new User();
		user.setUsername(USER);
		user.setPassword(LoginManagerImpl.hash("secret"));
		em.persist(user);
		em.persist(new ModulePermission(USER, "medianet", SecurityLevel.WRITE));
		em.getTransaction().commit();
		em.close();
		service = new WebSecureService();
		service.initialize();
		// The login response maps module names to sessions; the test keeps the session of the
		// module it was given permission on.
		session = ((LoginResponse) service.execute(new LoginCommand(USER, "secret"))).getSessions().get("medianet");
	}

	@AfterClass
	public static void cleanUp() {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		// The LIKE pattern matches every action this run named, including those added to the
		// shared MEDIA set, which itself stays; only the run's own set is deleted.
		em.createQuery("DELETE FROM FilterAction a WHERE a.name LIKE :prefix").setParameter("prefix", PREFIX + "%").executeUpdate();
		em.createQuery("DELETE FROM FilterActionSet s WHERE s.serviceName = :name").setParameter("name", SERVICE).executeUpdate();
		em.createQuery("DELETE FROM ModulePermission p WHERE p.username = :name").setParameter("name", USER).executeUpdate();
		em.createQuery("DELETE FROM User u WHERE u.username = :name").setParameter("name", USER).executeUpdate();
		em.getTransaction().commit();
		em.close();
	}

	/**
	 * Casts the service's plain Response to the type the command declares; a mismatch shows up as
	 * a ClassCastException where the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	private static <R extends Response> R execute(Command<R> command) throws Exception {
		return (R) service.execute(command);
	}

	/**
	 * Loads a service's set through the get-set command and fails the test unless the command
	 * succeeded.
	 */
	private static FilterActionSet set(String serviceName) throws Exception {
		GetFilterActionSetResponse response = execute(new GetFilterActionSetCommand(session, serviceName));
		assertTrue(response.isSuccess());
		return response.getFilterActionSet();
	}

	/**
	 * Every action gets the same REJECT action and single-criterion AND rule on destination port
	 * 53; only name, ordering and owning set differ, and the name carries the run prefix so
	 * cleanUp finds it.
	 */
	private static FilterAction newAction(FilterActionSet set, String name, int ordering) {
		FilterAction action = new FilterAction("test", "REJECT", new CompositeCriterion(Operator.AND, new SimpleCriterion("DST_PORT", "NUMBER_EQUALS", "53")));
		action.setName(PREFIX + name);
		action.setOrdering(ordering);
		action.setOwner(set);
		return action;
	}

	private static SaveFilterActionResponse save(FilterActionSet set, FilterAction action) throws Exception {
		return execute(new SaveFilterActionCommand(session, set, action));
	}

	private static List<String> names(FilterActionSet set) {
		List<String> names = new ArrayList<String>();
		for (FilterAction action : set.getActions()) {
			names.add(action.getName());
		}
		return names;
	}

	/**
	 * The late action is saved first with ordering max + 2, then the early one with max + 1 (with
	 * max 5 they get 7 and 6), so early-then-late at the end of the list shows the set sorts by
	 * ordering, not save order. Only the last two names are compared because MEDIA may already
	 * hold actions.
	 */
	@Test
	public void getsTheSetOfAServiceInOrder() throws Exception {
		// a service with no stored set gets a new one that accepts
		assertEquals("ACCEPT", set(SERVICE + "-none").getDefaultAction());
		FilterActionSet media = set("MEDIA");
		int max = media.getMaxOrderingNumber();
		assertTrue(save(media, newAction(media, "late", max + 2)).isSuccess());
		assertTrue(save(media, newAction(media, "early", max + 1)).isSuccess());

		FilterActionSet loaded = set("MEDIA");
		assertEquals("MEDIA", loaded.getServiceName());
		assertEquals(media.getDefaultAction(), loaded.getDefaultAction());
		List<String> names = names(loaded);
		assertEquals(Arrays.asList(PREFIX + "early", PREFIX + "late"), names.subList(names.size() - 2, names.size()));
		// plain objects for GWT-RPC
		assertEquals(ArrayList.class, loaded.getActions().getClass());
	}

	/**
	 * Comparing the criteria checks that the rule survives the round trip, not only the name.
	 */
	@Test
	public void getsOneActionById() throws Exception {
		FilterActionSet set = set(SERVICE);
		FilterAction sent = newAction(set, "byid", 1);
		FilterAction saved = save(set, sent).getFilterAction();

		GetFilterActionResponse response = execute(new GetFilterActionCommand(session, saved.getId()));
		assertTrue(response.isSuccess());
		assertEquals(PREFIX + "byid", response.getFilterAction().getName());
		assertEquals(sent.getCriterion(), response.getFilterAction().getCriterion());
	}

	/**
	 * The first save has no id and is an insertion; saving the edited clone is an update. The
	 * third save reuses the name with another ordering and must fail, leaving one action of that
	 * name. The default row changes this run's set default to REJECT, which the first test never
	 * sees because it asks for a different service.
	 */
	@Test
	public void savesInsertsUpdatesAndRefusesADuplicateName() throws Exception {
		FilterActionSet set = set(SERVICE);
		SaveFilterActionResponse inserted = save(set, newAction(set, "save", 10));
		assertTrue(inserted.isSuccess());
		assertTrue(inserted.isInsertion());
		assertNotEquals(0, inserted.getFilterAction().getId());

		// The clone keeps the id the insert assigned, which is what makes the next save an update
		// rather than a second insertion.
		FilterAction edited = inserted.getFilterAction().clone();
		edited.setDescription("changed");
		SaveFilterActionResponse updated = save(set, edited);
		assertTrue(updated.isSuccess());
		assertFalse(updated.isInsertion());
		assertEquals("changed", ((GetFilterActionResponse) execute(new GetFilterActionCommand(session, edited.getId()))).getFilterAction().getDescription());

		SaveFilterActionResponse duplicate = save(set, newAction(set, "save", 11));
		assertFalse(duplicate.isSuccess());
		assertEquals("Filter action with given name already exists.", duplicate.getError());
		assertEquals(1, names(set(SERVICE)).stream().filter(name -> name.equals(PREFIX + "save")).count());

		// the default row only sets the set's default action
		FilterAction defaultRow = new FilterAction("Default", "REJECT", null);
		defaultRow.setIsDefaultAction(true);
		assertTrue(save(set, defaultRow).isSuccess());
		assertEquals("REJECT", set(SERVICE).getDefaultAction());
	}

	@Test
	public void removesAnAction() throws Exception {
		// The response must echo the removed action's id, and asking for that id afterwards must
		// give no action.
		FilterActionSet set = set(SERVICE);
		FilterAction saved = save(set, newAction(set, "remove", 20)).getFilterAction();

		RemoveFilterActionResponse response = execute(new RemoveFilterActionCommand(session, saved));
		assertTrue(response.isSuccess());
		assertEquals(saved.getId(), response.getFilterAction().getId());
		assertNull(((GetFilterActionResponse) execute(new GetFilterActionCommand(session, saved.getId()))).getFilterAction());
	}

	/**
	 * Orderings 30 and 31 put first before second; after the swap second must come first, and the
	 * set in the response must list the same names as a freshly loaded one.
	 */
	@Test
	public void swapsTwoActionsAndAnswersTheWholeSet() throws Exception {
		FilterActionSet set = set(SERVICE);
		FilterAction first = save(set, newAction(set, "first", 30)).getFilterAction();
		FilterAction second = save(set, newAction(set, "second", 31)).getFilterAction();

		SwapFilterActionResponse response = execute(new SwapFilterActionCommand(session, first, second));
		assertTrue(response.isSuccess());
		List<String> names = names(response.getFilterActionSet());
		assertEquals(names(set(SERVICE)), names);
		assertTrue(names.indexOf(PREFIX + "second") < names.indexOf(PREFIX + "first"));
	}
}

/*
 * Checks the medianet settings in the browser: applications, filter actions, alarms and
 * properties, each created, edited, reordered or removed, and read back after a fresh sign-in.
 * Tests seed rows directly through JPA with `tx`, check stored values with `query`, and use names
 * suffixed with `RUN` to keep them apart from rows of other runs, because no table is emptied. The
 * writer user is created on first use and shared by the tests. Before each test, `patientWaits`
 * makes the shared wait retry through stale elements and intercepted clicks, and the `click`,
 * `shown` and `row` helpers rely on that.
 */
package rs.zendenix.icmynet.web.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementClickInterceptedException;
import org.openqa.selenium.Keys;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.Select;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.model.media.MediaApplication;

/**
 * The media settings (the "medianet" panel of the Settings view) in the browser: applications,
 * filter actions, alarms and the collector's properties, each read back after a reload.
 */
public class MediaSettingsTest extends BrowserTestBase {

	/**
	 * 46656 is 36 cubed, so the suffix has at most three base-36 digits.
	 */
	private static final String RUN = Long.toString(System.nanoTime() % 46656, 36);

	private static String writer;

	/** Waits look again when the tables redraw a row or an editor sliding in or out takes a click. */
	@Before
	public void patientWaits() {
		wait.ignoring(StaleElementReferenceException.class).ignoring(ElementClickInterceptedException.class);
	}

	private static String writer() {
		// Created on first use and then reused by every later test of the class.
		return writer != null ? writer : (writer = createUser("misc", "READ", "medianet", "WRITE"));
	}

	@Test
	public void applicationsAreAddedEditedReorderedAndRemoved() throws Exception {
		// The seed matches port + "1", e.g. "12341" for port "1234", so its criterion differs from
		// the new application's.
		String seed = "seed-" + RUN, app = "app-" + RUN, port = Integer.toString(1000 + (int) (System.nanoTime() % 5000));
		MediaApplication stored = new MediaApplication();
		stored.setName(seed);
		stored.setDescription("stored");
		// One past the highest stored ordering puts the seed last, so the new application lands
		// right after it.
		stored.setOrdering(((Number) query("SELECT COALESCE(MAX(a.ordering), 0) FROM MediaApplication a").get(0)).intValue() + 1);
		stored.setCriterion(new CompositeCriterion(CompositeCriterion.Operator.AND, new SimpleCriterion("DST_PORT", "NUMBER_EQUALS", port + "1")));
		tx(em -> em.persist(stored));
		openSettings(writer(), "Applications");
		row(seed);

		click("//button[.='New']");
		editing();
		type(box("Description"), "voice of " + RUN);
		condition("Destination port", "=", port);
		click("//button[.='Save']");
		// Saving without a name is refused with this message and leaves the editor open.
		shown("//span[.='A value is required']");
		type(box("Name"), app);
		leave("Save");
		assertTrue(row(app).getText().contains("DST_PORT = \"" + port + "\""));
		// A new application is placed directly after the last one, the seed.
		assertEquals(pos(seed) + 1, pos(app));

		rowButton(app, "Edit");
		editing();
		assertEquals(app, box("Name").getAttribute("value"));
		type(box("Description"), "edited " + RUN);
		leave("Save");
		wait.until(d -> row(app).getText().contains("edited " + RUN));
		new Actions(driver).doubleClick(row(app)).perform();
		editing();
		shown("//*[.='Editing application \"" + app + "\"']");
		assertEquals("edited " + RUN, box("Description").getAttribute("value"));
		leave("Close");

		rowButton(app, "Move up");
		wait.until(d -> pos(app) == pos(seed) - 1);
		// The reload shows that the new order was stored, not only redrawn.
		openSettings(writer(), "Applications");
		assertEquals(pos(seed) - 1, pos(app));
		screenshot("media-settings-applications");
		rowButton(app, "Edit");
		editing();
		assertEquals("Destination port", new Select(shown("//select[option='Destination port']")).getFirstSelectedOption().getText());
		assertEquals(port, shown("//select[option='Destination port']/following-sibling::input[1]").getAttribute("value"));
		leave("Close");
		rowButton(app, "Move down");
		wait.until(d -> pos(app) == pos(seed) + 1);

		rowButton(seed, "Remove");
		// Removal goes through a confirmation dialog, answered Yes.
		click("//button[.='Yes']");
		wait.until(d -> pos(seed) < 0);
		openSettings(writer(), "Applications");
		row(app);
		assertTrue(pos(seed) < 0);
		rowButton(app, "Remove");
		click("//button[.='Yes']");
		wait.until(d -> pos(app) < 0);
	}

	@Test
	public void propertiesAreCheckedSavedAndRestored() throws Exception {
		openSettings(writer(), "Properties");
		String[] labels = { "UDP socket port", "Measurement interval", "Refresh interval", "Cleanup interval", "Days to keep", "Size of the database" };
		// The port is one from 3000 to 7999; the other values differ from what the collector is
		// set to here, so the reload below proves they were saved.
		String[] ours = { Integer.toString(3000 + (int) (System.nanoTime() % 5000)), "120", "5", "60", "90", "16.5" };
		// Waiting for a loaded port value keeps the typing below from being overwritten when the
		// form fills in.
		wait.until(d -> !property(labels[0]).getAttribute("value").isEmpty());
		for (int i = 0; i < labels.length; i++) {
			type(property(labels[i]), ours[i]);
		}
		click("//button[.='Save']");
		waitForText(By.id("messages"), "Media properties updated");

		type(property(labels[0]), "70000");
		click("//button[.='Save']");
		waitForText(By.id("messages"), "UDP socket port: Enter a whole number from 1 to 65535");
		click("//button[.='Cancel']");
		// Cancel, once confirmed, brings back the values last saved, so the port returns to
		// ours[0].
		click("//button[.='Yes']");
		wait.until(d -> property(labels[0]).getAttribute("value").equals(ours[0]));

		openSettings(writer(), "Properties");
		for (int i = 0; i < labels.length; i++) {
			String label = labels[i], value = ours[i];
			wait.until(d -> property(label).getAttribute("value").equals(value));
		}
		screenshot("media-settings-properties");
	}

	@Test
	public void alarmsAreStoredInTheServersUnitsEditedAndRemoved() throws Exception {
		String seed = "sa-" + RUN, alarm = "al-" + RUN;
		MediaAlarm stored = new MediaAlarm();
		stored.setName(seed);
		stored.setMessage("stored");
		stored.setLevel(3);
		stored.setCriterion(new CompositeCriterion(CompositeCriterion.Operator.AND, new SimpleCriterion("JITTER", "NUMBER_GREATER_THAN", "40000")));
		tx(em -> em.persist(stored));
		openSettings(writer(), "Alarms");
		// jitter is stored in microseconds and shown in ms
		assertTrue(row(seed).getText().contains("3 - ERROR JITTER > \"40\""));

		click("//button[.='New']");
		editing();
		type(box("Name"), alarm);
		type(box("Message"), "loss or jitter " + RUN);
		// The level is chosen by its label; the table shows it as "4 - WARNING".
		new Select(box("Level")).selectByVisibleText("WARNING(4)");
		condition("Loss rate (percent)", ">", "2.5");
		click("//button[.='+ condition']");
		condition("Jitter (ms)", ">=", "30");
		leave("Save");
		assertTrue(row(alarm).getText().contains("4 - WARNING PKTS_LOST_RATE > \"2.5\" AND JITTER >= \"30\""));
		// loss rates in hundredths of a percent, jitter in microseconds
		assertEquals("PKTS_LOST_RATE > \"250\" AND JITTER >= \"30000\"", storedAlarm(alarm).getCriterion().toString());

		rowButton(alarm, "Edit");
		editing();
		assertEquals("2.5", shown("//select[option='Loss rate (percent)']/following-sibling::input[1]").getAttribute("value"));
		type(box("Message"), "edited " + RUN);
		leave("Save");
		wait.until(d -> row(alarm).getText().contains("edited " + RUN));
		// Saving the edited alarm converts the shown units back again, so the stored criterion is
		// unchanged.
		assertEquals("PKTS_LOST_RATE > \"250\" AND JITTER >= \"30000\"", storedAlarm(alarm).getCriterion().toString());
		openSettings(writer(), "Alarms");
		assertTrue(row(alarm).getText().contains("edited " + RUN + " 4 - WARNING PKTS_LOST_RATE > \"2.5\" AND JITTER >= \"30\""));
		screenshot("media-settings-alarms");

		for (String name : new String[] { alarm, seed }) {
			rowButton(name, "Remove");
			click("//button[.='Yes']");
			wait.until(d -> pos(name) < 0);
		}
		// Removal deletes the rows in the database, not only in the table.
		assertTrue(query("SELECT a FROM MediaAlarm a WHERE a.name = ?1 OR a.name = ?2", alarm, seed).isEmpty());
	}

	@Test
	public void filterActionsOfTheMediaServiceAreAddedEditedReorderedAndRemoved() throws Exception {
		String seed = "fs-" + RUN, action = "fa-" + RUN;
		tx(em -> {
			List<?> sets = em.createQuery("SELECT s FROM FilterActionSet s WHERE s.serviceName = 'MEDIA'").getResultList();
			// The MEDIA set is reused when one exists; otherwise a new one is made with the
			// default action ACCEPT.
			FilterActionSet set = sets.isEmpty() ? new FilterActionSet("MEDIA", "ACCEPT") : (FilterActionSet) sets.get(0);
			FilterAction stored = new FilterAction("stored", "REJECT", new CompositeCriterion(CompositeCriterion.Operator.AND, new SimpleCriterion("DST_PORT", "NUMBER_EQUALS", "7")));
			stored.setName(seed);
			// One past the highest ordering puts the seed last, just above the "Default action"
			// row.
			stored.setOrdering(set.getActions().stream().mapToInt(FilterAction::getOrdering).max().orElse(0) + 1);
			stored.setOwner(set);
			set.getActions().add(stored);
			// An id of 0 marks the set as new, and it is persisted itself; otherwise the new
			// action is persisted.
			em.persist(set.getId() == 0 ? set : stored);
		});
		openSettings(writer(), "Filter actions");
		assertTrue(row(seed).getText().contains("stored Destination port = \"7\" Reject"));
		assertEquals(pos(seed) + 1, pos("Default action"));

		click("//button[.='New']");
		editing();
		type(box("Name"), action);
		condition("Destination port", "between", "5000");
		// "between" takes a second input for the upper bound.
		type(shown("//select[option='Destination port']/following-sibling::input[2]"), "5100");
		click("//button[.='Save']");
		waitForText(By.id("messages"), "A value is required");
		type(box("Description"), "media ports " + RUN);
		leave("Save");
		assertTrue(row(action).getText().contains("media ports " + RUN + " Destination port between \"5000\" \"5100\" Accept"));
		assertEquals(pos(seed) + 1, pos(action));

		rowButton(action, "Edit");
		editing();
		assertEquals(action, box("Name").getAttribute("value"));
		type(box("Description"), "edited " + RUN);
		leave("Save");
		wait.until(d -> row(action).getText().contains("edited " + RUN));
		rowButton(action, "Move up");
		wait.until(d -> pos(action) == pos(seed) - 1);
		openSettings(writer(), "Filter actions");
		assertTrue(row(action).getText().contains("edited " + RUN));
		assertEquals(pos(seed) - 1, pos(action));
		screenshot("media-settings-filter-actions");
		rowButton(action, "Move down");
		wait.until(d -> pos(action) == pos(seed) + 1);

		for (String name : new String[] { action, seed }) {
			rowButton(name, "Remove");
			click("//button[.='Yes']");
			wait.until(d -> pos(name) < 0);
		}
		openSettings(writer(), "Filter actions");
		row("Default action");
		assertTrue(pos(action) < 0 && pos(seed) < 0);
	}

	@Test
	public void aReadOnlyUserSeesTheSettingsButCannotChangeThem() throws Exception {
		String app = "ro-" + RUN;
		MediaApplication stored = new MediaApplication();
		stored.setName(app);
		stored.setDescription("read only");
		stored.setCriterion(new CompositeCriterion(CompositeCriterion.Operator.AND, new SimpleCriterion("NBAR", "STRING_EQUALS", app)));
		tx(em -> em.persist(stored));
		openSettings(createUser("misc", "READ", "medianet", "READ"), "Applications");
		new Actions(driver).doubleClick(row(app)).perform();
		waitForText(By.id("messages"), "CRITICAL: Insufficient privileges");
		// A read-only user gets no New or Edit buttons, and a double click is refused with the
		// privileges message.
		assertTrue(none("//button[.='New'] | //button[@title='Edit']"));
		click("//*[text()='Filter actions']");
		row("Default action");
		assertTrue(none("//button[.='New'] | //button[@title='Remove'] | //button[@title='Move up']"));
		click("//*[text()='Alarms']");
		assertTrue(none("//button[.='New'] | //button[@title='Edit']"));
		click("//*[text()='Properties']");
		wait.until(d -> !property("UDP socket port").getAttribute("value").isEmpty());
		assertFalse(property("UDP socket port").isEnabled());
		assertTrue(none("//button[.='Save'] | //button[.='Cancel']"));
		screenshot("media-settings-read-only");
		// Removes the seeded application, since it is not deleted through the page.
		tx(em -> em.createQuery("DELETE FROM MediaApplication a WHERE a.name = ?1").setParameter(1, app).executeUpdate());
	}

	private static boolean none(String xpath) {
		// Also true when nothing matches at all.
		return driver.findElements(By.xpath(xpath)).stream().noneMatch(WebElement::isDisplayed);
	}

	private static MediaAlarm storedAlarm(String name) {
		// get(0) throws when no alarm has that name.
		return (MediaAlarm) query("SELECT a FROM MediaAlarm a WHERE a.name = ?1", name).get(0);
	}

	/** Waits until the editor has slid in: it then gives the name box the focus. */
	private static void editing() {
		wait.until(d -> box("Name").equals(d.switchTo().activeElement()));
	}

	/** Saves or closes the editor and waits until it has slid away (the rows move with it). */
	private static void leave(String button) {
		click("//button[.='" + button + "']");
		// The editor is gone once no Close button is displayed; rows read before that would be
		// shifted.
		wait.until(d -> none("//button[.='Close']"));
	}

	private static WebElement property(String label) {
		// The input in the row whose label cell starts with the given text.
		return shown("//tr[td[starts-with(., '" + label + "')]]//input");
	}

	/** Signs in afresh (a reload), opens Settings and the tab of the media settings. */
	private static void openSettings(String user, String tab) {
		signIn(user, null);
		// The settings tab is found by id and clicked at once, while the media tab is clicked
		// through the waiting click.
		find(By.id("tab-settings")).click();
		click("//*[text()='" + tab + "']");
	}

	/** The first shown element that the path finds (hidden tabs and editors hold the same buttons). */
	private static WebElement shown(String xpath) {
		// Null while no match is displayed, so the wait keeps polling.
		return wait.until(d -> d.findElements(By.xpath(xpath)).stream().filter(WebElement::isDisplayed).findFirst().orElse(null));
	}

	private static void click(String xpath) {
		wait.until(d -> {
			// A stale element or an intercepted click throws here, which the wait ignores from
			// patientWaits, so it tries again.
			shown(xpath).click();
			return true;
		});
	}

	/** Types over the text as a user does (clear() would leave the box and have it checked empty). */
	private static void type(WebElement box, String text) {
		// Ctrl+A selects the whole old text, so the typed text replaces it.
		box.sendKeys(Keys.chord(Keys.CONTROL, "a"), text);
	}

	/** The input after the shown label ("Name", "Description", "Message"). */
	private static WebElement box(String label) {
		return shown("//div[.='" + label + "']/following-sibling::*[1]");
	}

	/** Sets the last shown condition of the filter builder. */
	private static void condition(String field, String op, String value) {
		// The last displayed select offering the field is the newest condition, the one added by
		// "+ condition".
		List<WebElement> fields = driver.findElements(By.xpath("//select[option='" + field + "']")).stream().filter(WebElement::isDisplayed)
				.collect(Collectors.toList());
		WebElement chosen = fields.get(fields.size() - 1);
		new Select(chosen).selectByVisibleText(field);
		new Select(chosen.findElement(By.xpath("following-sibling::select[1]"))).selectByVisibleText(op);
		type(chosen.findElement(By.xpath("following-sibling::input[1]")), value);
	}

	private static WebElement row(String name) {
		return shown("//tr[td[.='" + name + "']]");
	}

	private static void rowButton(String name, String title) {
		click("//tr[td[.='" + name + "']]//button[@title='" + title + "']");
	}

	/** The place of the row among the shown rows, -1 if it is not shown. */
	private static int pos(String name) {
		// Counts every displayed row that has cells, so the index compares rows of the same shown
		// table.
		List<WebElement> rows = driver.findElements(By.xpath("//tr[td]")).stream().filter(WebElement::isDisplayed).collect(Collectors.toList());
		for (int i = 0; i < rows.size(); i++) {
			if (!rows.get(i).findElements(By.xpath("td[.='" + name + "']")).isEmpty()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Commits the work in its own transaction, so the browser sees it at once.
	 */
	private static void tx(Consumer<EntityManager> work) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		work.accept(em);
		em.getTransaction().commit();
		em.close();
	}

	/**
	 * Parameters are bound by position as ?1, ?2 and so on; the results are read before the entity
	 * manager closes.
	 */
	private static List<?> query(String jpql, Object... params) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		javax.persistence.Query query = em.createQuery(jpql);
		for (int i = 0; i < params.length; i++) {
			query.setParameter(i + 1, params[i]);
		}
		List<?> result = query.getResultList();
		em.close();
		return result;
	}
}

/*
 * Fills the database once with media conversations, their per-exporter samples, alarm events and
 * one stored alarm, and then drives the medianet module in the browser, checking the text of its
 * tables, charts and views against that data. `fill` runs once before any test: it truncates the
 * media, flow, event and alarm tables and then builds every row in one transaction. The static
 * conversations and `T` stay shared, so tests can build expected ids and times from them. The
 * private helpers wrap Selenium lookups in waits that retry when the pivot tables redraw, and read
 * rows back as whitespace-collapsed text.
 */
package rs.zendenix.icmynet.web.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.Select;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.CompositeCriterion.Operator;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.flow.FlowField;
import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaEvent;
import rs.zendenix.icmynet.model.media.MediaFlowType;
import rs.zendenix.icmynet.model.media.MediaSample;

/**
 * MediaModule in the browser, on media data stored as the collector stores it. In the last hour
 * exporters R1 and R2 see conversation A (10.0.0.1:40000 to 10.0.0.2:5060), R1 sees its reverse B
 * and conversation C on the same input interface as A; 22 more conversations (port 6000 on) pass R1,
 * the first 11 on that interface too, and each opened an alarm "drops" there; conversation D lies
 * three hours back. E (10.0.0.7:40006 to 10.0.0.8:5004) passes R3 and R4 and its reverse F passes R1 and R2, their
 * records without interfaces or TTL as 005's NetFlowSender sends them. Alarm "jitter" opened two
 * events on A at R1 (one still open) and one on C, alarm "loss" one on A at R2, "old" one on D.
 */
public class MediaModuleTest extends BrowserTestBase {

	/**
	 * Milliseconds per second: the helpers take times in seconds after T and multiply by S.
	 */
	private static final long S = 1000;
	/**
	 * Current time cut to the whole minute, minus 50 minutes; at 12:34:56 that gives 11:44:00, so
	 * offsets up to 600 s stay within the last hour, while D at -10800 s lies three hours back.
	 */
	private static final long T = System.currentTimeMillis() / 60000 * 60000 - 50 * 60 * S;
	private static final IPAddress R1 = IPAddressFactory.createAddress("192.0.2.1");
	private static final IPAddress R2 = IPAddressFactory.createAddress("192.0.2.2");
	private static final IPAddress R3 = IPAddressFactory.createAddress("192.0.2.3");
	private static final IPAddress R4 = IPAddressFactory.createAddress("192.0.2.4");

	/** conversation (by source port) and exporter of the samples stored so far */
	private static final Set<String> SEEN = new HashSet<String>();

	/**
	 * Kept from fill so that tests can match the generated ids in the view titles and rows.
	 */
	private static MediaConversation a, b, c, d, e;

	@BeforeClass
	public static void fill() {
		// One entity manager and one transaction store all rows, so the data is committed only
		// once it is complete.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		// Emptying the tables first makes the row counts in the tests exact, e.g. 28 conversations
		// in Raw and 24 active alarm groups.
		em.createNativeQuery("TRUNCATE flow.media_sample, flow.media_event, flow.media_alarm_stats, flow.media_conversation, flow.flow, "
				+ "event_alarm_action.event, flow.media_alarm").executeUpdate();
		// Arguments after the ports are DSCP, start and end in seconds after T, max bytes and max
		// loss; from 3000 bytes the conversation gets a bit rate of 50 B/s and a jitter of 9000.
		a = conversation(em, "10.0.0.1", 40000, "10.0.0.2", 5060, 46, 60, 600, 3000L, 5L);
		// The two samples of A at R1 carry bytes 1000 and 2000 and jitter 9000 and 2000, which the
		// conversation view shows as min, average and max (1000 B, 1.46 kB, 1.95 kB; 2 ms, 5.5 ms,
		// 9 ms).
		sample(em, a, R1, 60, 64, 1, 2, 9000, 1000, 2);
		sample(em, a, R1, 120, 64, 1, 2, 2000, 2000, 5);
		sample(em, a, R2, 60, 63, 3, 4, 9000, 3000, 1);
		b = conversation(em, "10.0.0.2", 5060, "10.0.0.1", 40000, null, 90, 500, 2000L, null);
		sample(em, b, R1, 90, null, 2, 1, 100, 2000, 0);
		c = conversation(em, "10.0.0.3", 40002, "10.0.0.4", 5004, 34, 100, 400, 1000L, 1L);
		sample(em, c, R1, 70, 60, 1, 5, 8000, 1000, 1);
		// The 22 fillers take source ports 6000 to 6021 and bytes 10 to 31, so the first filler
		// has the fewest bytes of all; only i below 11 use input interface 1, the rest use 9.
		for (int i = 0; i < 22; i++) {
			MediaConversation filler = conversation(em, "10.0.1." + i, 6000 + i, "10.0.0.9", 5004, 0, 60, 900, 10L + i, null);
			sample(em, filler, R1, 70, 60, i < 11 ? 1 : 9, 7, 100, 10 + i, 0);
			// Each filler gets an open "drops" event at R1, starting 200 + i seconds after T.
			event(em, filler, "drops", 4, R1, 200 + i, null);
		}
		// E and F pass null TTL and interfaces, so their flows carry no TTL or SNMP interface
		// fields.
		e = conversation(em, "10.0.0.7", 40006, "10.0.0.8", 5004, null, 60, 180, 500L, null);
		sample(em, e, R3, 60, null, null, null, 700, 500, 0);
		sample(em, e, R4, 60, null, null, null, 800, 400, 0);
		MediaConversation f = conversation(em, "10.0.0.8", 5004, "10.0.0.7", 40006, null, 60, 180, 400L, null);
		sample(em, f, R1, 60, null, null, null, 900, 300, 0);
		sample(em, f, R2, 60, null, null, null, 900, 200, 0);
		// D has no samples; its 9000 bytes and loss 9 make it the top of each Overview content
		// while the time window covers it.
		d = conversation(em, "10.0.0.5", 40004, "10.0.0.6", 5004, 0, -10800, -10000, 9000L, 9L);
		// A null end leaves the event open: of the five events below, only the second jitter on A
		// and the jitter on C are active.
		event(em, a, "jitter", 3, R1, 120, 180L);
		event(em, a, "jitter", 3, R1, 300, null);
		event(em, a, "loss", 2, R2, 130, 200L);
		event(em, c, "jitter", 3, R1, 100, null);
		event(em, d, "old", 1, R1, -10700, -10600L);
		// The threshold 5000 is in microseconds, as the settings store jitter, so it is drawn as 5
		// ms on the delay chart.
		MediaAlarm jitter = new MediaAlarm();
		jitter.setName("jitter");
		jitter.setLevel(3);
		jitter.setMessage("Jitter or loss");
		jitter.setCriterion(new CompositeCriterion(Operator.OR, new SimpleCriterion("JITTER", "NUMBER_GREATER_THAN", "5000"),
				new SimpleCriterion("PKTS_LOST", "NUMBER_GREATER_THAN", "3")));
		em.persist(jitter);
		em.getTransaction().commit();
		em.close();
	}

	@Test
	public void alarmsArePagedSortedFilteredGroupedOpenTheirConversationOrExporterAndRefresh() throws Exception {
		signIn(createUser("misc", "READ", "medianet", "READ"), "medianet");
		// active events, grouped by alarm and conversation: jitter on A and on C, 22 drops
		waitShown("24 rows");
		// All adds the closed events: loss on A and old on D join the 24 active groups, making 26.
		button("All");
		waitShown("26 rows");
		// The second page holds only the row past the first 25.
		button(">");
		waitRows(1);
		// The first click sorts ascending (drops first), the second descending (old first).
		header("Alarm");
		waitRow(0, "drops");
		header("Alarm");
		waitRow(0, "old");
		// The second filter box narrows the list to the two jitter groups, on A and on C.
		filter(1, "jitter");
		waitRows(2);
		click("//img[@title='Expand events']");
		wait.until(d -> rows("pivot-subrow").size() == 2);
		screenshot("media-alarms");
		// With grouping off, each jitter event is its own row: two on A and one on C.
		button("Group");
		waitRows(3);
		dbl("//td[text()='jitter on 10.0.0.3']");
		waitShown("10.0.0.3:40002 >> 10.0.0.4:5004 (UDP) - ID:" + c.getId());
		tab("Alarms");
		waitRows(3);
		dbl("//td[text()='192.0.2.1']");
		waitShown("Exporter: 192.0.2.1, in: 1, out: ");

		tab("Alarms");
		// The 15 s refresh picks up the event added next without a reload, which raises the rows
		// from 3 to 4.
		new Select(shown("//select[option='15 sec']")).selectByVisibleText("15 sec");
		persist(em -> event(em, c, "jitter", 3, R1, 400, null));
		waitRows(4);
		button("Pause");
		persist(em -> event(em, c, "jitter", 3, R1, 500, null));
		// Sleeping beyond one refresh period shows that a paused table ignores the fifth event.
		Thread.sleep(17000);
		assertEquals(4, rows().size());
	}

	@Test
	public void overviewShowsTheTopConversationsOfEachContentWithNames() throws Exception {
		signIn(createUser("misc", "READ", "medianet", "READ"), "medianet");
		tab("Overview");
		// Percentages are relative to the top row: A's 3000 bytes are 2.93 kB and 33.3% of D's
		// 9000.
		waitRow(0, "10.0.0.5 40004 10.0.0.6 5004 17 - 0 " + d.getId() + " 8.79 kB 100.0%");
		waitRow(1, "10.0.0.1 40000 10.0.0.2 5060 17 - 46 " + a.getId() + " 2.93 kB 33.3%");
		tab("Rate");
		button("Bit rate");
		// A's max bit rate of 3000 / 60 = 50 B/s is shown as 400 bps, a third of D's.
		waitRow(1, "400 bps 33.3%");
		tab("Loss");
		button("Packets lost");
		// Loss 5 against D's 9 gives 55.6%; only A, C and D were stored with a loss, hence three
		// rows.
		waitRow(1, a.getId() + " 5 55.6%");
		assertEquals(3, rows().size());
		tab("Delay");
		waitRow(1, "9 ms 33.3%");
		button("Names");
		// Names turns port 5060 into sip and DSCP 46 into EF.
		waitRow(1, "10.0.0.1 40000 10.0.0.2 sip UDP - EF");
		screenshot("media-overview");
		dbl("//td[text()='" + a.getId() + "']");
		waitShown("10.0.0.1:40000 >> 10.0.0.2:sip (UDP) - ID:" + a.getId());
	}

	@Test
	public void rawConversationsArePagedSortedFilteredWithTheirExporters() throws Exception {
		signIn(createUser("misc", "READ", "medianet", "READ"), "medianet");
		tab("Raw");
		// All 28 conversations, D included, fall in the default time window; the second page shows
		// 8 of them.
		waitShown("28 rows");
		button(">");
		waitRows(8);
		header("Bytes");
		// Ascending by bytes, the filler with 10 bytes comes first, descending D with 9000.
		waitRow(0, "10.0.1.0 6000");
		header("Bytes");
		waitRow(0, "10.0.0.5 40004");
		filter(5, "sip");
		waitRows(1);
		click("//img[@title='Expand to show exporters']");
		wait.until(d -> rows("pivot-subrow").size() == 2);
		button("Names");
		// "(2)" is A's exporter count, built from the two distinct exporters of its samples.
		waitRow(0, "10.0.0.1 40000 10.0.0.2 sip UDP - EF " + a.getId() + " (2) 2.93 kB");
		assertTrue(rows("pivot-subrow").get(0).startsWith("192.0.2.1 1 2 2.93 kB"));
		assertTrue(rows("pivot-subrow").get(1).startsWith("192.0.2.2 3 4 2.93 kB"));
		screenshot("media-raw");
		filter(2, "10.0.0.300");
		waitForText(By.id("messages"), "Invalid IP address format 10.0.0.300");
		button("Clear filters");
		waitShown("28 rows");
	}

	@Test
	public void conversationShowsItsPathChartTableAndAlarmsBothWaysAndClipsTheTime() throws Exception {
		signIn(createUser("misc", "READ", "medianet", "READ"), "medianet");
		dbl("//td[text()='jitter on 10.0.0.1']");
		waitShown("10.0.0.1:40000 >> 10.0.0.2:sip (UDP) - ID:" + a.getId());
		// The path chart labels its nodes with SVG text elements, hence local-name() in the XPath.
		for (String node : new String[] { "10.0.0.1", "192.0.2.1", "192.0.2.2", "10.0.0.2" }) {
			shown("//*[local-name()='text' and text()='" + node + "']");
		}
		waitShown("2 times");
		waitShown("1 time");
		waitRow(1, "1 192.0.2.2 2 2.93 kB 2.93 kB 2.93 kB 2.93 kB");
		assertEquals("2 192.0.2.1 1 1000 B 1.46 kB 1.95 kB 2.93 kB", rows().get(0));
		assertEquals(2, shownCount("path[stroke-width='2']"));
		tab("Delay");
		// R1's jitters of 2000 and 9000 give 2 ms min, 5.5 ms average, 9 ms max.
		waitRow(0, "2 192.0.2.1 1 2 ms 5.5 ms 9 ms");
		// the threshold of alarm jitter (level 3), 5 ms
		assertEquals(1, shownCount("path[stroke='#e67e22' i]"));
		screenshot("media-conversation");
		// a clip from 130 s to 170 s holds only the second sample at R1 and none at R2
		String range = find(By.className("framework-time-range")).getText();
		// The drag offsets select the 130 s to 170 s clip of the chart.
		new Actions(driver).moveToElement(shown("//*[local-name()='svg' and @height > 200]"), -319, 0).clickAndHold().moveByOffset(64, 0).release().perform();
		// Only R1's sample starting at 120 s overlaps the clip, so its min, average and max all
		// become 2 ms and R2 shows dashes.
		waitRow(0, "2 192.0.2.1 1 2 ms 2 ms 2 ms");
		assertEquals("1 192.0.2.2 2 - - -", rows().get(1));
		button("Apply");
		wait.until(d -> !find(By.className("framework-time-range")).getText().equals(range));
		button("Bidirectional");
		waitShown("Max jitter <<");
		// Bidirectional adds B, whose single sample has a jitter of 100.
		waitRow(0, "100 us 100 us 100 us");
		screenshot("media-conversation-bidirectional");
		button("Swap");
		waitShown("10.0.0.2:sip >> 10.0.0.1:40000 (UDP) - ID:" + b.getId());
	}

	@Test
	public void routerShowsTheFlowsThroughTheExporterAndOpensOne() throws Exception {
		signIn(createUser("misc", "READ", "medianet", "READ"), "medianet");
		dbl("//td[text()='jitter on 10.0.0.1']");
		waitShown("(UDP) - ID:" + a.getId());
		dbl("//td[text()='192.0.2.1']");
		// The interfaces shown are those of A's samples at R1, input 1 and output 2.
		waitShown("Exporter: 192.0.2.1, in: 1, out: 2");
		waitRows(11);
		assertTrue(rows().get(0).contains("10.0.0.1 40000 10.0.0.2 sip UDP - 46 " + a.getId() + " 1 2 1000 B 1.46 kB 1.95 kB 2.93 kB"));
		assertTrue(rows().get(1).contains("10.0.0.3 40002 10.0.0.4 5004 UDP - 34 " + c.getId() + " 1 5 1000 B"));
		// the chart: the first ten other flows (the main one is drawn wider)
		assertEquals(10, shownCount("path[stroke-width='2']"));
		screenshot("media-router");
		click("//div[text()='Show all 12 conversations']");
		// Showing all lists the 12 other conversations below A, 13 rows in all.
		waitRows(13);
		assertEquals(12, shownCount("path[stroke-width='2']"));
		dbl("//td[text()='10.0.0.3']");
		waitShown("10.0.0.3:40002 >> 10.0.0.4:5004 (UDP) - ID:" + c.getId());
	}

	@Test
	public void aConversationWithoutInterfacesOrTTLShowsItsPathAndExporters() throws Exception {
		signIn(createUser("misc", "READ", "medianet", "READ"), "medianet");
		tab("Overview");
		dbl("//td[text()='" + e.getId() + "']");
		waitShown("10.0.0.7:40006 >> 10.0.0.8:5004 (UDP) - ID:" + e.getId());
		shown("//*[local-name()='text' and text()='192.0.2.3']");
		shown("//*[local-name()='text' and text()='192.0.2.4']");
		waitRows(2);
		assertEquals(2, shownCount("path[stroke-width='2']"));
		// the reverse F adds its two exporters, R1 and R2, to the table
		button("Bidirectional");
		waitRows(4);
		screenshot("media-conversation-no-interfaces");
		dbl("//td[text()='192.0.2.3']");
		// Without interface fields the router view prints dashes for in and out.
		waitShown("Exporter: 192.0.2.3, in: -, out: -");
		waitRow(0, "10.0.0.7 40006 10.0.0.8 5004 UDP - - " + e.getId());
		screenshot("media-router-no-interfaces");
	}

	@Test
	public void aNewTimeSelectionReloadsTheVisibleTabAndTheOthersWhenShown() throws Exception {
		signIn(createUser("misc", "READ", "medianet", "READ"), "medianet");
		tab("Overview");
		waitRow(0, "10.0.0.5");
		tab("Raw");
		waitShown("28 rows");
		new Select(find(By.className("framework-time-window"))).selectByVisibleText("Last hour");
		// Last hour drops D, which lies three hours back, so 28 rows become 27 and A tops the
		// Overview.
		waitShown("27 rows");
		tab("Overview");
		waitRow(0, "10.0.0.1 40000");
		tab("Alarms");
		button("All");
		// In the alarms, the old event on D falls out of the window, leaving 25 groups.
		waitShown("25 rows");
	}

	private interface Fill {
		void fill(EntityManager em);
	}

	/**
	 * Opens a fresh entity manager and transaction, so tests can add events while the page is
	 * shown.
	 */
	private static void persist(Fill fill) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		fill.fill(em);
		em.getTransaction().commit();
		em.close();
	}

	/** The text of each shown row of the given class (main rows when none) of the table shown. */
	@SuppressWarnings("unchecked")
	private static List<String> rows(String... style) {
		// Rows that are not rendered have a null offsetParent and are left out; innerText has its
		// whitespace collapsed, so cells read as single-spaced text.
		return (List<String>) ((JavascriptExecutor) driver).executeScript("return Array.prototype.filter.call(document.querySelectorAll(arguments[0]),"
				+ " function(r) { return r.offsetParent != null; }).map(function(r) { return r.innerText.replace(/\\s+/g, ' ').trim(); });",
				style.length > 0 ? "tr." + style[0] : "tr.pivot-row, tr.pivot-row-odd");
	}

	private static void waitRow(int index, String text) {
		// Checking the size first keeps get from failing while the table is still short.
		wait.until(d -> rows().size() > index && rows().get(index).contains(text));
	}

	/**
	 * Counts only displayed elements, because hidden tabs can hold charts of their own.
	 */
	private static long shownCount(String css) {
		return driver.findElements(By.cssSelector(css)).stream().filter(WebElement::isDisplayed).count();
	}

	private static void waitRows(int count) {
		wait.until(d -> rows().size() == count);
	}

	private static void tab(String name) {
		click("//div[@class='gwt-TabLayoutPanelTabInner']/div[text()='" + name + "']");
	}

	private static void button(String text) {
		click("//*[(self::button or @role='button') and normalize-space(.)='" + text + "']");
	}

	private static void header(String label) {
		click("//tr[@class='pivot-header']/td[starts-with(text(),'" + label + "')]");
	}

	/** Types into the index-th filter box shown and presses Enter. */
	private static void filter(int index, String text) {
		// skip(index) counts only displayed boxes; a redraw during typing makes retry return
		// false, and the wait tries again.
		wait.until(d -> retry(() -> {
			WebElement box = d.findElements(By.className("pivot-filter-box")).stream().filter(WebElement::isDisplayed).skip(index).findFirst().get();
			box.clear();
			box.sendKeys(text + Keys.ENTER);
		}));
	}

	private static void dbl(String xpath) {
		wait.until(d -> retry(() -> new Actions(driver).doubleClick(shown(xpath)).perform()));
	}

	/** Clicks the element shown, again if the table was drawn anew meanwhile. */
	private static void click(String xpath) {
		// retry returns false on a stale element, so the wait polls again instead of failing.
		wait.until(d -> retry(() -> shown(xpath).click()));
	}

	/**
	 * Only a stale element is swallowed; any other exception propagates out of the wait.
	 */
	private static boolean retry(Runnable action) {
		try {
			action.run();
			return true;
		} catch (StaleElementReferenceException e) {
			return false;
		}
	}

	private static void waitShown(String text) {
		shown("//*[contains(text(),'" + text + "')]");
	}

	private static WebElement shown(String xpath) {
		// Returning null while nothing matching is displayed keeps the wait polling until its
		// timeout.
		return wait.until(d -> d.findElements(By.xpath(xpath)).stream().filter(WebElement::isDisplayed).findFirst().orElse(null));
	}

	private static MediaConversation conversation(EntityManager em, String src, int srcPort, String dst, int dstPort, Integer dscp, long start,
			long end, Long bytes, Long loss) {
		MediaConversation conversation = new MediaConversation();
		// Protocol 17 is UDP, which the views print as "(UDP)" and the event description as
		// "(17)".
		conversation.setActive(false);
		conversation.setSrcAddr(IPAddressFactory.createAddress(src));
		conversation.setSrcPort(srcPort);
		conversation.setDstAddr(IPAddressFactory.createAddress(dst));
		conversation.setDstPort(dstPort);
		conversation.setProtocol((short) 17);
		conversation.setDSCP(dscp == null ? null : dscp.shortValue());
		conversation.setStartTime(T + start * S);
		conversation.setEndTime(T + end * S);
		conversation.setMaxBytes(bytes);
		// bytes is unboxed here, so every caller passes a non-null byte count.
		conversation.setMaxBitRate(bytes / 60);
		conversation.setMaxPacketLoss(loss);
		// E.g. 3000 bytes give a max jitter of 9000, which the Delay tab shows as 9 ms.
		conversation.setMaxJitter(bytes * 3);
		conversation.setApplication("voice");
		conversation.setNBAR("rtp");
		em.persist(conversation);
		return conversation;
	}

	/** A sample of a minute from the start, as the exporter sent it. */
	private static void sample(EntityManager em, MediaConversation conversation, IPAddress exporter, long start, Integer ttl, Integer in, Integer out,
			long jitter, long bytes, long lost) {
		Flow flow = new Flow();
		flow.setSrcAddr(conversation.getSrcAddr());
		flow.setSrcPort(conversation.getSrcPort());
		flow.setDstAddr(conversation.getDstAddr());
		flow.setDstPort(conversation.getDstPort());
		flow.setProtocol(17);
		flow.setExpAddr(exporter);
		flow.setFlowStart(T + start * S);
		// Each sample spans exactly 60 s from its start, e.g. 120 s to 180 s.
		flow.setFlowEnd(T + (start + 60) * S);
		if (ttl != null) {
			flow.addField(field(MediaFlowType.IP_TTL, ttl, 1));
		}
		if (conversation.getDSCP() != null) {
			flow.addField(field(MediaFlowType.IP_DSCP, conversation.getDSCP(), 1));
		}
		// The output interface is written only together with the input one; when in is given, out
		// must be non-null too, since it is unboxed to long.
		if (in != null) {
			flow.addField(field(MediaFlowType.INPUT_SNMP, in, 4));
			flow.addField(field(MediaFlowType.OUTPUT_SNMP, out, 4));
		}
		flow.addField(field(MediaFlowType.RTP_JITTER_MAX, jitter, 4));
		flow.addField(field(MediaFlowType.CNTR_BYTES, bytes, 8));
		// Bytes over the minute give the rate, e.g. 3000 / 60 = 50.
		flow.addField(field(MediaFlowType.RATE_BYTES, bytes / 60, 4));
		flow.addField(field(MediaFlowType.TRANS_PKTS_LOST, lost, 4));
		em.persist(flow);
		// The key is source port plus exporter, so A's two samples at R1 count R1 once, and A ends
		// with an exporter count of 2.
		if (SEEN.add(conversation.getSrcPort() + " " + exporter)) {
			conversation.increaseExporterCount();
		}
		em.persist(new MediaSample(conversation, flow));
	}

	private static FlowField field(MediaFlowType type, long value, int length) {
		// Writes the value big-endian into length bytes, dropping higher bytes; 9000 in 4 bytes
		// becomes 00 00 23 28.
		byte[] bytes = new byte[length];
		for (int i = length - 1; i >= 0; i--, value >>= 8) {
			bytes[i] = (byte) value;
		}
		return new FlowField(type.type(), bytes);
	}

	private static Event event(EntityManager em, MediaConversation conversation, String alarm, int level, IPAddress exporter, long start, Long end) {
		Event event = new Event();
		event.setActivatorDescription(alarm);
		event.setLevel(level);
		event.setSourceIP(exporter);
		// The description follows the layout "nbar/application, src:port >> dst:port (17) -
		// ID:id".
		event.setSourceDescription(conversation.getNBAR() + "/" + conversation.getApplication() + ", " + conversation.getSrcAddr() + ":"
				+ conversation.getSrcPort() + " >> " + conversation.getDstAddr() + ":" + conversation.getDstPort() + " (17) - ID:" + conversation.getId());
		event.setStartMessage(alarm + " on " + conversation.getSrcAddr());
		event.setStartTime(new Date(T + start * S));
		event.setEndTime(end == null ? null : new Date(T + end * S));
		event.setModule("medianet");
		em.persist(event);
		em.persist(new MediaEvent(conversation, event));
		// Records the alarm level on the conversation as well; within fill's transaction the
		// conversation is managed, so that change is stored at commit.
		conversation.alarmTriggered(level);
		return event;
	}
}

package rs.zendenix.icmynet.web.browser;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import javax.persistence.EntityManager;

import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.server.dataloader.DNSWhoisRequestProxy;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.ExporterInterface;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.netflow.EndUser;
import rs.zendenix.icmynet.model.netflow.SubnetSet;
import rs.zendenix.icmynet.model.netflow.TrafficMinute;
import rs.zendenix.icmynet.model.netflow.TrafficMinute.Direction;

/**
 * DashboardModule opened by its token, on NetFlow minutes as the collector writes them (every 5
 * minutes from 14 to 2 hours ago: conversation c weighs 20 - c, over six exporter interfaces, six
 * server ports, three end users and five subnet sets) and alarm events (two critical and a warning
 * active, one critical ended).
 */
public class DashboardTest extends BrowserTestBase {

	/**
	 * The six dashlet titles, each expected to show no data before a time window with data is
	 * chosen.
	 */
	private static final String[] TITLES = { "Top interfaces", "All traffic", "Top subnet sets", "Top services", "Top conversations", "Top end users" };
	/**
	 * Legend items: clickable divs, marked by the pointer cursor, that hold a span.
	 */
	private static final String LEGEND = ".//div[contains(@style,'pointer')][span]";
	/**
	 * The series lines of an area chart: paths with stroke width 2 inside a styled group.
	 */
	private static final String SERIES = ".//*[name()='g'][@style]/*[name()='path'][contains(@style,'stroke-width: 2')]";
	/**
	 * The alarm cards, whose text joins count and severity, as in "2Critical".
	 */
	private static final String CARDS = ".//div[span][not(@aria-hidden='true')]";
	/**
	 * The svg titles of the donut slices, read through textContent.
	 */
	private static final String SLICES = ".//*[name()='path']/*[name()='title']";
	/** a loading dashlet's cover */
	private static final String GLASS = "//div[contains(@style, 'rgba(255, 255, 255, 0.6)')]";

	/**
	 * Exporter address and interface index; with the names given in fill these become edge-1::wan,
	 * edge-2::wan, edge-1::lan, edge-2::lan, edge-2::dmz and edge-2::voice.
	 */
	private static final String[][] INTERFACES = { { "192.0.2.1", "1" }, { "192.0.2.2", "1" }, { "192.0.2.1", "2" },
			{ "192.0.2.2", "2" }, { "192.0.2.2", "3" }, { "192.0.2.2", "4" } };
	/**
	 * Interface of conversation c. Summing 20 - c per interface gives wan 34 and 32, lan 30 and
	 * 28, voice 25 and dmz 16, so dmz is the one missing from the expected legend.
	 */
	private static final int[] INTERFACE_OF = { 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 5 };
	/**
	 * Server port of conversation c. Summed weights put https at 35, http 33, domain 31, ssh 29
	 * and smtp 27, leaving 3389, at 10, out of the expected legend.
	 */
	private static final int[] PORT_OF = { 443, 80, 53, 22, 25, 443, 80, 53, 22, 25, 3389 };

	@BeforeClass
	public static void fill() {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		// Earlier rows of these kinds are cleared, so the expected totals count only what is
		// written here.
		for (String entity : new String[] { "TrafficMinute", "EndUser", "ExporterInterface" }) {
			em.createQuery("DELETE FROM " + entity + " e").executeUpdate();
		}
		for (SubnetSet set : em.createQuery("SELECT s FROM SubnetSet s", SubnetSet.class).getResultList()) {
			em.remove(set);
		}
		em.createQuery("DELETE FROM Device d WHERE d.name LIKE 'edge-%'").executeUpdate();
		// no other alarm is active
		em.createQuery("UPDATE Event e SET e.endTime = :now WHERE e.endTime IS NULL").setParameter("now", new Date()).executeUpdate();
		Device[] edges = { device("192.0.2.1", "edge-1"), device("192.0.2.2", "edge-2") };
		em.persist(edges[0]);
		em.persist(edges[1]);
		// The devices need ids before the interfaces below refer to them.
		em.flush();
		String[] names = { "wan", "wan", "lan", "lan", "dmz", "voice" };
		for (int i = 0; i < INTERFACES.length; i++) {
			// An address ending in 1 belongs to edge-1, the other to edge-2.
			em.persist(new ExporterInterface(edges[INTERFACES[i][0].endsWith("1") ? 0 : 1].getId(), Integer.parseInt(INTERFACES[i][1]), names[i]));
		}
		// alice is the client of conversations 0 and 3, bob of 1, and carol of 2 and 4, so by
		// weight alice has 37, carol 34 and bob 19: the order expected in the bars.
		for (String[] user : new String[][] { { "10.0.0.10", "alice" }, { "10.0.0.11", "bob" }, { "10.0.0.12", "carol" } }) {
			em.persist(new EndUser(user[0], user[1]));
		}
		// office holds the clients of conversations 0 to 4 and lab those of 5 to 10; web holds the
		// servers of 0 and 5, dns those of 2 and 7, and mail those of 4 and 9.
		em.persist(new SubnetSet("office", Arrays.asList("10.0.0.0/24")));
		em.persist(new SubnetSet("lab", Arrays.asList("10.0.1.0/24")));
		em.persist(new SubnetSet("web", Arrays.asList("198.51.100.1/32", "198.51.100.6/32")));
		em.persist(new SubnetSet("dns", Arrays.asList("198.51.100.3/32", "198.51.100.8/32")));
		em.persist(new SubnetSet("mail", Arrays.asList("198.51.100.5/32", "198.51.100.10/32")));
		String[] clients = { "10.0.0.10", "10.0.0.11", "10.0.0.12", "10.0.0.10", "10.0.0.12" };
		// The current time is rounded down to five minutes (300000 ms) and 14 hours are taken off,
		// so the 144 five-minute slots end 2 hours 5 minutes ago, inside a 24-hour window.
		long start = System.currentTimeMillis() / 300000 * 300000 - 14 * 3600000L;
		for (int s = 0; s < 144; s++) {
			Date t = new Date(start + s * 300000L);
			// shape runs between 1 and 3, so conversation 0 weighs from 20 to 60; at s = 0 it is
			// 2, which gives w = 40 for c = 0 and w = 20 for c = 10.
			double shape = 2 + Math.sin(s / 12.0);
			for (int c = 0; c <= 10; c++) {
				String[] exporter = INTERFACES[INTERFACE_OF[c]];
				String client = c < 5 ? clients[c] : "10.0.1." + c;
				String server = "198.51.100." + (c + 1);
				// Port 53 travels as protocol 17 (UDP), the rest as 6 (TCP).
				int protocol = PORT_OF[c] == 53 ? 17 : 6;
				long w = Math.round((20 - c) * shape);
				// Each slot gets an OUT record from the client and an IN record from the server,
				// with the last three values doubled. Over all slots conversation 0's weights sum
				// to about 5,800; times 200000 and 100000 this is what the table shows as 1.1 GB
				// and 552.8 MB.
				em.persist(new TrafficMinute(t, exporter[0], Integer.parseInt(exporter[1]), Direction.OUT, client, 40000 + c, server, PORT_OF[c],
						protocol, 100000 * w, 100 * w, w));
				em.persist(new TrafficMinute(t, exporter[0], Integer.parseInt(exporter[1]), Direction.IN, server, PORT_OF[c], client, 40000 + c,
						protocol, 200000 * w, 200 * w, 2 * w));
			}
		}
		// Three active alarms at levels 2, 2 and 4, expected as two Critical and one Warning, and
		// one level 2 alarm that has ended and is expected not to count.
		for (int level : new int[] { 2, 2, 4 }) {
			event(em, level, null);
		}
		event(em, 2, new Date());
		em.getTransaction().commit();
		em.close();
		DNSWhoisRequestProxy.setResolver(address -> address.equals("198.51.100.1") ? "www.example" : null);
	}

	private static Device device(String address, String name) {
		Device device = new Device();
		device.setIpAddress(IPAddressFactory.createAddress(address));
		device.setName(name);
		return device;
	}

	private static void event(EntityManager em, int level, Date end) {
		Event event = new Event();
		event.setLevel(level);
		// Every alarm starts an hour ago.
		event.setStartTime(new Date(System.currentTimeMillis() - 3600000));
		event.setEndTime(end);
		em.persist(event);
	}

	/** The dashlet's grid cell, found by its title. */
	private static By dashlet(String title) {
		return By.xpath("//td[.//b[.='" + title + "']]");
	}

	/** The texts of the elements at the xpath within the one found first, joined (of an svg title, which is not shown: its content). */
	private static String texts(By within, String xpath) {
		StringBuilder text = new StringBuilder();
		for (WebElement e : driver.findElement(within).findElements(By.xpath(xpath))) {
			// Items are joined with ", ", as in "alice, carol, bob".
			text.append(text.length() == 0 ? "" : ", ").append(e.getTagName().equals("title") ? e.getAttribute("textContent") : e.getText());
		}
		return text.toString();
	}

	private static int count(String title, String xpath) {
		return driver.findElement(dashlet(title)).findElements(By.xpath(xpath)).size();
	}

	/** Clicks the element (d3 listens on the svg elements themselves); the module of the token shows, then back to the dashboard. */
	private static void clickSwitchesTo(By within, String xpath, String token, String name) {
		((JavascriptExecutor) driver).executeScript("arguments[0].dispatchEvent(new MouseEvent('click', { bubbles: true }))",
				find(within).findElement(By.xpath(xpath)));
		// The placeholder for a module that is not in the program shows that the switch happened,
		// and no message may appear with it.
		waitForText(By.tagName("body"), "The " + name + " module is not part of this program.");
		assertTrue(driver.getCurrentUrl().endsWith("#" + token));
		assertEquals("", driver.findElement(By.id("messages")).getText());
		// Back returns to the dashboard token; waiting for the covers to go keeps the next click
		// off a dashlet that is still loading.
		driver.navigate().back();
		find(dashlet("Top interfaces"));
		wait.until(d -> d.findElements(By.xpath(GLASS)).isEmpty());
	}

	@Test
	public void eachDashletDrawsItsDataForTheSelectedTimeAndReloadsOnANewSelection() throws Exception {
		String user = createUser("misc", "READ", "dashboard", "WRITE");
		// With TIMEWINDOW at "0" every dashlet is expected to show no data; choosing Last 24
		// hours, which covers all seeded slots, makes them load again.
		setUserProperty(user, "TIMEWINDOW", "0");
		signIn(user, "dashboard");
		for (String title : TITLES) {
			waitForText(dashlet(title), "No data to show");
		}
		new Select(find(By.className("framework-time-window"))).selectByVisibleText("Last 24 hours");
		waitForText(dashlet("Top end users"), "alice");
		// Ten service lines are five services in two directions; ten conversation rows are ten of
		// the eleven conversations.
		wait.until(d -> count("Top services", SERIES) == 10 && count("Top conversations", ".//tr") == 10);
		screenshot("dashboard");
		// area charts: a line per direction of each interface, content and service, with a legend item each
		assertEquals("edge-1::wan, edge-2::wan, edge-1::lan, edge-2::lan, edge-2::voice", texts(dashlet("Top interfaces"), LEGEND));
		// Five interfaces, two directions each.
		assertEquals(10, count("Top interfaces", SERIES));
		assertEquals("bit/s, packets/s, flows/s", texts(dashlet("All traffic"), LEGEND));
		// Three measures, two directions each.
		assertEquals(6, count("All traffic", SERIES));
		assertEquals("https [443], http [80], domain [53], ssh [22], smtp [25]", texts(dashlet("Top services"), LEGEND));
		// the donuts: the five sets, by the flows out of them and into them
		assertEquals("office, lab, web, dns, mail", texts(dashlet("Top subnet sets"), LEGEND));
		// Five sets in each of the two donuts.
		assertEquals(10, count("Top subnet sets", ".//*[name()='path'][*[name()='title']]"));
		assertEquals("101.8 K, 122.7 K", texts(dashlet("Top subnet sets"), ".//*[name()='text']"));
		// the table: the largest conversation first, download and upload, host names where found
		assertEquals("10.0.0.10:40000 \u2b0c www.example:https\n1.1 GB 552.8 MB", texts(dashlet("Top conversations"), "(.//tr)[1]"));
		// the bars: the end users by volume (the labels of the x axis: the volumes end in B)
		assertEquals("alice, carol, bob", texts(dashlet("Top end users"), ".//*[name()='text'][not(contains(., 'B'))]"));
		// Six bars for three users.
		assertEquals(6, count("Top end users", ".//*[name()='rect']"));
	}

	@Test
	public void endUsersAreShownOnlyToAUserWhoMaySeeThem() throws Exception {
		signIn(createUser("misc", "READ", "dashboard", "WRITE"), "dashboard");
		waitForText(dashlet("Top end users"), "alice");
		// the next user on the same page gets a dashboard of their own
		find(By.id("signout")).click();
		// sendKeys appends to the field, so whatever is left from the previous sign-in is cleared
		// first.
		find(By.id("username")).clear();
		find(By.id("username")).sendKeys(createUser("misc", "READ", "dashboard", "READ"));
		find(By.id("password")).sendKeys("secret");
		find(By.id("signin")).click();
		find(By.id("signout"));
		((JavascriptExecutor) driver).executeScript("location.hash = 'dashboard';");
		// With READ on dashboard, unlike the first user's WRITE, the end-user dashlet shows
		// Insufficient privileges while the other dashlets still load.
		waitForText(dashlet("Top end users"), "Insufficient privileges");
		waitForText(dashlet("Top interfaces"), "edge-1::wan");
		assertEquals(0, count("Top end users", ".//*[name()='rect']"));
	}

	@Test
	public void theAlarmsPanelShowsTheActiveAlarmsPerSeverityAndRefreshes() throws Exception {
		signIn(createUser("misc", "READ", "dashboard", "READ"), "dashboard");
		By panel = By.xpath("//div[div[.='Active alarms']]");
		// The panel fills in asynchronously, so the cards are polled until they match.
		wait.until(d -> texts(panel, CARDS).equals("2Critical, 1Warning"));
		assertEquals("Critical, Warning", texts(panel, SLICES));
		// The single svg text is the total of active alarms.
		assertEquals("3", texts(panel, ".//*[name()='text']"));
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		// An active level 0 alarm, committed while the page is open.
		event(em, 0, null);
		em.getTransaction().commit();
		em.close();
		// the panel asks again every minute
		new WebDriverWait(driver, Duration.ofSeconds(75)).until(d -> texts(panel, CARDS).equals("1Emergency, 2Critical, 1Warning"));
		assertEquals("Emergency, Critical, Warning", texts(panel, SLICES));
		assertEquals("4", texts(panel, ".//*[name()='text']"));
		screenshot("dashboard-alarms");
		// Clicking the Emergency slice is expected to switch to the alarm token.
		clickSwitchesTo(panel, ".//*[name()='path'][*[name()='title']='Emergency']", "alarm", "Alarm");
	}

	@Test
	public void legendItemsSlicesAndLabelsSwitchToTheModuleThatTheyName() throws Exception {
		signIn(createUser("misc", "READ", "dashboard", "WRITE"), "dashboard");
		waitForText(dashlet("Top end users"), "alice");
		// The loading covers must be gone before the first click.
		wait.until(d -> d.findElements(By.xpath(GLASS)).isEmpty());
		clickSwitchesTo(dashlet("Top interfaces"), LEGEND + "[.='edge-2::lan']", "netflow", "NetFlow");
		clickSwitchesTo(dashlet("Top subnet sets"), ".//*[name()='path'][*[name()='title']='lab']", "netflow", "NetFlow");
		clickSwitchesTo(dashlet("Top conversations"), ".//td[contains(., '198.51.100.2:http')]/div", "netflow", "NetFlow");
		clickSwitchesTo(dashlet("Top end users"), ".//*[name()='text'][.='carol']", "netflow", "NetFlow");
	}
}

/*
 * Fills the database once, logs in and runs each dashboard command through a real
 * WebSecureService, checking results worked out by hand from the seeded rows. fill first wipes
 * every traffic minute, end user, exporter interface and subnet set, so all sums come from these
 * rows alone, and it swaps the DNS resolver for a fixed map. Window A's command covers 300 minutes
 * from A, the others 60 minutes from B. timeframe sets both dates by reflection and execute turns
 * checked exceptions into unchecked ones.
 */
package rs.zendenix.icmynet.dashboard.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.junit.BeforeClass;
import org.junit.Test;

import rs.zendenix.icmynet.dashboard.client.widgets.alltraffic.commands.GetChartDataResponse;
import rs.zendenix.icmynet.dashboard.client.widgets.topconversations.commands.GetConversationsStatisticsCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topconversations.commands.GetConversationsStatisticsResponse;
import rs.zendenix.icmynet.dashboard.client.widgets.topendusers.commands.GetEndUserStatisticsCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topendusers.commands.GetEndUserStatisticsResponse;
import rs.zendenix.icmynet.dashboard.client.widgets.topinterfaces.commands.GetChartDataCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topservices.commands.GetServicesChartDataCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topservices.commands.GetServicesChartDataResponse;
import rs.zendenix.icmynet.dashboard.client.widgets.topsubnetsets.commands.GetSubnetSetStatisticsCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topsubnetsets.commands.GetSubnetSetStatisticsResponse;
import rs.zendenix.icmynet.dashboard.shared.widget.DataSeriesKind;
import rs.zendenix.icmynet.dashboard.shared.widget.alltraffic.AllTrafficData;
import rs.zendenix.icmynet.dashboard.shared.widget.topinterfaces.InterfaceData;
import rs.zendenix.icmynet.flow.server.dataloader.DNSWhoisRequestProxy;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.dashboard.client.widgets.alarms.commands.GetAlarmStatisticsCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.alarms.commands.GetAlarmStatisticsResponse;
import rs.zendenix.icmynet.manager.login.LoginManagerImpl;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.utility.SeverityLevel;
import rs.zendenix.icmynet.utility.shared.EventStatistics;
import rs.zendenix.icmynet.model.common.Pair;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.device.ExporterInterface;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.ModulePermission;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.netflow.EndUser;
import rs.zendenix.icmynet.model.netflow.SubnetSet;
import rs.zendenix.icmynet.model.netflow.TrafficMinute;
import rs.zendenix.icmynet.model.netflow.TrafficMinute.Direction;
import rs.zendenix.icmynet.model.netflow.VolumeStatistics;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;
import rs.zendenix.icmynet.view.framework.client.command.LoginCommand;
import rs.zendenix.icmynet.view.framework.client.command.LoginResponse;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;
import rs.zendenix.icmynet.web.server.WebSecureService;

/**
 * The dashboard's commands through the command service, over NetFlow tables filled as the
 * collector would. Window A: one conversation for 300 minutes with an outbound peak at minute 100
 * and an inbound one at minute 200. Window B: conversations c = 0..10 at minute c, each weighing
 * 20 - c (bytes up 1000 and down 2000 per unit, flows up 1 and down 2), spread over six exporter
 * interfaces, six server ports, three end users and six subnet sets.
 */
public class DashboardCommandsTest {

	/**
	 * B starts one day after A, so window A's 300 minutes end hours before window B and neither
	 * timeframe sees the other's rows.
	 */
	private static final Date A = Date.from(Instant.parse("2030-01-01T00:00:00Z"));
	private static final Date B = Date.from(Instant.parse("2030-01-02T00:00:00Z"));
	/**
	 * Both event cut-offs lie far before the traffic windows; persistEvent starts each event one
	 * hour before the cut-off it is given.
	 */
	private static final Date EVENTS_BEFORE = Date.from(Instant.parse("1990-01-01T00:00:00Z"));
	private static final Date EVENTS_BEFORE_LATE = Date.from(Instant.parse("1995-01-01T00:00:00Z"));
	/**
	 * A minute's bytes times 8 bits over 60 seconds: 600 bytes give 600 * 8 / 60 = 80 bit/s.
	 */
	private static final double BIT_RATE = 8 / 60.0; // one minute's bytes as bit/s

	/**
	 * Exporter address and interface number for indexes 0 to 5; fill names them wan, wan, lan,
	 * lan, dmz, voice and assigns them to edge-1 or edge-2 by address.
	 */
	private static final String[][] INTERFACES = { { "192.0.2.1", "1" }, { "192.0.2.2", "1" }, { "192.0.2.1", "2" },
			{ "192.0.2.2", "2" }, { "192.0.2.2", "3" }, { "192.0.2.2", "4" } };
	/**
	 * Interface index of conversation c. Weights per interface: 0 gets 20 + 14 = 34, 1 gets 19 +
	 * 13 = 32, 2 gets 30, 3 gets 28, 5 gets 15 + 10 = 25 and 4 only 16, so dmz misses the top
	 * five.
	 */
	private static final int[] INTERFACE_OF = { 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 5 };
	/**
	 * Server port of conversation c. Weights: 443 gets 20 + 15 = 35, 80 gets 33, 53 gets 31, 22
	 * gets 29, 25 gets 27 and 3389 only 10, so 3389 misses the top five; only port 53 is sent as
	 * protocol 17, the rest as 6.
	 */
	private static final int[] PORT_OF = { 443, 80, 53, 22, 25, 443, 80, 53, 22, 25, 3389 };

	private static WebSecureService service;
	private static SecureSession session;

	@BeforeClass
	public static void fill() {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			em.getTransaction().begin();
			// Bulk deletes of every row of these entities, not only earlier runs', so totals and
			// rankings count this class's rows alone.
			for (String entity : new String[] { "TrafficMinute", "EndUser", "ExporterInterface" }) {
				em.createQuery("DELETE FROM " + entity + " e").executeUpdate();
			}
			// Unlike the bulk deletes above, each subnet set is loaded and removed through the
			// entity manager.
			for (SubnetSet set : em.createQuery("SELECT s FROM SubnetSet s", SubnetSet.class).getResultList()) {
				em.remove(set);
			}
			// The user and its permission are replaced on each run under a fixed name, with READ
			// on the dashboard module only.
			em.createQuery("DELETE FROM User u WHERE u.username = 'dashboard-test'").executeUpdate();
			em.createQuery("DELETE FROM ModulePermission p WHERE p.username = 'dashboard-test'").executeUpdate();
			User user = new User();
			user.setUsername("dashboard-test");
			user.setPassword(LoginManagerImpl.hash("secret"));
			em.persist(user);
			em.persist(new ModulePermission("dashboard-test", "dashboard", SecurityLevel.READ));

			em.createQuery("DELETE FROM Device d WHERE d.name LIKE 'edge-%'").executeUpdate();
			Device edge1 = device("192.0.2.1", "edge-1");
			Device edge2 = device("192.0.2.2", "edge-2");
			em.persist(edge1);
			em.persist(edge2);
			// Writes the devices so their ids are set before the interfaces below refer to them by
			// id.
			em.flush();
			String[] names = { "wan", "wan", "lan", "lan", "dmz", "voice" };
			for (int i = 0; i < INTERFACES.length; i++) {
				Device exporter = INTERFACES[i][0].equals("192.0.2.1") ? edge1 : edge2;
				em.persist(new ExporterInterface(exporter.getId(), Integer.parseInt(INTERFACES[i][1]), names[i]));
			}
			em.persist(new EndUser("10.0.0.10", "alice"));
			em.persist(new EndUser("10.0.0.11", "bob"));
			em.persist(new EndUser("10.0.0.12", "carol"));
			em.persist(new SubnetSet("office", Arrays.asList("10.0.0.0/24", "10.0.0.0/25")));
			em.persist(new SubnetSet("lab", Arrays.asList("10.0.1.0/24")));
			em.persist(new SubnetSet("web", Arrays.asList("198.51.100.1/32", "198.51.100.6/32")));
			em.persist(new SubnetSet("dns", Arrays.asList("198.51.100.3/32", "198.51.100.8/32")));
			em.persist(new SubnetSet("mail", Arrays.asList("198.51.100.5/32", "198.51.100.10/32")));
			em.persist(new SubnetSet("rdp", Arrays.asList("198.51.100.11/32")));

			// Window A, all on edge-1's interface 1: each minute one outbound record of 600 bytes,
			// 60 packets and 6 flows (60000 bytes at minute 100) and one inbound record of 1200
			// bytes, 30 packets and 3 flows (120000 bytes at minute 200).
			for (int m = 0; m < 300; m++) {
				Date t = minute(A, m);
				em.persist(new TrafficMinute(t, "192.0.2.1", 1, Direction.OUT, "10.0.0.10", 50000, "198.51.100.7", 443, 6,
						m == 100 ? 60000 : 600, 60, 6));
				em.persist(new TrafficMinute(t, "192.0.2.1", 1, Direction.IN, "198.51.100.7", 443, "10.0.0.10", 50000, 6,
						m == 200 ? 120000 : 1200, 30, 3));
			}
			// Clients of conversations 0 to 4: the first address serves 0 and 3, the third 2 and
			// 4. Conversations 5 to 10 use clients in the block the lab set covers.
			String[] clients = { "10.0.0.10", "10.0.0.11", "10.0.0.12", "10.0.0.10", "10.0.0.12" };
			for (int c = 0; c <= 10; c++) {
				String exporter = INTERFACES[INTERFACE_OF[c]][0];
				int number = Integer.parseInt(INTERFACES[INTERFACE_OF[c]][1]);
				String client = c < 5 ? clients[c] : "10.0.1." + c;
				// Server of conversation c ends in c + 1, which is how the web, dns, mail and rdp
				// sets pick out conversations 0 and 5, 2 and 7, 4 and 9, and 10.
				String server = "198.51.100." + (c + 1);
				int protocol = PORT_OF[c] == 53 ? 17 : 6;
				// Weight w = 20 - c runs from 20 down to 10, so the totals checked below come out
				// distinct and their rankings have no ties. Outbound carries 1000 bytes, 10
				// packets and 1 flow per unit, inbound twice that.
				int w = 20 - c;
				em.persist(new TrafficMinute(minute(B, c), exporter, number, Direction.OUT, client, 40000 + c, server, PORT_OF[c], protocol,
						1000 * w, 10 * w, w));
				em.persist(new TrafficMinute(minute(B, c), exporter, number, Direction.IN, server, PORT_OF[c], client, 40000 + c, protocol,
						2000 * w, 20 * w, 2 * w));
			}
			// alarm events as the media collector writes them, long before every other test's
			em.createQuery("DELETE FROM Event e WHERE e.startTime < :t").setParameter("t", EVENTS_BEFORE_LATE).executeUpdate();
			// Each pair is level and still-active flag; an active event gets a null end time, the
			// ended one ends at EVENTS_BEFORE.
			int[][] events = { { 2, 1 }, { 2, 1 }, { 4, 1 }, { 2, 0 } }; // level, still active
			for (int[] e : events) {
				persistEvent(em, e[0], EVENTS_BEFORE, e[1] == 1 ? null : EVENTS_BEFORE);
			}
			// An active level-2 event that starts after EVENTS_BEFORE, so the alarm test must not
			// count it.
			persistEvent(em, 2, EVENTS_BEFORE_LATE, null);
			em.getTransaction().commit();
		} finally {
			em.close();
		}
		Map<String, String> dns = new HashMap<String, String>();
		dns.put("10.0.0.10", "alice.example");
		dns.put("198.51.100.1", "www.example");
		// Addresses missing from the map resolve to null, which the expected display names show as
		// the bare address.
		DNSWhoisRequestProxy.setResolver(dns::get);

		service = new WebSecureService();
		service.initialize();
		LoginResponse login = (LoginResponse) execute(new LoginCommand("dashboard-test", "secret"));
		// The login answer maps module names to sessions; every test uses the dashboard one.
		session = login.getSessions().get("dashboard");
	}

	private static Device device(String address, String name) {
		Device device = new Device();
		device.setIpAddress(IPAddressFactory.createAddress(address));
		device.setName(name);
		return device;
	}

	private static void persistEvent(EntityManager em, int level, Date before, Date end) {
		Event event = new Event();
		event.setLevel(level);
		// 3600000 ms is one hour, so each event is already running at the date it is given.
		event.setStartTime(new Date(before.getTime() - 3600000));
		event.setEndTime(end);
		em.persist(event);
	}

	/**
	 * Before EVENTS_BEFORE three events are still active: two of level 2, expected as CRITICAL,
	 * and one of level 4, expected as WARNING. The ended level-2 event and the one starting later
	 * are left out, so ERROR stays 0.
	 */
	@Test
	public void alarmStatisticsCountActiveEventsPerSeverityBeforeTheDate() {
		GetAlarmStatisticsCommand cmd = new GetAlarmStatisticsCommand(session);
		cmd.setBeforeDate(EVENTS_BEFORE);
		EventStatistics statistics = ((GetAlarmStatisticsResponse) execute(cmd)).getStatistics();
		assertEquals(2, statistics.getCount(SeverityLevel.CRITICAL));
		assertEquals(1, statistics.getCount(SeverityLevel.WARNING));
		assertEquals(0, statistics.getCount(SeverityLevel.ERROR));
	}

	/**
	 * 300 minutes over 150 points gives two minutes per point, dx 120000 ms. Point 0 is 600 bytes
	 * as 80 bit/s; point 50 covers minutes 100 and 101 and must equal the 60000-byte peak rather
	 * than their mean, 30300. Inbound points are negative: point 100 holds minute 200's peak,
	 * packets out at point 7 are 60 / 60 = 1 per second, and flows in at the last point are -3 /
	 * 60 = -0.05.
	 */
	@Test
	public void allTrafficGivesRatesOfAllTrafficResampledTo150Points() {
		rs.zendenix.icmynet.dashboard.client.widgets.alltraffic.commands.GetChartDataCommand cmd =
				timeframe(new rs.zendenix.icmynet.dashboard.client.widgets.alltraffic.commands.GetChartDataCommand(session), A, 300);
		GetChartDataResponse response = (GetChartDataResponse) execute(cmd);
		assertTrue(response.isSuccess());
		AllTrafficData data = response.getData();
		assertTrue(data.getAllTrafficPatternId() > 0);
		List<XYSample> bitsOut = series(data.getChartData().get(Content.BYTES), DataSeriesKind.PLUS);
		assertEquals(150, bitsOut.size());
		assertEquals(120000, bitsOut.get(0).getDx(), 0);
		assertEquals(80, bitsOut.get(0).getY(), 1e-9);
		assertEquals(60000 * BIT_RATE, bitsOut.get(50).getY(), 1e-9); // the bucket of minute 100 keeps its peak
		assertEquals(-120000 * BIT_RATE, series(data.getChartData().get(Content.BYTES), DataSeriesKind.MINUS).get(100).getY(), 1e-9);
		assertEquals(1.0, series(data.getChartData().get(Content.PACKETS), DataSeriesKind.PLUS).get(7).getY(), 1e-9);
		assertEquals(-0.05, series(data.getChartData().get(Content.FLOWS), DataSeriesKind.MINUS).get(149).getY(), 1e-9);
	}

	/**
	 * Conversations 0 and 6 both ran on interface 0, so its dataset has two points: out 1000 * 20
	 * = 20000 bytes, in 2000 * 20 = 40000 and 2000 * 14 = 28000, shown negative.
	 */
	@Test
	public void topInterfacesAreTheFiveBusiestWithNamesAndRates() {
		rs.zendenix.icmynet.dashboard.client.widgets.topinterfaces.commands.GetChartDataResponse response =
				(rs.zendenix.icmynet.dashboard.client.widgets.topinterfaces.commands.GetChartDataResponse) execute(
						timeframe(new GetChartDataCommand(session), B, 60));
		assertTrue(response.isSuccess());
		List<String> names = new ArrayList<String>();
		for (InterfaceData data : response.getData()) {
			names.add(data.getExporterName() + "::" + data.getInterfaceName() + "#" + data.getInterfaceNumber());
		}
		assertEquals(Arrays.asList("edge-1::wan#1", "edge-2::wan#1", "edge-1::lan#2", "edge-2::lan#2", "edge-2::voice#4"), names);
		XYDataset first = response.getData().get(0).getDataset();
		assertEquals(2, series(first, DataSeriesKind.PLUS).size()); // conversations 0 and 6
		assertEquals(20000 * BIT_RATE, series(first, DataSeriesKind.PLUS).get(0).getY(), 1e-9);
		assertEquals(-40000 * BIT_RATE, series(first, DataSeriesKind.MINUS).get(0).getY(), 1e-9);
		assertEquals(-28000 * BIT_RATE, series(first, DataSeriesKind.MINUS).get(1).getY(), 1e-9);
	}

	/**
	 * Services come by descending weight with the port's service name. https holds conversations 0
	 * and 5, its second point 1000 * 15 = 15000 bytes out; port 80's first inbound point is 2000 *
	 * 19 = 38000. Port 3389 falls outside the top five, so it has no series.
	 */
	@Test
	public void topServicesAreTheFiveBusiestPortsWithNamesAndRates() {
		GetServicesChartDataResponse response = (GetServicesChartDataResponse) execute(
				timeframe(new GetServicesChartDataCommand(session), B, 60));
		assertTrue(response.isSuccess());
		List<String> services = new ArrayList<String>();
		for (Pair<Integer, String> service : response.getServiceData()) {
			services.add(service.getSecondValue() + " [" + service.getFirstValue() + "]");
		}
		assertEquals(Arrays.asList("https [443]", "http [80]", "domain [53]", "ssh [22]", "smtp [25]"), services);
		Map<Object, XYDataset> datasets = new HashMap<Object, XYDataset>();
		for (XYDataset dataset : response.getChartData()) {
			datasets.put(dataset.getKey(), dataset);
		}
		List<XYSample> https = datasets.get(DataSeriesKind.PLUS).getSeries(443).getValues();
		assertEquals(2, https.size()); // conversations 0 and 5
		assertEquals(15000 * BIT_RATE, https.get(1).getY(), 1e-9);
		assertEquals(-38000 * BIT_RATE, datasets.get(DataSeriesKind.MINUS).getSeries(80).getValues().get(0).getY(), 1e-9);
		assertNull(datasets.get(DataSeriesKind.PLUS).getSeries(3389));
	}

	/**
	 * Ten of the eleven conversations come back; conversation 10, weight 10, is left out. The id
	 * joins client address and port, server address, port and protocol number; the display name
	 * swaps in resolved host names, the port's service name and the protocol name. The first has
	 * download 2000 * 20 = 40000 and upload 20000.
	 */
	@Test
	public void topConversationsAreTheTenLargestWithBothWaysAndNames() {
		GetConversationsStatisticsResponse response = (GetConversationsStatisticsResponse) execute(
				timeframe(new GetConversationsStatisticsCommand(session), B, 60));
		assertTrue(response.isSuccess());
		List<VolumeStatistics<String>> top = response.getStatistics();
		assertEquals(10, top.size());
		VolumeStatistics<String> first = top.get(0);
		assertEquals("10.0.0.10:40000 <=> 198.51.100.1:443:6", first.getId());
		assertEquals("alice.example:40000 <=> www.example:https:TCP", first.getDisplayName());
		assertArrayEquals(new long[] { 40000, 20000 }, new long[] { first.getVolumeDownload(), first.getVolumeUpload() });
		assertEquals("10.0.0.12:40002 <=> 198.51.100.3:domain:UDP", top.get(2).getDisplayName()); // no names found: addresses stay
		assertEquals("10.0.1.9:40009 <=> 198.51.100.10:smtp:TCP", top.get(9).getDisplayName());
	}

	/**
	 * The first client address sums conversations 0 and 3, 37 units: 74000 bytes in, 37000 out.
	 * The third sums 2 and 4, 34 units; the second has only 19, so a limit of two drops it.
	 */
	@Test
	public void topEndUsersAreTheAskedNumberWithDownloadAndUpload() {
		GetEndUserStatisticsCommand cmd = timeframe(new GetEndUserStatisticsCommand(session), B, 60);
		cmd.setNumOfUsers(2);
		GetEndUserStatisticsResponse response = (GetEndUserStatisticsResponse) execute(cmd);
		assertTrue(response.isSuccess());
		assertEquals("alice 74000/37000, carol 68000/34000", volumes(response.getStatistics()));
	}

	/**
	 * Flows toward a set's addresses count as in: client sets get the inbound 2w flows, server
	 * sets the outbound w. Office holds conversations 0 to 4, 90 units, giving 180/90; lab holds 5
	 * to 10, 75 units; web 20 + 15 = 35, dns 18 + 13 = 31, mail 16 + 11 = 27; rdp, at 10, falls
	 * out.
	 */
	@Test
	public void topSubnetSetsAreTheFiveLargestInAndOut() {
		GetSubnetSetStatisticsResponse response = (GetSubnetSetStatisticsResponse) execute(
				timeframe(new GetSubnetSetStatisticsCommand(session), B, 60));
		assertTrue(response.isSuccess());
		assertTrue(response.getAllTrafficId() > 0);
		// flows in/out; the office's two overlapping subnets count each flow once
		assertEquals("office 180/90, lab 150/75, web 35/70, dns 31/62, mail 27/54", volumes(response.getStatistics()));
	}

	/**
	 * Renders each entry as name, in, slash, out, joined by comma and space, so one string
	 * comparison checks both order and values.
	 */
	private static String volumes(List<VolumeStatistics<Long>> statistics) {
		StringBuilder text = new StringBuilder();
		for (VolumeStatistics<Long> s : statistics) {
			text.append(text.length() == 0 ? "" : ", ").append(s.getDisplayName() + " " + s.getVolumeIn() + "/" + s.getVolumeOut());
		}
		return text.toString();
	}

	private static List<XYSample> series(XYDataset dataset, DataSeriesKind kind) {
		XYSeries series = dataset.getSeries(kind);
		return series.getValues();
	}

	/**
	 * The long literal makes the product a long before it is added to the base time.
	 */
	private static Date minute(Date base, int minute) {
		return new Date(base.getTime() + minute * 60000L);
	}

	/** Sets the command's timeframe: minutes from start. */
	private static <C extends Command<?>> C timeframe(C cmd, Date start, int minutes) {
		try {
			// getMethod finds the public setters DateRangeCommand declares; a command without them
			// ends the test with IllegalStateException. The end is start plus the given minutes.
			cmd.getClass().getMethod("setStartDate", Date.class).invoke(cmd, start);
			cmd.getClass().getMethod("setEndDate", Date.class).invoke(cmd, minute(start, minutes));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return cmd;
	}

	/**
	 * Wraps any exception from the service in an unchecked IllegalStateException so the tests need
	 * not declare it.
	 */
	private static Response execute(Command<?> command) {
		try {
			return service.execute(command);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

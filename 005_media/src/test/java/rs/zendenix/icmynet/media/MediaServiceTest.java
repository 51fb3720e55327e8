/*
 * Most tests empty the media tables, start the service on a free UDP port and send NetFlow packets
 * built by NetFlowSender from numbered exporters. They then wait with flush() until the collector
 * has stored those packets and read conversations, flows, samples and events back through JPA. The
 * discovery and cleanup tests instead run SnmpDiscovery and CleanupService directly against stored
 * rows. After every test the service is stopped and its collector threads, when there are any, are
 * joined, so the next test can bind the same port again.
 */
package rs.zendenix.icmynet.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rs.zendenix.icmynet.media.NetFlowSender.TEMPLATE;
import static rs.zendenix.icmynet.media.NetFlowSender.media;
import static rs.zendenix.icmynet.media.NetFlowSender.record;
import static rs.zendenix.icmynet.media.NetFlowSender.send;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.manager.filter.FilterActionManagerImpl;
import rs.zendenix.icmynet.media.discovery.SnmpDiscovery;
import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;
import rs.zendenix.icmynet.model.core.policy.SnmpVersion;
import rs.zendenix.icmynet.model.core.policy.Snmpv3AuthenticationProtocol;
import rs.zendenix.icmynet.model.core.policy.Snmpv3PrivacyProtocol;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.filter.actions.FilterAction;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaEvent;
import rs.zendenix.icmynet.model.media.MediaFlowType;
import rs.zendenix.icmynet.model.media.MediaSample;

/**
 * The media collector from NetFlow v9 packets on its UDP port to the database. MediaService is
 * started directly: the web listener starts it only with a licence for "medianet".
 */
public class MediaServiceTest {

	/**
	 * Chosen by binding and closing a UDP socket on port 0, so the system picks a port that was
	 * free when the class loaded; every start() reuses it.
	 */
	private static final int PORT = freePort();
	/** start of the first sample, Unix seconds */
	private static final long T0 = System.currentTimeMillis() / 1000 - 3600;
	/**
	 * One hour in milliseconds, used for conversation times in the cleanup test.
	 */
	private static final long HOUR = 3600000L;
	/** destination port of the conversation the tests send (10.0.0.1:40000 to 10.0.0.2:5004) */
	private static final int RTP = 5004;
	/** destination port of the records that flush() sends */
	private static final int FLUSH = 9;

	/**
	 * Each test starts and stops this service itself through start and stop.
	 */
	private final MediaService service = MediaService.get();
	private EntityManager em;

	/**
	 * Empties every table the media service writes, including events, devices and SNMP policies,
	 * and deletes any stored MEDIA filter set. Each test therefore begins without conversations,
	 * filters, devices or policies left by an earlier one.
	 */
	@Before
	public void cleanTables() {
		em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		em.createNativeQuery("TRUNCATE flow.media_sample, flow.media_event, flow.media_alarm_stats, flow.media_conversation, flow.flow, event_alarm_action.event, "
				+ "flow.media_alarm, flow.media_application, flow.device_snmp_policy, flow.device, flow.snmp_policy").executeUpdate();
		FilterActionSet filters = new FilterActionManagerImpl(em).findByServiceName("MEDIA");
		if (filters != null) {
			em.remove(em.find(FilterActionSet.class, filters.getId()));
		}
		em.getTransaction().commit();
	}

	/**
	 * Runs even when a test fails. It stops the service so the port is released, and rolls back
	 * any transaction a failed test left open before closing the entity manager.
	 */
	@After
	public void stopService() throws Exception {
		stop();
		if (em.getTransaction().isActive()) {
			em.getTransaction().rollback();
		}
		em.close();
	}

	@Test
	public void startListensAndStopEndsBothThreadsAndCommitsOpenConversations() throws Exception {
		start(-1);
		// Taken while the service runs, because the assertions after stop need these same thread
		// objects.
		Thread collector = service.getFlowCollector();
		Thread media = service.getMediaCollector();
		assertTrue(portTaken() && collector.isAlive() && media.isAlive());
		send(1, PORT, TEMPLATE, media(record(RTP, 100, T0, 0, 1000, 0, 0)));
		flush();
		assertTrue(conversation(RTP, 100).getActive());

		// Stopping must end both threads, release the port and mark the still open conversation
		// inactive.
		stop();
		assertFalse(collector.isAlive() || media.isAlive() || portTaken());
		assertFalse(conversation(RTP, 100).getActive());
	}

	@Test
	public void recordsBecomeConversationsPerSsrcWithTheirFlowsFromEveryExporter() throws Exception {
		// Exporter n sends from 127.0.0.n. Exporter 1's second packet carries no template, so the
		// collector has to decode it with the one it received earlier.
		start(-1);
		send(1, PORT, TEMPLATE, media(record(RTP, 100, T0, 0, 1000, 0, 0), record(RTP, 200, T0, 0, 500, 0, 0)));
		// half a second into the minute: an NTP fraction of 0x80000000
		send(1, PORT, media(record(RTP, 100, T0 + 60.5, 0, 2000, 0, 0)));
		send(2, PORT, TEMPLATE, media(record(RTP, 100, T0, 0, 1500, 0, 0)));
		flush();

		MediaConversation c = conversation(RTP, 100);
		assertEquals("10.0.0.1", c.getSrcAddr().toString());
		assertEquals("10.0.0.2", c.getDstAddr().toString());
		assertEquals(Integer.valueOf(40000), c.getSrcPort());
		assertEquals(Short.valueOf((short) 17), c.getProtocol());
		assertEquals(Integer.valueOf(2), c.getExporterCount());
		// Each record covers a minute: the last one starts at T0 + 60.5 s, so the conversation
		// ends at (T0 + 120) s + 500 ms.
		assertEquals(Long.valueOf(T0 * 1000), c.getStartTime());
		assertEquals(Long.valueOf((T0 + 120) * 1000 + 500), c.getEndTime());
		// the media bytes of exporter 1 add up
		assertEquals(Long.valueOf(3000), c.getMaxMediaBytes());
		List<Flow> flows = flows(c);
		assertEquals(3, flows.size());
		assertEquals("127.0.0.1", flows.get(0).getExpAddr().toString());
		assertEquals("127.0.0.2", flows.get(1).getExpAddr().toString());
		assertEquals("127.0.0.1", flows.get(2).getExpAddr().toString());
		assertEquals((T0 + 60) * 1000 + 500, flows.get(2).getFlowStart());
		assertEquals(Long.valueOf(2000), flows.get(2).getLongFor(MediaFlowType.CNTR_MEDIA_BYTES.type()));
		assertEquals(1, flows(conversation(RTP, 200)).size());
	}

	@Test
	public void aFailedRecordLosesItsBatchAndTheNextRecordBeginsANewOne() throws Exception {
		start(-1);
		// an event field of 0xFF is dropped as not measured, and the record without one fails
		send(1, PORT, TEMPLATE, media(record(RTP, 100, T0, 0, 1000, 0, 0), record(RTP, 200, T0, 255, 1000, 0, 0)));
		// Sent in a separate packet after the failing one; its conversation must still get its
		// single flow.
		send(1, PORT, media(record(RTP, 300, T0, 0, 1000, 0, 0)));
		flush();

		assertEquals(1, flows(conversation(RTP, 300)).size());
	}

	@Test
	public void mediaFilterActionsDecideWhichFlowsAreKept() throws Exception {
		// The filter set is committed before the service starts. Its ACCEPT default keeps port
		// 5004 while the action rejects destination port 5005, so no conversation is made for
		// 5005.
		em.getTransaction().begin();
		FilterActionSet filters = new FilterActionSet("MEDIA", "ACCEPT");
		FilterAction rejectRtcp = new FilterAction("RTCP", "REJECT", new SimpleCriterion("DST_PORT", "NUMBER_EQUALS", "5005"));
		rejectRtcp.setName("rtcp");
		rejectRtcp.setOwner(filters);
		filters.getActions().add(rejectRtcp);
		em.persist(filters);
		em.getTransaction().commit();
		start(-1);
		send(1, PORT, TEMPLATE, media(record(RTP, 100, T0, 0, 1000, 0, 0), record(5005, 100, T0, 0, 100, 0, 0)));
		flush();

		assertEquals(1, flows(conversation(RTP, 100)).size());
		assertNull(conversation(5005, 100));
	}

	@Test
	public void nbarOptionsAndUserApplicationsNameTheConversation() throws Exception {
		em.getTransaction().begin();
		MediaApplication voice = new MediaApplication();
		voice.setName("voice");
		voice.setCriterion(new SimpleCriterion("DST_PORT", "NUMBER_EQUALS", String.valueOf(RTP)));
		em.persist(voice);
		em.getTransaction().commit();
		start(-1);
		// The application id carried by the first record; the NBAR options packet sent just before
		// names it "rtp".
		int rtpId = 0x0D000000 | 61;
		send(1, PORT, NetFlowSender.nbar(rtpId, "rtp"));
		send(1, PORT, TEMPLATE, media(record(RTP, 100, T0, 0, 1000, 0, rtpId), record(5006, 100, T0, 0, 1000, 0, 0)));
		flush();

		// NBAR comes from the options packet by application id, and the application name from the
		// stored MediaApplication that matches destination port 5004. Port 5006 with id 0 matches
		// neither, so it gets "unknown" and "none".
		assertEquals("rtp", conversation(RTP, 100).getNBAR());
		assertEquals("voice", conversation(RTP, 100).getApplication());
		assertEquals("unknown", conversation(5006, 100).getNBAR());
		assertEquals("none", conversation(5006, 100).getApplication());
	}

	@Test
	public void crossedThresholdOpensAnEventThatTheConversationEndCloses() throws Exception {
		em.getTransaction().begin();
		MediaAlarm jitter = new MediaAlarm();
		jitter.setName("jitter");
		jitter.setLevel(3);
		jitter.setMessage("Jitter over 1 ms");
		jitter.setCriterion(new SimpleCriterion("JITTER", "NUMBER_GREATER_THAN", "1000"));
		em.persist(jitter);
		em.getTransaction().commit();
		start(-1);
		// Jitter of 500 at T0 stays under the threshold and 5000 at T0 + 60 crosses it, which
		// opens the event at (T0 + 60) s. The record at T0 + 120 with event field 2 ends the
		// conversation and closes the event at that time.
		send(1, PORT, TEMPLATE, media(record(RTP, 100, T0, 0, 1000, 500, 0), record(RTP, 100, T0 + 60, 0, 1000, 5000, 0)));
		send(1, PORT, media(record(RTP, 100, T0 + 120, 2, 0, 0, 0)));
		flush();

		MediaConversation c = conversation(RTP, 100);
		assertFalse(c.getActive());
		// The one crossing, at the alarm's level 3, is counted in the conversation's statistics.
		assertEquals(Integer.valueOf(3), c.getStatistics().get(0).getLevel());
		assertEquals(Integer.valueOf(1), c.getStatistics().get(0).getCount());
		MediaEvent link = em.createQuery("SELECT e FROM MediaEvent e", MediaEvent.class).getSingleResult();
		assertEquals(c.getId(), link.getConversation().getId());
		Event event = link.getEvent();
		assertEquals(3, event.getLevel());
		assertEquals("jitter", event.getActivatorDescription());
		assertEquals("Jitter over 1 ms", event.getStartMessage());
		assertEquals("127.0.0.1", event.getSourceIP().toString());
		assertEquals("medianet", event.getModule());
		assertEquals((T0 + 60) * 1000, event.getStartTime().getTime());
		assertEquals((T0 + 120) * 1000, event.getEndTime().getTime());
	}

	@Test
	public void onlyTheFirstLicensedExportersAreTaken() throws Exception {
		start(4);
		for (int exporter = 1; exporter <= 5; exporter++) {
			send(exporter, PORT, TEMPLATE, media(record(RTP, 100, T0, 0, 1000, 0, 0)));
		}
		flush();

		assertEquals(Integer.valueOf(4), conversation(RTP, 100).getExporterCount());
		List<Flow> flows = flows(conversation(RTP, 100));
		assertEquals(4, flows.size());
		assertEquals("127.0.0.4", flows.get(3).getExpAddr().toString());
	}

	@Test
	public void newExportersAreAskedForTheirNameWithTheStoredSnmpPolicies() throws Exception {
		int agentPort = freePort();
		// Runs SnmpTestAgent in a separate JVM with this test's class path on a free port; its
		// output, errors included, is read until it prints READY.
		Process agent = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
				System.getProperty("java.class.path"), SnmpTestAgent.class.getName(), String.valueOf(agentPort)).redirectErrorStream(true).start();
		try {
			BufferedReader agentOutput = new BufferedReader(new InputStreamReader(agent.getInputStream()));
			while (!"READY".equals(agentOutput.readLine())) {
			}
			SnmpPolicy v1 = policy(SnmpVersion.SNMPv1, "wrong", agentPort);
			SnmpPolicy v2c = policy(SnmpVersion.SNMPv2c, "wrong", agentPort);
			SnmpPolicy v3 = policy(SnmpVersion.SNMPv3, null, agentPort);
			v3.setSnmpv3Username("media");
			v3.setSnmpv3AuthPassword("authpass1");
			v3.setSnmpv3PrivPassword("privpass1");
			v3.setSnmpv3AuthenticationProtocol(Snmpv3AuthenticationProtocol.SHA);
			v3.setSnmpv3PrivacyProtocol(Snmpv3PrivacyProtocol.AES128);
			// exporter 1 (flush) is a known device
			Device known = new Device();
			known.setIpAddress(IPAddressFactory.createAddress("127.0.0.1"));
			// Exporters 2, 3 and 4 are unknown devices, so each one starts a discovery that tries
			// the stored policies against the agent.
			known.addSnmpPolicy(v1);
			em.getTransaction().begin();
			em.persist(v1);
			em.persist(v2c);
			em.persist(v3);
			em.persist(known);
			em.getTransaction().commit();
			start(-1);

			// v1 and v2c time out with community "wrong"; v3 answers
			assertEquals(v3.getId(), discoveredPolicy(2));
			// Only the stored communities change between rounds, so which policy answers decides
			// the one saved for the next new exporter: first v1 with "public", then v2c.
			setCommunities(v1, "public", v2c, "wrong");
			assertEquals(v1.getId(), discoveredPolicy(3));
			setCommunities(v1, "wrong", v2c, "public");
			assertEquals(v2c.getId(), discoveredPolicy(4));
		} finally {
			// Ends the agent process even when an assertion fails.
			agent.destroy();
		}
	}

	@Test
	public void discoveryAsksAgainAsOftenAsThePolicySays() throws Exception {
		// A bound socket that never answers, so every SNMP request the discovery sends waits in
		// its receive buffer to be counted.
		try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
			SnmpPolicy v2c = policy(SnmpVersion.SNMPv2c, "public", silent.getLocalPort());
			v2c.setRetries(2);
			em.getTransaction().begin();
			em.persist(v2c);
			em.getTransaction().commit();
			// Called on this thread without the service running; the datagrams it sent are read
			// only after it returns.
			new SnmpDiscovery("127.0.0.1").run();

			// the request and its two retries
			silent.setSoTimeout(100);
			// receive throws SocketTimeoutException after 100 ms without a datagram, so fewer than
			// three sends fail the test.
			for (int i = 0; i < 3; i++) {
				silent.receive(new DatagramPacket(new byte[1500], 1500));
			}
		}
	}

	@Test
	public void cleanupClosesStaleEventsDeletesOldConversationsAndTrimsToTheSizeLimit() throws Exception {
		long now = System.currentTimeMillis();
		// Three active conversations, each an hour long, ending 71, 4 and 1 hours ago.
		MediaConversation old = stored(now - 72 * HOUR);
		stored(now - 5 * HOUR);
		MediaConversation stale = stored(now - 2 * HOUR);
		em.getTransaction().begin();
		SystemPropertiesManagerImpl properties = new SystemPropertiesManagerImpl();
		properties.setEm(em);
		// Keeping two days removes the conversation from 72 hours ago by age.
		properties.setSystemProperty("medianet", "DAYS_TO_KEEP", 2);
		// far below any table size: the oldest conversations but one go
		properties.setSystemProperty("medianet", "GB_TO_KEEP", 1e-12);
		em.getTransaction().commit();

		new CleanupService(30).run();

		// Clears the persistence context so the queries below read what cleanup left in the
		// database, not the objects stored above.
		em.clear();
		MediaConversation left = em.createQuery("SELECT c FROM MediaConversation c", MediaConversation.class).getSingleResult();
		assertEquals(stale.getId(), left.getId());
		assertFalse(left.getActive());
		Event event = em.createQuery("SELECT e FROM Event e", Event.class).getSingleResult();
		// The remaining conversation was closed: it is inactive and its open event now ends at the
		// conversation's end, now - HOUR.
		assertEquals(now - HOUR, event.getEndTime().getTime());
		assertEquals(1, em.createQuery("SELECT f FROM Flow f").getResultList().size());
		assertNull(em.find(MediaConversation.class, old.getId()));
	}

	/**
	 * Sets the port and exporter cap before starting. startService must return true, and the flush
	 * confirms records on PORT are being stored before the test sends its own.
	 */
	private void start(int exporters) throws Exception {
		service.setServicePort(PORT);
		service.setMaximumExporters(exporters);
		assertTrue(service.startService());
		flush();
	}

	/**
	 * The threads are fetched before stopService and joined for up to 5 s each; the joins are
	 * skipped when there is no collector thread.
	 */
	private void stop() throws InterruptedException {
		Thread collector = service.getFlowCollector();
		Thread media = service.getMediaCollector();
		service.stopService();
		if (collector != null) {
			collector.join(5000);
			media.join(5000);
		}
	}

	/**
	 * Waits until the collector has stored all records sent before: it sends a record of its own
	 * after a commit request until that record is stored.
	 */
	private void flush() throws Exception {
		// Baseline count of flush samples; the loop below runs until it grows.
		long stored = count();
		// Up to 99 rounds 100 ms apart, about 10 s in all. A commit is triggered before each send,
		// and each record has a new time T0 + i, so every send can add a sample.
		for (int i = 1; i < 100 && count() == stored; i++) {
			service.getMediaCollector().trigger(new Date());
			send(1, PORT, TEMPLATE, media(record(FLUSH, 1, T0 + i, 0, 1, 0, 0)));
			Thread.sleep(100);
		}
		// Fails when no flush sample was stored within those rounds.
		assertTrue(count() > stored);
	}

	private long count() {
		// Counts samples of conversations with destination port FLUSH, which only flush sends.
		return em.createQuery("SELECT COUNT(s) FROM MediaSample s WHERE s.conversation.dstPort = " + FLUSH, Long.class).getSingleResult();
	}

	private MediaConversation conversation(int dstPort, long ssrc) {
		// Clears cached entities so the conversation is read fresh from the database; returns null
		// when there is none and the first match otherwise.
		em.clear();
		List<MediaConversation> found = em.createQuery("SELECT c FROM MediaConversation c WHERE c.dstPort = :port AND c.SSRC = :ssrc", MediaConversation.class)
				.setParameter("port", dstPort).setParameter("ssrc", ssrc).getResultList();
		return found.isEmpty() ? null : found.get(0);
	}

	private List<Flow> flows(MediaConversation c) {
		// Sorted by flow start, then exporter address, the order the tests index into.
		return em.createQuery("SELECT s.sample FROM MediaSample s WHERE s.conversation.id = :id ORDER BY s.sample.flowStart, s.sample.expAddr", Flow.class).setParameter("id", c.getId())
				.getResultList();
	}

	/** A conversation of an hour from its start, still active, with a stored flow and an open event. */
	private MediaConversation stored(long start) {
		MediaConversation c = new MediaConversation();
		c.setActive(true);
		c.setStartTime(start);
		c.setEndTime(start + HOUR);
		Flow flow = new Flow();
		flow.setFlowStart(start);
		Event event = new Event();
		event.setStartTime(new Date(start));
		// All five rows are stored in one transaction: the MediaSample links the flow and the
		// MediaEvent links the event to the conversation.
		em.getTransaction().begin();
		em.persist(c);
		em.persist(flow);
		em.persist(new MediaSample(c, flow));
		em.persist(event);
		em.persist(new MediaEvent(c, event));
		em.getTransaction().commit();
		return c;
	}

	private SnmpPolicy policy(SnmpVersion version, String community, int port) {
		SnmpPolicy policy = new SnmpPolicy();
		policy.setName(version.name());
		policy.setSnmpVersion(version);
		policy.setCommunity(community);
		policy.setPort(port);
		policy.setTimeout(300);
		return policy;
	}

	/**
	 * Changes the stored communities in their own committed transaction, so a later discovery
	 * reads the new values.
	 */
	private void setCommunities(SnmpPolicy v1, String v1Community, SnmpPolicy v2c, String v2cCommunity) {
		em.getTransaction().begin();
		em.find(SnmpPolicy.class, v1.getId()).setCommunity(v1Community);
		em.find(SnmpPolicy.class, v2c.getId()).setCommunity(v2cCommunity);
		em.getTransaction().commit();
	}

	/** Sends a record from exporter n and waits for the device that discovery saves for it. */
	private Long discoveredPolicy(int exporter) throws Exception {
		send(exporter, PORT, TEMPLATE, media(record(RTP, 100, T0, 0, 1000, 0, 0)));
		// Polls up to 100 times, 100 ms apart, clearing cached entities before each query. It
		// returns null after that, which fails the caller's assertEquals.
		for (int i = 0; i < 100; i++) {
			em.clear();
			List<Device> found = em.createQuery("SELECT d FROM Device d WHERE d.name = :name", Device.class)
					.setParameter("name", "Media exporter 127.0.0." + exporter).getResultList();
			if (!found.isEmpty()) {
				return found.get(0).getFirstPolicy().getId();
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static boolean portTaken() {
		// Binding succeeds only when nothing, such as the running service, holds PORT, so a
		// SocketException means the port is taken.
		try (DatagramSocket socket = new DatagramSocket(PORT)) {
			return false;
		} catch (SocketException e) {
			return true;
		}
	}

	private static int freePort() {
		// Port 0 lets the system choose a free port, which is read here and released when the
		// socket closes.
		try (DatagramSocket socket = new DatagramSocket(0)) {
			return socket.getLocalPort();
		} catch (SocketException e) {
			throw new IllegalStateException(e);
		}
	}
}

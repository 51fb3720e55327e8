/*
 * Runs each media command through a real WebSecureService against a database seeded with fixed
 * conversations, per-exporter samples, events, one alarm and two applications, then checks the
 * answers against that seed. fill runs once before the tests and sets the static service, session
 * and entities that all tests share. Tests go through execute, which asserts success, and some
 * pass responses to encode to check that they survive GWT RPC encoding. Saves, swaps and property
 * changes made by one test stay in the database for the tests that follow, because nothing
 * restores them.
 */
package rs.zendenix.icmynet.media.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.SerializationPolicy;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.login.LoginManagerImpl;
import rs.zendenix.icmynet.media.client.alarm.commands.GetMediaAlarmCommand;
import rs.zendenix.icmynet.media.client.alarm.commands.GetMediaAlarmResponse;
import rs.zendenix.icmynet.media.client.alarm.commands.RemoveMediaAlarmCommand;
import rs.zendenix.icmynet.media.client.alarm.commands.RemoveMediaAlarmResponse;
import rs.zendenix.icmynet.media.client.alarm.commands.SaveMediaAlarmCommand;
import rs.zendenix.icmynet.media.client.alarm.commands.SaveMediaAlarmResponse;
import rs.zendenix.icmynet.media.client.alarm.events.GetAllEventsCommand;
import rs.zendenix.icmynet.media.client.alarm.events.GetAllEventsResponse;
import rs.zendenix.icmynet.media.client.alarm.events.GetConversationForEventCommand;
import rs.zendenix.icmynet.media.client.alarm.events.GetConversationForEventResponse;
import rs.zendenix.icmynet.media.client.alarm.events.GetExporterDataForEventCommand;
import rs.zendenix.icmynet.media.client.alarm.events.GetExporterDataForEventResponse;
import rs.zendenix.icmynet.media.client.application.commands.GetMediaApplicationCommand;
import rs.zendenix.icmynet.media.client.application.commands.GetMediaApplicationResponse;
import rs.zendenix.icmynet.media.client.application.commands.RemoveMediaApplicationCommand;
import rs.zendenix.icmynet.media.client.application.commands.RemoveMediaApplicationResponse;
import rs.zendenix.icmynet.media.client.application.commands.SaveMediaApplicationCommand;
import rs.zendenix.icmynet.media.client.application.commands.SaveMediaApplicationResponse;
import rs.zendenix.icmynet.media.client.application.commands.SwapOrderMediaApplicationCommand;
import rs.zendenix.icmynet.media.client.application.commands.SwapOrderMediaApplicationResponse;
import rs.zendenix.icmynet.media.client.chart.commands.GetConversationDataCommand;
import rs.zendenix.icmynet.media.client.chart.commands.GetConversationDataResponse;
import rs.zendenix.icmynet.media.client.chart.commands.GetReverseConversationCommand;
import rs.zendenix.icmynet.media.client.chart.commands.GetReverseConversationResponse;
import rs.zendenix.icmynet.media.client.overview.commands.GetTopConversationsCommand;
import rs.zendenix.icmynet.media.client.overview.commands.GetTopConversationsResponse;
import rs.zendenix.icmynet.media.client.properties.MediaPropertiesGetCommand;
import rs.zendenix.icmynet.media.client.properties.MediaPropertiesGetResponse;
import rs.zendenix.icmynet.media.client.properties.MediaPropertiesSetCommand;
import rs.zendenix.icmynet.media.client.properties.MediaPropertiesSetResponse;
import rs.zendenix.icmynet.media.client.raw.commands.GetConversationsCommand;
import rs.zendenix.icmynet.media.client.raw.commands.GetConversationsResponse;
import rs.zendenix.icmynet.media.client.router.commands.GetRouterDataCommand;
import rs.zendenix.icmynet.media.client.router.commands.GetRouterDataResponse;
import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.media.shared.MapCategory;
import rs.zendenix.icmynet.media.shared.MapKey;
import rs.zendenix.icmynet.media.shared.MediaConversationFilters;
import rs.zendenix.icmynet.media.shared.MediaProperties;
import rs.zendenix.icmynet.media.shared.OperationType;
import rs.zendenix.icmynet.media.shared.conversation.AlarmDetails;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.CompositeCriterion.Operator;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.flow.FlowField;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.ModulePermission;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaEvent;
import rs.zendenix.icmynet.model.media.MediaFlowType;
import rs.zendenix.icmynet.model.media.MediaSample;
import rs.zendenix.icmynet.view.commons.pivot.client.PagerRange;
import rs.zendenix.icmynet.view.commons.pivot.client.RequestFilter;
import rs.zendenix.icmynet.view.commons.pivot.client.data.DataRequest;
import rs.zendenix.icmynet.view.framework.client.command.LoginCommand;
import rs.zendenix.icmynet.view.framework.client.command.LoginResponse;
import rs.zendenix.icmynet.view.framework.client.service.SecureService;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;
import rs.zendenix.icmynet.web.server.WebSecureService;

/**
 * The media module's commands through the command service, on media data stored as the collector
 * stores it. In the hour from T, exporters R1 and R2 see conversation A (10.0.0.1:40000 to
 * 10.0.0.2:5060, UDP, EF), R1 sees its reverse B (no DSCP or TTL) and conversation C (to 10.0.0.4:5004, AF41) on
 * the same input interface as A; conversation D lies after the hour. Alarm "jitter" (level 3)
 * opened two events on A at R1 and one on C, alarm "loss" (no longer configured, level 2) one on A
 * at R2.
 */
public class MediaCommandsTest {

	/**
	 * Every fixture time is T plus a number of seconds times S, in milliseconds. HOUR therefore
	 * spans offsets 0 to 3600, and the conversation that starts at 7200 lies outside it.
	 */
	private static final long T = Instant.parse("2030-03-01T00:00:00Z").toEpochMilli();
	private static final long S = 1000;
	private static final Timeframe HOUR = new Timeframe(new Date(T), new Date(T + 3600 * S));
	private static final IPAddress R1 = IPAddressFactory.createAddress("192.0.2.1");
	private static final IPAddress R2 = IPAddressFactory.createAddress("192.0.2.2");

	/**
	 * Set once by fill and read by every test; the entities are used after the commit for their
	 * ids.
	 */
	private static WebSecureService service;
	private static SecureSession session;
	private static MediaConversation a, b, c;
	private static Event e1, e2, e3;

	@BeforeClass
	public static void fill() throws Exception {
		// A separate EntityManager writes the whole seed in one transaction and commits it before
		// the service is created, so the service's queries find the rows.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			em.getTransaction().begin();
			// Emptying the tables and deleting the module's properties and the test user first
			// makes counts such as the three conversations in HOUR hold on every run. The
			// properties test relies on the property rows being absent, so that their defaults
			// come back.
			em.createNativeQuery("TRUNCATE flow.media_sample, flow.media_event, flow.media_alarm_stats, flow.media_conversation, flow.flow, "
					+ "event_alarm_action.event, flow.media_alarm, flow.media_application").executeUpdate();
			em.createQuery("DELETE FROM SystemProperty p WHERE p.module = 'medianet'").executeUpdate();
			em.createQuery("DELETE FROM User u WHERE u.username = 'media-test'").executeUpdate();
			em.createQuery("DELETE FROM ModulePermission p WHERE p.username = 'media-test'").executeUpdate();
			// The password is stored hashed, while the login at the end of fill sends the plain
			// one. The WRITE permission on medianet backs the session taken from the login
			// response for that module.
			User user = new User();
			user.setUsername("media-test");
			user.setPassword(LoginManagerImpl.hash("secret"));
			em.persist(user);
			em.persist(new ModulePermission("media-test", "medianet", SecurityLevel.WRITE));

			// The arguments after the addresses are DSCP, start and end offsets, max bytes, max
			// loss, application and NBAR name. R1 sees A twice, at 60 s and 120 s with jitter 9000
			// then 2000, and R2 sees it once. R1 and R2 record TTL 64 and 63 and input interfaces
			// 1 and 3.
			a = conversation(em, "10.0.0.1", 40000, "10.0.0.2", 5060, 46, 60, 600, 3000L, 5L, "voice", "rtp");
			sample(em, a, R1, 60, 64, 1, 2, 9000);
			sample(em, a, R1, 120, 64, 1, 2, 2000);
			sample(em, a, R2, 60, 63, 3, 4, 9000);
			// B swaps A's addresses and ports. Its DSCP and loss are null and its single sample
			// has no TTL field; the tests expect no loss ranking for B and no hop for its
			// exporter.
			b = conversation(em, "10.0.0.2", 5060, "10.0.0.1", 40000, null, 90, 500, 2000L, null, "voice", "rtp");
			sample(em, b, R1, 90, null, 2, 1, 100);
			// C shares input interface 1 at R1 with A. Its bytes and loss, 1000 and 1, rank it
			// last.
			c = conversation(em, "10.0.0.3", 40002, "10.0.0.4", 5004, 34, 100, 400, 1000L, 1L, "none", "unknown");
			sample(em, c, R1, 70, 60, 1, 5, 8000);
			// D has the most bytes but starts at 7200 s, after HOUR, so no query over HOUR returns
			// it.
			conversation(em, "10.0.0.5", 40004, "10.0.0.6", 5004, 0, 7200, 10800, 9000L, 9L, "none", "unknown");

			// Events by offset: jitter on A at R1 from 120 to 180 s, and from 300 s with no end,
			// the only active event. Loss on A at R2 runs 130 to 200 s, and jitter on C runs 100
			// to 110 s. Grouped by alarm and conversation this gives three groups, which in start
			// order are jitter on C, jitter on A and loss on A.
			e1 = event(em, a, "jitter", 3, R1, 120, 180L);
			e2 = event(em, a, "jitter", 3, R1, 300, null);
			e3 = event(em, a, "loss", 2, R2, 130, 200L);
			event(em, c, "jitter", 3, R1, 100, 110L);
			// Only jitter is stored as an alarm, so the loss events have no stored condition.
			MediaAlarm jitter = new MediaAlarm();
			jitter.setName("jitter");
			jitter.setLevel(3);
			jitter.setMessage("Jitter or loss");
			// These two criteria become the thresholds the conversation test reads: 5000 for
			// jitter and 3 for lost packets.
			jitter.setCriterion(new CompositeCriterion(Operator.OR, new SimpleCriterion("JITTER", "NUMBER_GREATER_THAN", "5000"),
					new SimpleCriterion("PKTS_LOST", "NUMBER_GREATER_THAN", "3")));
			em.persist(jitter);
			// Orderings 1 and 2 give the listing order voice, video, which the swap test reverses.
			application(em, "voice", 1, "5060");
			application(em, "video", 2, "5004");
			em.getTransaction().commit();
		} finally {
			// Rolls back only when the commit was not reached, so a failing seed step leaves no
			// partial data behind.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
		service = new WebSecureService();
		service.initialize();
		// The login response maps module names to sessions; the medianet session is passed to
		// every command below.
		session = ((LoginResponse) service.execute(new LoginCommand("media-test", "secret"))).getSessions().get("medianet");
	}

	@Test
	public void alarmsAreListedSavedChangedAndRemoved() throws Exception {
		MediaAlarm drops = new MediaAlarm();
		drops.setName("drops");
		drops.setLevel(4);
		drops.setMessage("Packets dropped");
		drops.setCriterion(new SimpleCriterion("PKTS_DROPPED", "NUMBER_GREATER_THAN", "10"));
		// The first save returns the alarm with a new id. Saving it again with a changed level
		// must keep that id, so the save updates the alarm rather than adding a second one.
		MediaAlarm saved = ((SaveMediaAlarmResponse) execute(new SaveMediaAlarmCommand(session, drops))).getSavedAlarm();
		assertNotNull(saved.getId());
		saved.setLevel(2);
		assertEquals(saved.getId(), ((SaveMediaAlarmResponse) execute(new SaveMediaAlarmCommand(session, saved))).getSavedAlarm().getId());

		GetMediaAlarmResponse all = (GetMediaAlarmResponse) execute(new GetMediaAlarmCommand(session));
		// encode fails if the alarm list, criteria included, holds any class that is not
		// Serializable or that is an OpenJPA class.
		encode(all);
		List<MediaAlarm> alarms = all.getAlarms();
		// jitter from fill comes first and drops second, so index 1 is drops, checked here for the
		// level 2 set before its second save.
		assertEquals("jitter drops", names(alarms));
		assertEquals(Integer.valueOf(2), alarms.get(1).getLevel());
		assertEquals("PKTS_DROPPED", ((SimpleCriterion) alarms.get(1).getCriterion()).getFieldName());
		// Removing returns the removed id, and afterwards the list holds only the seeded alarm.
		RemoveMediaAlarmResponse removed = (RemoveMediaAlarmResponse) execute(new RemoveMediaAlarmCommand(session, saved));
		assertEquals(saved.getId(), removed.getOldId());
		assertEquals("jitter", names(((GetMediaAlarmResponse) execute(new GetMediaAlarmCommand(session))).getAlarms()));
	}

	@Test
	public void applicationsAreSavedUnderUniqueNamesRemovedAndSwapped() throws Exception {
		MediaApplication fax = new MediaApplication();
		fax.setName("fax");
		fax.setCriterion(new SimpleCriterion("DST_PORT", "NUMBER_EQUALS", "5070"));
		MediaApplication saved = ((SaveMediaApplicationResponse) execute(new SaveMediaApplicationCommand(session, fax))).getSavedApplication();
		assertTrue(saved.getId() > 0);
		MediaApplication twin = new MediaApplication();
		twin.setName("voice");
		twin.setCriterion(new SimpleCriterion("DST_PORT", "NUMBER_EQUALS", "5080"));
		// A second application named voice is refused: the response carries the error text and no
		// application. execute accepts this response type whether or not it reports success.
		SaveMediaApplicationResponse refused = (SaveMediaApplicationResponse) execute(new SaveMediaApplicationCommand(session, twin));
		assertEquals("Application with given name already exists.", refused.getError());
		assertNull(refused.getSavedApplication());
		// fax is removed again, so the listing below holds only the two seeded applications.
		assertEquals(Long.valueOf(saved.getId()),
				((RemoveMediaApplicationResponse) execute(new RemoveMediaApplicationCommand(session, saved))).getOldId());

		List<MediaApplication> apps = ((GetMediaApplicationResponse) execute(new GetMediaApplicationCommand(session))).getApplications();
		assertEquals("voice video", names(apps));
		// Swapping list positions 0 and 1 gives voice, the first application, the ordering 2 that
		// video had. The index passed as the second comes back unchanged.
		SwapOrderMediaApplicationResponse swapped = (SwapOrderMediaApplicationResponse) execute(
				new SwapOrderMediaApplicationCommand(session, 0, apps.get(0), 1, apps.get(1)));
		assertEquals(2, swapped.getApplication1().getOrdering());
		assertEquals(1, swapped.getIndex2());
		// The new order stays in the database, so later tests see video before voice.
		assertEquals("video voice", names(((GetMediaApplicationResponse) execute(new GetMediaApplicationCommand(session))).getApplications()));
	}

	@Test
	public void propertiesGetTheirDefaultsWrittenAndAreSet() throws Exception {
		MediaPropertiesGetResponse got = (MediaPropertiesGetResponse) execute(new MediaPropertiesGetCommand(session, false));
		// properties() lists socket, interval, refresh, cleanup, days and gigabytes. Because fill
		// deleted the property rows, the defaults are returned here.
		assertEquals("2055 60 3 30 30 8.0", properties(got.getProperties()));
		assertEquals(Long.valueOf(4), got.getCount());
		assertTrue(got.getSize() > 0);
		MediaProperties changed = got.getProperties();
		changed.setSocket(9995);
		changed.setGigabytes(2.5);
		// Only socket and gigabytes change, so the second read must differ from the defaults in
		// exactly those two values.
		MediaPropertiesSetCommand set = new MediaPropertiesSetCommand(session, true);
		set.setProperties(changed);
		assertTrue(((MediaPropertiesSetResponse) execute(set)).isSuccess());
		got = (MediaPropertiesGetResponse) execute(new MediaPropertiesGetCommand(session, false));
		assertEquals("9995 60 3 30 30 2.5", properties(got.getProperties()));
	}

	@Test
	public void overviewGivesTheTopConversationsOfTheHourWithNames() throws Exception {
		// Ranked by CNTR_BYTES, the three conversations in HOUR come in descending bytes: A 3000,
		// B 2000, C 1000. The map names protocol 17, port 5060 and DSCP codes 46 and 34.
		GetTopConversationsResponse byVolume = (GetTopConversationsResponse) execute(
				new GetTopConversationsCommand(session, HOUR, MediaFlowType.CNTR_BYTES.type()));
		assertEquals(ids(a, b, c), ids(byVolume.getTop()));
		assertEquals("UDP", byVolume.getMap().get(new MapKey(MapCategory.PROTOCOL, 17)));
		assertEquals("sip", byVolume.getMap().get(new MapKey(MapCategory.PORT, 5060)));
		assertEquals("EF", byVolume.getMap().get(new MapKey(MapCategory.DSCP, 46)));
		assertEquals("AF41", byVolume.getMap().get(new MapKey(MapCategory.DSCP, 34)));
		// B has no loss value
		GetTopConversationsResponse byLoss = (GetTopConversationsResponse) execute(
				new GetTopConversationsCommand(session, HOUR, MediaFlowType.TRANS_PKTS_LOST.type()));
		// Ranked by lost packets, only A (5) and C (1) have values.
		assertEquals(ids(a, c), ids(byLoss.getTop()));
		// A null flow type must fail. service.execute is called directly here because execute
		// would assert success.
		assertFalse(service.execute(new GetTopConversationsCommand(session, HOUR, null)).isSuccess());
	}

	@Test
	public void rawConversationsArePagedSortedAndFiltered() throws Exception {
		// Sorted by MaxBytes, descending, two rows a page: page one holds A and B of the three
		// conversations in HOUR, and page two, from index 2, holds only C.
		GetConversationsResponse first = raw(0, 2);
		assertEquals(3, first.getTotalLength());
		assertEquals(ids(a, b), ids(first.getConversations()));
		assertEquals("EF", first.getMap().get(new MapKey(MapCategory.DSCP, 46)));
		assertEquals(ids(c), ids(raw(2, 2).getConversations()));
		// The port filter matches the name sip against destination ports. Only A has 5060; B's
		// port is 40000 and C's is 5004.
		assertEquals(ids(a), ids(raw(0, 20, new RequestFilter(MediaConversationFilters.PORT_FILTER, "DstPort", "sip")).getConversations()));
		// The application filter takes a comma-separated list. Only C, whose application is none,
		// matches in HOUR, since A and B are voice and D lies outside the hour.
		assertEquals(ids(c), ids(raw(0, 20, new RequestFilter(MediaConversationFilters.APPLICATION_NAME_FILTER, "Application", "video, none"))
				.getConversations()));
		// An address that cannot be parsed does not fail the command: the command succeeds, puts
		// the message in getFilterErrors and returns no rows.
		GetConversationsResponse bad = raw(0, 20, new RequestFilter(MediaConversationFilters.IP_FILTER, "SrcAddr", "10.0.0.300"));
		assertTrue(bad.isSuccess());
		assertEquals(Arrays.asList("Invalid IP address format 10.0.0.300"), bad.getFilterErrors());
		assertEquals(0, bad.getTotalLength());
	}

	@Test
	public void conversationHasItsExportersInHopOrderWithAlarmsAndItsReverse() throws Exception {
		// A's data has two statistics entries and is bidirectional, as its reverse B is stored.
		// Its exporters come as R1 then R2 in hop order, with R2 at hop 2.
		GetConversationDataResponse data = (GetConversationDataResponse) execute(new GetConversationDataCommand(session, a.getId()));
		assertEquals(a.getId(), data.getActive().getId());
		assertEquals(2, data.getActive().getStatistics().size());
		assertTrue(data.isBidirectional());
		List<ExporterFlow> exporters = data.getExporters();
		assertEquals(Arrays.asList(R1, R2), Arrays.asList(exporters.get(0).getExporterAddress(), exporters.get(1).getExporterAddress()));
		assertEquals(Integer.valueOf(2), exporters.get(1).getHop());
		// R1 holds A's two samples; the first, at 60 s, has jitter 9000.
		assertEquals(2, exporters.get(0).getSamples().size());
		assertEquals(Long.valueOf(9000), exporters.get(0).getSamples().get(0).getLongFor(MediaFlowType.RTP_JITTER_MAX.type()));
		// a clip within one sample (70 s to 100 s) still counts that sample
		assertEquals(Long.valueOf(9000), exporters.get(0).getCalculated(MediaFlowType.RTP_JITTER_MAX.type(), OperationType.MAXIMUM,
				new Timeframe(new Date(T + 70 * S), new Date(T + 100 * S))));
		// At R1, alarm level 3 counts 2: the jitter events e1 and e2.
		assertEquals(Integer.valueOf(2), exporters.get(0).getAlarmStats().get(3));
		assertEquals("sip", exporters.get(0).getDestinationPortMapping());
		// loss, which has no stored alarm, comes first with condition "-". jitter follows with its
		// two events on A and its criterion written as text.
		List<AlarmDetails> alarms = data.getAlarmDetails().getAlarms();
		assertEquals("loss -", alarms.get(0).getName() + " " + alarms.get(0).getCondition());
		assertEquals("jitter 2", alarms.get(1).getName() + " " + alarms.get(1).getCount());
		assertEquals("JITTER > 5000 OR PKTS_LOST > 3", alarms.get(1).getCondition().trim());
		// Thresholds are keyed by flow type, one list per type: 5000 for maximum jitter and 3 for
		// lost packets, both taken from the jitter alarm's criteria.
		assertEquals(5000.0, data.getAlarmDetails().getThresholds().get(MediaFlowType.RTP_JITTER_MAX.type()).get(0).getValue(), 0);
		assertEquals(3.0, data.getAlarmDetails().getThresholds().get(MediaFlowType.TRANS_PKTS_LOST.type()).get(0).getValue(), 0);
		encode(data);

		// The reverse of A is B, seen only at R1 and with no alarm details. B's own data shows its
		// single exporter without a hop.
		GetReverseConversationResponse reverse = (GetReverseConversationResponse) execute(new GetReverseConversationCommand(session, data.getActive()));
		assertEquals(b.getId(), reverse.getReverse().getId());
		assertEquals(Collections.singleton(R1), reverse.getExporters().keySet());
		assertNull(reverse.getAlarmDetails());
		assertNull(((GetConversationDataResponse) execute(new GetConversationDataCommand(session, b.getId()))).getExporters().get(0).getHop());
	}

	@Test
	public void routerGivesTheOtherConversationsOnTheSameInterfacesAndTheHops() throws Exception {
		// A's first exporter, R1, is the flow the router command compares against.
		ExporterFlow main = ((GetConversationDataResponse) execute(new GetConversationDataCommand(session, a.getId()))).getExporters().get(0);
		GetRouterDataResponse router = (GetRouterDataResponse) execute(new GetRouterDataCommand(session, R1, main));
		// Only C shares A's input interface at R1, so the list has one row.
		assertEquals(1, router.getList().size());
		assertEquals(c.getId(), router.getList().get(0).getConversationId());
		assertEquals("UDP", router.getList().get(0).getProtocolMapping());
		// The hops list R1 with input interface 1 and R2 with 3, the values A's samples carry at
		// each exporter.
		assertEquals(2, router.getHops().size());
		assertEquals("192.0.2.1 1 192.0.2.2 3", router.getHops().get(0).getIp() + " " + router.getHops().get(0).getInterfaceIn() + " "
				+ router.getHops().get(1).getIp() + " " + router.getHops().get(1).getInterfaceIn());
	}

	@Test
	public void eventsAreGroupedByAlarmAndConversationPageByPage() throws Exception {
		// Page one of the grouped events, two groups a page: three groups in all, with the two
		// jitter groups first by start.
		GetAllEventsResponse first = events("All", 0);
		assertEquals(3, first.getSize());
		assertEquals("jitter jitter", names(first.getMainRowEvents()));
		// A group key is the alarm name, a colon, and the event's source description, which ends
		// with A's id.
		String groupA = "jitter:" + e1.getSourceDescription();
		assertEquals(Integer.valueOf(2), first.getNumOfOccurrences().get(groupA));
		// The list has eight counters, and index 3 holds A's two level-3 jitter events.
		assertEquals(Arrays.asList(0, 0, 0, 2, 0, 0, 0, 0), first.getLevelCounters().get(groupA));
		// Four durations: a start and an end for each of the two events, the pair layout
		// EventGroupActivityStatus reads.
		assertEquals(4, first.getGroupDurations().get(groupA).size());
		encode(first);
		// Page two, starting at index 2, holds the remaining loss group.
		assertEquals("loss", names(events("All", 2).getMainRowEvents()));
		// Asking for one group's sub rows returns its events, e1 then e2.
		GetAllEventsResponse group = (GetAllEventsResponse) execute(new GetAllEventsCommand(session, null, HOUR, null, null, true, groupA));
		assertEquals(Arrays.asList(e1.getId(), e2.getId()), Arrays.asList(group.getSubRowEvents().get(0).getId(), group.getSubRowEvents().get(1).getId()));
		// Active keeps only e2, whose end is null.
		GetAllEventsResponse active = events("Active", 0);
		assertEquals(1, active.getSize());
		assertNull(active.getMainRowEvents().get(0).getEndTime());

		GetConversationForEventResponse forEvent = (GetConversationForEventResponse) execute(new GetConversationForEventCommand(session, e1));
		assertEquals(a.getId(), forEvent.getConversationForEvent().getId());
		// R2 raised e3, so its exporter data is A's flow at R2: one sample, with application
		// voice.
		GetExporterDataForEventResponse exporter = (GetExporterDataForEventResponse) execute(new GetExporterDataForEventCommand(session, e3, R2));
		assertEquals(a.getId(), exporter.getParentConversation().getId());
		assertEquals(R2, exporter.getExporter().getExporterAddress());
		assertEquals(1, exporter.getExporter().getSamples().size());
		assertEquals("voice", exporter.getExporter().getApplication());
	}

	private static GetConversationsResponse raw(int start, int pageSize, RequestFilter... filters) throws Exception {
		// PagerRange takes start and page size. Rows are sorted by MaxBytes, and -1 gives the
		// descending order the tests expect.
		DataRequest request = new DataRequest(new PagerRange(start, pageSize, 0), "MaxBytes", -1, new ArrayList<RequestFilter>(Arrays.asList(filters)));
		return (GetConversationsResponse) execute(new GetConversationsCommand(session, HOUR, request));
	}

	/** Events of the hour, grouped, sorted by start, two groups a page. */
	private static GetAllEventsResponse events(String show, int start) throws Exception {
		DataRequest request = new DataRequest(new PagerRange(start, 2, 0), "startTime", 1, new ArrayList<RequestFilter>());
		// Grouped by ALARM_CONVERSATION. false and a null key ask for group rows; the sub-row
		// request in the events test passes true and a key instead.
		return (GetAllEventsResponse) execute(new GetAllEventsCommand(session, request, HOUR, show, "ALARM_CONVERSATION", false, null));
	}

	private static Response execute(Command<?> command) throws Exception {
		Response response = service.execute(command);
		// The command's class name becomes the failure message. A SaveMediaApplicationResponse
		// passes even when it reports no success, so the duplicate-name refusal can be checked.
		assertTrue(command.getClass().getSimpleName(), response.isSuccess() || response instanceof SaveMediaApplicationResponse);
		return response;
	}

	/** Encodes the response as the command service answers the browser, allowing no OpenJPA class. */
	private static void encode(Response response) throws Exception {
		// The policy serialises the fields of any Serializable class. It rejects a class that is
		// neither primitive nor Serializable, or whose name starts with the OpenJPA package, so
		// such a type left anywhere in the response fails the test.
		SerializationPolicy plain = new SerializationPolicy() {
			@Override
			public boolean shouldDeserializeFields(Class<?> clazz) {
				return shouldSerializeFields(clazz);
			}

			@Override
			public boolean shouldSerializeFields(Class<?> clazz) {
				return clazz != null && Serializable.class.isAssignableFrom(clazz);
			}

			@Override
			public void validateDeserialize(Class<?> clazz) throws SerializationException {
				validateSerialize(clazz);
			}

			@Override
			public void validateSerialize(Class<?> clazz) throws SerializationException {
				if (!clazz.isPrimitive() && !Serializable.class.isAssignableFrom(clazz) || clazz.getName().startsWith("org.apache.openjpa")) {
					throw new SerializationException(clazz.getName());
				}
			}
		};
		// SecureService.execute is passed as the method, and the response is encoded against that
		// method's declared return type.
		RPC.encodeResponseForSuccess(SecureService.class.getMethod("execute", Command.class), response, plain);
	}

	private static MediaConversation conversation(EntityManager em, String src, int srcPort, String dst, int dstPort, Integer dscp, long start, long end,
			Long bytes, Long loss, String application, String nbar) {
		MediaConversation conversation = new MediaConversation();
		conversation.setActive(false);
		conversation.setSrcAddr(IPAddressFactory.createAddress(src));
		conversation.setSrcPort(srcPort);
		conversation.setDstAddr(IPAddressFactory.createAddress(dst));
		conversation.setDstPort(dstPort);
		// Every conversation is given protocol 17, which the map tests expect to be named UDP.
		conversation.setProtocol((short) 17);
		// A null DSCP stays null, as B's does.
		conversation.setDSCP(dscp == null ? null : dscp.shortValue());
		conversation.setStartTime(T + start * S);
		conversation.setEndTime(T + end * S);
		conversation.setMaxBytes(bytes);
		conversation.setMaxPacketLoss(loss);
		conversation.setApplication(application);
		conversation.setNBAR(nbar);
		em.persist(conversation);
		return conversation;
	}

	/** A sample of a minute from the start, as the exporter sent it. */
	private static void sample(EntityManager em, MediaConversation conversation, IPAddress exporter, long start, Integer ttl, int in, int out, long jitter) {
		Flow flow = new Flow();
		flow.setSrcAddr(conversation.getSrcAddr());
		flow.setSrcPort(conversation.getSrcPort());
		flow.setDstAddr(conversation.getDstAddr());
		flow.setDstPort(conversation.getDstPort());
		flow.setProtocol(17);
		flow.setExpAddr(exporter);
		// Each sample covers 60 s from its offset, so A's first sample at R1 spans 60 to 120 s and
		// contains the 70 to 100 s clip.
		flow.setFlowStart(T + start * S);
		flow.setFlowEnd(T + (start + 60) * S);
		// TTL and DSCP fields are added only when known, so B's sample has neither.
		if (ttl != null) {
			flow.addField(field(MediaFlowType.IP_TTL, ttl, 1));
		}
		if (conversation.getDSCP() != null) {
			flow.addField(field(MediaFlowType.IP_DSCP, conversation.getDSCP(), 1));
		}
		// Interface indexes and jitter are stored in 4 bytes, TTL and DSCP in 1.
		flow.addField(field(MediaFlowType.INPUT_SNMP, in, 4));
		flow.addField(field(MediaFlowType.OUTPUT_SNMP, out, 4));
		flow.addField(field(MediaFlowType.RTP_JITTER_MAX, jitter, 4));
		em.persist(flow);
		em.persist(new MediaSample(conversation, flow));
	}

	private static FlowField field(MediaFlowType type, long value, int length) {
		byte[] bytes = new byte[length];
		// Writes value big-endian into length bytes, lowest byte last. For example, 9000 in 4
		// bytes becomes 00 00 23 28; bits beyond length bytes are dropped.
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
		// The description ends with the conversation id, and the events test builds group keys
		// from it.
		event.setSourceDescription(conversation.getNBAR() + "/" + conversation.getApplication() + ", " + conversation.getSrcAddr() + ":"
				+ conversation.getSrcPort() + " >> " + conversation.getDstAddr() + ":" + conversation.getDstPort() + " (17) - ID:" + conversation.getId());
		event.setStartTime(new Date(T + start * S));
		event.setEndTime(end == null ? null : new Date(T + end * S));
		event.setModule("medianet");
		em.persist(event);
		em.persist(new MediaEvent(conversation, event));
		conversation.alarmTriggered(level);
		return event;
	}

	private static void application(EntityManager em, String name, int ordering, String dstPort) {
		MediaApplication application = new MediaApplication();
		application.setName(name);
		application.setOrdering(ordering);
		application.setCriterion(new SimpleCriterion("DST_PORT", "NUMBER_EQUALS", dstPort));
		em.persist(application);
	}

	private static String properties(MediaProperties p) {
		// The order matches the strings asserted in the properties test.
		return p.getSocket() + " " + p.getInterval() + " " + p.getRefresh() + " " + p.getCleanup() + " " + p.getDays() + " " + p.getGigabytes();
	}

	private static String names(List<?> items) {
		StringBuilder names = new StringBuilder();
		for (Object item : items) {
			// Alarms and applications give their names and events give their alarm name; an item
			// of any other type fails on the Event cast.
			String name = item instanceof MediaAlarm ? ((MediaAlarm) item).getName()
					: item instanceof MediaApplication ? ((MediaApplication) item).getName() : ((Event) item).getActivatorDescription();
			// Names are joined with single spaces, so assertions compare strings such as "jitter
			// drops".
			names.append(names.length() == 0 ? "" : " ").append(name);
		}
		return names.toString();
	}

	private static List<Long> ids(MediaConversation... conversations) {
		return ids(Arrays.asList(conversations));
	}

	/**
	 * Ids keep list order, so comparisons of these lists also check ordering.
	 */
	private static List<Long> ids(List<MediaConversation> conversations) {
		List<Long> ids = new ArrayList<Long>();
		for (MediaConversation conversation : conversations) {
			ids.add(conversation.getId());
		}
		return ids;
	}
}

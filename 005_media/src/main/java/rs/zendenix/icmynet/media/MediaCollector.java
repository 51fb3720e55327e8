/*
 * Runs on its own thread and takes flow records from a shared queue. NBAR template records build a
 * cache of application names. Media records become conversations, samples and alarm events that
 * are stored through JPA. run first loads the known exporters and the filter, application and
 * alarm rules. It then loops until the running flag is cleared: it checks the exporter limit,
 * converts each flow, applies the filters and matches the flow to a conversation. Writes share one
 * transaction that commits every hundred stored records or after trigger sets the commit flag from
 * another thread, and a stop finishes every open conversation in one last commit.
 */
package rs.zendenix.icmynet.media;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddressFactory;
import rs.zendenix.icmynet.flow.collector.cisco.flow.CFlow;
import rs.zendenix.icmynet.flow.collector.cisco.flow.CFlowField;
import rs.zendenix.icmynet.flow.collector.cisco.flow.CFlowType;
import rs.zendenix.icmynet.flow.collector.storage.QueueStorage;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.event.EventManager;
import rs.zendenix.icmynet.manager.event.EventManagerImpl;
import rs.zendenix.icmynet.manager.filter.FilterActionManagerImpl;
import rs.zendenix.icmynet.media.discovery.SnmpDiscovery;
import rs.zendenix.icmynet.media.nbar.NBARFlowType;
import rs.zendenix.icmynet.media.nbar.NBARId;
import rs.zendenix.icmynet.media.nbar.NBARInfo;
import rs.zendenix.icmynet.media.provider.ApplicationValueProvider;
import rs.zendenix.icmynet.media.provider.FilterValueProvider;
import rs.zendenix.icmynet.media.wrapper.ConversationId;
import rs.zendenix.icmynet.media.wrapper.ConversationWrapper;
import rs.zendenix.icmynet.model.device.Device;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.filter.actions.FilterActionSet;
import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.flow.FlowField;
import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaEvent;
import rs.zendenix.icmynet.model.media.MediaFlowType;
import rs.zendenix.icmynet.model.media.MediaSample;

/**
 * @category Runs as a separate thread, gets flow samples from the queue, filters them through
 *           configured rules and stores the conversations and samples into database. The filter
 *           rules of this service are loaded for the service name 'MEDIA'
 */
public class MediaCollector extends Thread {
	/**
	 * Sentinel values per field type; isFieldValid drops a field whose value equals its entry, so
	 * a TTL field holding 255 is never copied into a Flow.
	 */
	private static HashMap<Short, Long> mapOfInvalidValues = new HashMap<Short, Long>();
	private static final long SECOND = 1000L; // one second
	private static final long DEFAULT_INTERVAL = 60L; // 60 seconds
	private static final int TRANSACTION_LIMIT = 100; // Number of sample operations from queue
														// before commiting transaction to DB
	static {
		// The keys are short field types, so lookups in isFieldValid use the short from
		// CFlowField.getType.
		mapOfInvalidValues.put(MediaFlowType.IP_TTL.type(), new Long(255));
		mapOfInvalidValues.put(MediaFlowType.IP_DSCP.type(), new Long(255));
		mapOfInvalidValues.put(MediaFlowType.RATE_VAR_MEDIA_PKTS.type(), new Long(Integer.MAX_VALUE));
		mapOfInvalidValues.put(MediaFlowType.TRANS_PKTS_LOST_RATE.type(), new Long(65535));
	}
	private Logger logger = Logger.getLogger(MediaCollector.class);
	private QueueStorage queue; // Queue, put here the flows from collectors
	/**
	 * Held in seconds; convert multiplies it by SECOND to get the flow end in milliseconds.
	 */
	private Long interval = DEFAULT_INTERVAL; // Measurement interval
	private List<MediaAlarm> alarms; // Media jitter and packet loss thresholds
	private FilterActionSet filters; // Filter rules, serviceName = MEDIA
	/**
	 * Keyed by addresses, ports, protocol and RTP SSRC (see createId); an entry is removed once
	 * its conversation is no longer active.
	 */
	private HashMap<ConversationId, ConversationWrapper> conversations; // Active conversations
																		// known to the collector
	private HashSet<String> knownExporters; // IP addresses of all known exporters (+ DPI probes)
	/**
	 * Filled from NBAR template records; an id already cached is never overwritten, so the first
	 * name seen for an id is kept.
	 */
	private HashMap<NBARId, NBARInfo> knownApplications; // Cached values of NBAR applications
	private List<MediaApplication> userApplications; // List of user applications to set for
														// conversations
	private HashSet<String> allowedExporters; // List of exporters, flows from which can be accepted
												// (as restricted by the license)
	private int maxExporters; // Maximum number of exporters allowed by license
	/**
	 * Checked once per loop pass; clearing it ends the loop after the current flow and starts the
	 * final cleanup in run.
	 */
	private boolean run = true; // Run or stop this collector service
	/**
	 * Set by trigger on the scheduler thread and cleared in run after a commit, so at most one
	 * extra commit happens per trigger.
	 */
	private boolean commit = false; // Flag to force commit of database transaction
	/**
	 * These counters are only reported and reset by trigger; they do not affect processing.
	 */
	private long filteredOut = 0; // Number of discarded conversation samples from last counter
									// reset to next
	private long disallowed = 0; // Number of discarded conversation samples from disallowed
									// exporters
	private long accepted = 0; // Number of valid conversation samples from last counter reset to
								// next

	public MediaCollector(QueueStorage queue) {
		// The thread name shows up in log output; knownExporters, filters and userApplications
		// stay null until run loads them.
		super("MediaCollector");
		this.queue = queue;
		this.conversations = new HashMap<ConversationId, ConversationWrapper>();
		this.knownApplications = new HashMap<NBARId, NBARInfo>();
		this.allowedExporters = new HashSet<String>();
		this.alarms = new ArrayList<MediaAlarm>();
	}

	/**
	 * Gets called by the main service wrapper periodically, at times defined by interval of 1
	 * minute. Makes sure that database transaction is commited and that the filter counters are
	 * printed out and reset to zero.
	 * 
	 * @param time
	 */
	public void trigger(Date time) {
		// disallowed is printed but not reset here, so it keeps counting across calls while the
		// other counters restart at zero.
		logger.debug(queue.getFlowsDropped() + " flows dropped from queue, " + filteredOut + " media samples fitered out, " + accepted
				+ " media samples accepted, " + disallowed + " flows ignored due to license restrictions");
		queue.resetCounters();
		filteredOut = 0;
		accepted = 0;
		// Nothing is committed at this point; the commit happens when run stores its next record,
		// so with no incoming media flows the open batch waits.
		commit = true;
	}

	public void refresh() {
		logger.debug("Refreshing service parameters");
		loadConditions();
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public boolean isRunning() {
		return run;
	}

	public void setRunning(boolean running) {
		this.run = running;
	}

	/**
	 * Loads or reloads all devices known for real-time traffic analysis
	 */
	public void loadKnownExporters() {
		// A new set replaces the old one, so addresses found at runtime are forgotten and may be
		// discovered again after a reload.
		knownExporters = new HashSet<String>();
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			List<Device> list = em.createQuery("SELECT d FROM Device d", Device.class).getResultList();
			if (list != null) {
				for (Device device : list) {
					// Only devices with a first policy count as known; others start an SNMP
					// discovery when they first send media flows.
					if (device.getFirstPolicy() != null) {
						knownExporters.add(device.getIpAddress().toString());
					}
				}
			}
		} catch (Exception e) {
			logger.error("Error while loading known exporters from database - " + e.getMessage(), e);
		} finally {
			em.close();
		}
	}

	/**
	 * Reloads the user-defined customization rules as well as conditions for raising various
	 * events
	 */
	public void loadConditions() {
		// Cleared first so a failed load leaves filters null (every flow accepted) and no user
		// applications. alarms keeps its previous list if the query fails before its assignment.
		filters = null;
		userApplications = null;
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			FilterActionManagerImpl manager = new FilterActionManagerImpl(em);
			filters = manager.findByServiceName("MEDIA");
			userApplications = em.createNamedQuery("MEDIAAPP.getAll").getResultList();
			alarms = em.createNamedQuery("MEDIAALARM.getAll").getResultList();
			// Pushes the new alarm thresholds into conversations already in progress, not only
			// into ones created later.
			for (ConversationWrapper w : conversations.values()) {
				w.setAlarms(alarms);
			}
		} catch (Exception e) {
			logger.error("Error while loading media filters and applications from database - " + e.getMessage(), e);
		} finally {
			em.close();
		}
	}

	public int getMaximumExporters() {
		return this.maxExporters;
	}

	public void setMaximumExporters(int maxExporters) {
		// A changed limit empties the allowed set, so exporters are admitted again in arrival
		// order up to the new maximum.
		if (this.maxExporters != maxExporters) {
			logger.debug("Clearing allowed exporters list");
			allowedExporters.clear();
		}
		this.maxExporters = maxExporters;
	}

	@Override
	public void run() {
		// One EntityManager is kept for the whole life of the thread and closed in the finally
		// block.
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		try {
			logger.info("Starting Media collection");
			loadKnownExporters();
			loadConditions();
			int transactionTrigger = 0;
			while (run) {
				CFlow cFlow = null;
				try {
					// The record is cast to CFlow, so the queue must hold only Cisco flow records;
					// an interrupt leaves cFlow null and the loop checks run again.
					cFlow = (CFlow) queue.getFlow();
				} catch (InterruptedException e) {
				}
				if (cFlow != null) {
					if (!allowExporter(cFlow)) {
						disallowed++;
						continue;
					}
					// Tested before isMediaFlow, so a record carrying all three NBAR fields is
					// handled only as a template, even if it also has media counters.
					if (isNBARTemplate(cFlow)) {
						byte[] idBytes = cFlow.get(NBARFlowType.APPLICATION_ID.type());
						if (idBytes == null) {
							continue;
						} else {
							NBARId id = new NBARId(idBytes);
							if (knownApplications != null && !knownApplications.containsKey(id)) {
								byte[] name = cFlow.get(NBARFlowType.APPLICATION_NAME.type());
								byte[] desc = cFlow.get(NBARFlowType.APPLICATION_DESC.type());
								if (name != null && desc != null) {
									// Create application name string
									StringBuffer nameBuffer = new StringBuffer("");
									// Only bytes above zero are kept, so NUL padding and any byte
									// of 0x80 or more are left out of the name.
									for (byte b : name) {
										if (b > 0) {
											nameBuffer.append((char) b);
										}
									}
									// Create application desc string
									StringBuffer descBuffer = new StringBuffer("");
									for (byte b : desc) {
										if (b > 0) {
											descBuffer.append((char) b);
										}
									}
									// Create app info and save
									NBARInfo info = new NBARInfo(id, nameBuffer.toString(), descBuffer.toString());
									knownApplications.put(id, info);
									logger.debug("Adding NBAR info : " + info);
								}
							}
						}
					} else if (isMediaFlow(cFlow)) {
						Flow sample = convert(cFlow);
						if (conformsToFilters(sample)) {
							accepted++;
							try {
								// The address is added before discovery starts, so each new
								// exporter gets one SnmpDiscovery thread until the next
								// loadKnownExporters.
								if (knownExporters != null && !knownExporters.contains(sample.getExpAddr().toString())) {
									logger.debug("Exporter [" + sample.getExpAddr() + "] discovered");
									knownExporters.add(sample.getExpAddr().toString());
									SnmpDiscovery policyDiscovery = new SnmpDiscovery(sample.getExpAddr().toString());
									policyDiscovery.start();
								}
								ConversationId id = createId(sample);
								ConversationWrapper wrapper = conversations.get(id);
								List<Event> alarmsToPersist;
								Short mediaEvent = sample.getShortFor(MediaFlowType.MEDIA_EVENT_ERROR.type());
								// A set bit of value 2 marks the end of the conversation. Its
								// wrapper finishes, and sample becomes null so no sample row is
								// written. A stop for an unknown conversation leaves wrapper null
								// and writes nothing.
								if ((mediaEvent & 2) > 0) {
									if (wrapper != null) {
										alarmsToPersist = wrapper.finish(sample.getExpAddr(), sample.getFlowStart());
										Long bytesShouldBeZero = sample.getLongFor(MediaFlowType.CNTR_BYTES.type());
										if (bytesShouldBeZero > 0) {
											logger.warn("[" + sample.getExpAddr() + "] BYTES > 0 but sample has STOP");
										}
										sample = null;
									} else {
										alarmsToPersist = null;
									}
								} else {
									// The first sample of a new conversation creates the wrapper
									// and sets its NBAR name (if the id is cached) and its user
									// application before update is applied.
									if (wrapper == null) {
										logger.debug(id + " STARTED");
										wrapper = new ConversationWrapper(sample, alarms);
										FlowField nbarIdField = sample.getField(NBARFlowType.APPLICATION_ID.type());
										if (nbarIdField != null) {
											NBARId nbarId = new NBARId(nbarIdField.getValue());
											NBARInfo info = knownApplications != null ? knownApplications.get(nbarId) : null;
											if (info != null) {
												wrapper.getConversation().setNBAR(info.getName());
												logger.debug(id + " : assigned NBAR application " + info.getName());
											}
										}
										setUserApplication(wrapper.getConversation());
										conversations.put(id, wrapper);
									}
									alarmsToPersist = wrapper.update(sample);
								}
								if (wrapper != null) {
									// A batch transaction begins only when the counter is zero,
									// that is, on the first record after a commit or a rollback.
									if (transactionTrigger == 0) {
										em.getTransaction().begin();
									}
									// A conversation without an id is new and is persisted;
									// otherwise merge returns the managed copy, which replaces the
									// wrapper's reference for later updates.
									if (wrapper.getConversation().getId() == null) {
										em.persist(wrapper.getConversation());
									} else {
										wrapper.setConversation(em.merge(wrapper.getConversation()));
									}
									if (sample != null) {
										em.persist(sample);
										// The Flow must be persisted before the MediaSample that
										// links it to the conversation.
										MediaSample conversationSample = new MediaSample(wrapper.getConversation(), sample);
										em.persist(conversationSample);
									}
									EventManager eventManager = new EventManagerImpl();
									eventManager.setEm(em);
									if (alarmsToPersist != null && alarmsToPersist.size() > 0) {
										for (Event a : alarmsToPersist) {
											// New events also get a MediaEvent link to the
											// conversation; events that already have an id are
											// only saved again.
											if (a.getId() == null) {
												a = eventManager.saveEvent(a, "medianet");
												MediaEvent ce = new MediaEvent(wrapper.getConversation(), a);
												em.persist(ce);
											} else {
												eventManager.saveEvent(a, "medianet");
											}
										}
									}
									// For example, after 99 stored records the 100th commits; a
									// pending trigger commits sooner and resets the count too.
									if (++transactionTrigger == TRANSACTION_LIMIT || commit) {
										em.getTransaction().commit();
										transactionTrigger = 0;
										commit = false;
									}
									// Removal comes after the database work so that the last state
									// of a finished conversation is saved first.
									if (!wrapper.getConversation().getActive()) {
										logger.debug(id + " FINISHED");
										conversations.remove(id);
									}
								}
							} catch (Exception e) {
								// A rollback drops every uncommitted sample in the current batch,
								// not only this flow's; the next flow begins a new batch.
								if (em.getTransaction().isActive()) {
									em.getTransaction().rollback();
								}
								transactionTrigger = 0;
								logger.error("Flow processing error - " + e.getMessage(), e);
							}
						} else {
							filteredOut++;
						}
					}
				}
			}
			try {
				logger.debug("Finalizing Media collection");
				EventManager eventManager = new EventManagerImpl();
				eventManager.setEm(em);
				// A batch left open by the loop is reused, so its uncommitted records are
				// committed together with the final conversation states.
				if (!em.getTransaction().isActive()) {
					logger.debug("No active transaction found, creating a new one");
					em.getTransaction().begin();
				}
				for (ConversationWrapper w : conversations.values()) {
					// finishAll closes each remaining conversation; its events are saved and the
					// merged conversation is written in the same transaction.
					List<Event> events = w.finishAll();
					em.merge(w.getConversation());
					if (events != null && events.size() > 0) {
						for (Event e : events) {
							eventManager.saveEvent(e, "medianet");
						}
					}
				}
				em.getTransaction().commit();
			} catch (Exception e) {
				// Any failure during cleanup rolls back both the open batch and the final
				// conversation updates.
				if (em.getTransaction().isActive()) {
					em.getTransaction().rollback();
				}
				logger.error("Final cleanup error - " + e.getMessage(), e);
			}
		} catch (IllegalArgumentException e) {
			logger.fatal("IllegalArgumentException caught - " + e.getMessage(), e);
		} catch (Exception e) {
			logger.fatal("Uncaught exception - " + e.getMessage(), e);
		} finally {
			em.close();
			logger.info("Stopping Media collection");
		}
	}

	/**
	 * Two samples belong to the same conversation only when all six values match; a different SSRC
	 * on the same ports starts a separate conversation.
	 */
	private ConversationId createId(Flow sample) {
		ConversationId id = new ConversationId();
		id.setSourceAddress(sample.getSrcAddr());
		id.setSourcePort(sample.getSrcPort());
		id.setDestinationAddress(sample.getDstAddr());
		id.setDestinationPort(sample.getDstPort());
		id.setProtocol(sample.getProtocol());
		id.setSSRC(sample.getLongFor(MediaFlowType.RTP_SSRC.type()));
		return id;
	}

	private Flow convert(CFlow cFlow) throws IllegalArgumentException {
		Flow flow = new Flow();
		CFlowField field = null;
		// IPv4 is tried first, and the IPv6 field is used only when there is no IPv4 field; the
		// same order applies to the destination.
		field = cFlow.getField(CFlowType.IPV4_SRC_ADDR.type());
		if (field == null)
			field = cFlow.getField(CFlowType.IPV6_SRC_ADDR.type());
		if (field != null)
			flow.setSrcAddr(IPAddressFactory.createAddress(field.getValue()));
		field = cFlow.getField(CFlowType.L4_SRC_PORT.type());
		if (field != null)
			flow.setSrcPort(field.getValueAsInteger());
		field = cFlow.getField(CFlowType.IPV4_DST_ADDR.type());
		if (field == null)
			field = cFlow.getField(CFlowType.IPV6_DST_ADDR.type());
		if (field != null)
			flow.setDstAddr(IPAddressFactory.createAddress(field.getValue()));
		field = cFlow.getField(CFlowType.L4_DST_PORT.type());
		if (field != null)
			flow.setDstPort(field.getValueAsInteger());
		field = cFlow.getField(CFlowType.PROTOCOL.type());
		if (field != null)
			flow.setProtocol(field.getValueAsInteger());
		Long intervalTimestamp = getTimestamp(cFlow.get(MediaFlowType.MON_INT_START_TIME.type()));
		if (intervalTimestamp != null) {
			flow.setFlowStart(intervalTimestamp);
			// For example, with a start of T ms and an interval of 60, the end is T + 60000.
			flow.setFlowEnd(intervalTimestamp + this.interval * SECOND);
		}
		flow.setExpAddr(IPAddressFactory.createAddress(cFlow.getExporterAddress()));
		// Address, port and protocol are set above whether valid or not; only this copy of the raw
		// fields is checked by isFieldValid.
		for (CFlowField cField : cFlow.getFields().values()) {
			if (isFieldValid(cField)) {
				flow.addField(new FlowField(cField.getType(), cField.getValue()));
			}
		}
		return flow;
	}

	private boolean isFieldValid(CFlowField field) {
		Long invalidValue = mapOfInvalidValues.get(field.getType());
		if (invalidValue != null && invalidValue.equals(field.getValueAsLong())) {
			return false;
		}
		// A field whose bytes are all 0xFF is invalid; for example, a 2-byte field holding FF FF
		// is dropped, while FF 00 is kept.
		short ffBytes = 0;
		for (byte singleByte : field.getValue()) {
			if (singleByte == ((byte) 0xFF)) {
				ffBytes++;
			}
		}
		if (ffBytes == field.getLength()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 8 bytes represent 64 bits of NTP data. The first 4 bytes signify second-accurate data, while
	 * the rest represent fractions of a second.
	 * 
	 * @param value
	 * @return
	 */
	private Long getTimestamp(byte[] value) {
		// Any other length, or a missing field, gives null, and convert then leaves the flow start
		// and end unset.
		if (value != null && value.length == 8) {
			long timestamp = 0;
			long offset = 0;
			for (int i = 0; i < 4; i++) {
				// Bytes are read as unsigned big-endian values.
				timestamp += value[i] < 0 ? 256 + value[i] : (int) value[i];
				offset += value[i + 4] < 0 ? 256 + value[i + 4] : (int) value[i + 4];
				if (i < 3) {
					// The shift comes after every byte but the last, which builds each 4-byte half
					// as a 32-bit big-endian number.
					timestamp <<= 8;
					offset <<= 8;
				}
			}
			// NTP seconds count from 1900; 2208988800 seconds later is the Unix epoch (1970).
			timestamp = (timestamp - 2208988800L) * 1000;
			// The fraction counts 2^32 units a second, so 0x80000000 gives 500 ms.
			offset = offset * 1000 >> 32;
			// For example, 2208988801 seconds with a fraction of 0x40000000 gives 1000 + 250 =
			// 1250 ms after the Unix epoch.
			return new Long(timestamp + offset);
		}
		return null;
	}

	private boolean conformsToFilters(Flow flow) {
		// With no rule set loaded, every media flow passes.
		if (filters == null) {
			return true;
		}
		String outcome = filters.getOutcome(flow, FilterValueProvider.getInstance());
		// Only the exact outcome "ACCEPT" passes; a null or any other outcome counts the sample as
		// filtered out.
		if (outcome != null && outcome.equals("ACCEPT")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean allowExporter(CFlow flow) {
		// A negative maximum lifts the limit. With a maximum of 1, the first exporter seen is
		// admitted and flows from any other exporter are refused until the limit changes.
		if (maxExporters < 0) {
			return true;
		}
		String exporter = IPAddressFactory.createAddress(flow.getExporterAddress()).toString();
		if (allowedExporters.contains(exporter)) {
			return true;
		} else if (allowedExporters.size() < maxExporters) {
			allowedExporters.add(exporter);
			logger.debug("Allowing flows from " + exporter + ". " + allowedExporters.size() + " exporter(s) allowed out of maximum " + maxExporters);
			return true;
		}
		return false;
	}

	private boolean isMediaFlow(CFlow flow) {
		// A record counts as media by the presence of the media byte counter field alone.
		if (flow.getField(MediaFlowType.CNTR_MEDIA_BYTES.type()) != null) {
			return true;
		}
		return false;
	}

	private boolean isNBARTemplate(CFlow flow) {
		// All three NBAR fields must be present; a record with only an application id is not
		// treated as a template.
		if (flow.getField(NBARFlowType.APPLICATION_ID.type()) != null && flow.getField(NBARFlowType.APPLICATION_NAME.type()) != null
				&& flow.getField(NBARFlowType.APPLICATION_DESC.type()) != null) {
			return true;
		}
		return false;
	}

	private void setUserApplication(MediaConversation c) {
		if (userApplications != null && userApplications.size() > 0) {
			// Applications are tried in list order and the first criterion that matches sets the
			// name; if none match, the conversation keeps no user application.
			for (MediaApplication app : userApplications) {
				if (app.getCriterion().eval(c, ApplicationValueProvider.getInstance())) {
					c.setApplication(app.getName());
					break;
				}
			}
		}
	}
}

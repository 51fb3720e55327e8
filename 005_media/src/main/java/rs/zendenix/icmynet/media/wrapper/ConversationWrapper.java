/*
 * Tracks one media conversation built from flow samples that may arrive from several exporters.
 * update routes each sample to a per-exporter ExporterWrapper keyed by exporter address, folds its
 * values into the conversation's min/max statistics and start/end span, and evaluates every
 * configured alarm against the sample to open or close alarm events. finish drops one exporter and
 * finishAll drops them all, closing their open events, and the conversation is marked inactive
 * once no exporter remains. Each of these methods returns the events that the call opened or
 * closed.
 */
package rs.zendenix.icmynet.media.wrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.media.provider.AlarmValueProvider;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaFlowType;

public class ConversationWrapper {
	
	private MediaConversation conversation;
	/**
	 * Exporter address to its wrapper; an entry lives from the first sample from that address
	 * until finish or finishAll removes it.
	 */
	private HashMap<IPAddress, ExporterWrapper> exporters;
	
	/**
	 * Every exporter address ever seen, never cleared, so an exporter that is finished and later
	 * reports again is not counted twice.
	 */
	private HashSet<IPAddress> exporterHistory;

	/**
	 * Alarm definitions checked on each update; the given list is kept by reference, so changes to
	 * the caller's list take effect on the next update.
	 */
	private List<MediaAlarm> alarms;

	/**
	 * Copies the tuple, DSCP and SSRC from this sample only; no exporter and no statistics are
	 * recorded until update is called.
	 */
	public ConversationWrapper(Flow sample, List<MediaAlarm> alarms) {

		conversation = new MediaConversation();
		conversation.setActive(true);
		conversation.setDSCP(sample.getShortFor(MediaFlowType.IP_DSCP.type()));
		conversation.setDstAddr(sample.getDstAddr());
		conversation.setDstPort(sample.getDstPort());
		conversation.setProtocol((short)sample.getProtocol());
		conversation.setSrcAddr(sample.getSrcAddr());
		conversation.setSrcPort(sample.getSrcPort());
		conversation.setSSRC(sample.getLongFor(MediaFlowType.RTP_SSRC.type()));
		
		exporters = new HashMap<>();
		
		exporterHistory = new HashSet<>();

		this.alarms = alarms;
	}

	public MediaConversation getConversation() {
		return conversation;
	}

	public void setConversation(MediaConversation conversation) {
		this.conversation = conversation;
	}

	public void setAlarms(List<MediaAlarm> alarms) {
		this.alarms = alarms;
	}

	/**
	 * Returns null when the address has no exporter; otherwise whatever removeAllAlarms returns,
	 * with each event given endTime as its end.
	 */
	public List<Event> finish(IPAddress address, long endTime) {

		ExporterWrapper exporter = exporters.get(address);

		List<Event> changedAlarms = null;

		if (exporter != null) {
			changedAlarms = exporter.removeAllAlarms();
			if ((changedAlarms != null) && (changedAlarms.size() > 0)) {
				for (Event event : changedAlarms) {
					event.setEndTime(new Date(endTime));
				}
			}
			// Removing the entry means a later sample from the same address builds a fresh
			// ExporterWrapper with no open events.
			exporters.remove(address);

			// Only the last exporter leaving marks the conversation inactive: with two exporters,
			// the first finish leaves it active.
			if (exporters.size() == 0) {
				conversation.setActive(false);
			}
		}

		return changedAlarms;
	}

	/**
	 * Unlike finish, always returns a list, possibly empty, and stamps end times with the current
	 * clock instead of a given time.
	 */
	public List<Event> finishAll() {

		List<Event> changedAlarms = new ArrayList<Event>();

		for (ExporterWrapper exporter : exporters.values()) {

			List<Event> exporterAlarms = exporter.removeAllAlarms();
			// A null result from an exporter is skipped rather than added.
			if (exporterAlarms == null) {
				continue;
			}

			for (Event event : exporterAlarms) {
				event.setEndTime(new Date(System.currentTimeMillis()));
			}

			changedAlarms.addAll(exporterAlarms);
		}

		exporters.clear();
		conversation.setActive(false);

		return changedAlarms;
	}

	/**
	 * The exporter is found or created and given the sample before updateFields runs, so the
	 * statistics include this sample; alarms are evaluated on the raw sample itself.
	 */
	public List<Event> update(Flow sample) {

		ExporterWrapper exporter = exporters.get(sample.getExpAddr());

		if (exporter == null) {
			
			// The exporter count grows only the first time an address appears: exporter A finished
			// and then reporting again leaves the count at 1.
			if (!exporterHistory.contains(sample.getExpAddr())) {
				exporterHistory.add(sample.getExpAddr());
				conversation.increaseExporterCount();
			}
			
			 exporter = new ExporterWrapper(sample);

			 // TTL is sampled only when a wrapper is created, that is on an exporter's first
			 // sample or its first after finish, not on every update.
			 Short ttl = sample.getShortFor(MediaFlowType.IP_TTL.type());
			 if (ttl != null) {
				//TTL min max
				if ((conversation.getMinTTL() == null) || (conversation.getMinTTL().shortValue() > ttl.shortValue())) {
					// A null bound means no TTL seen yet, so the first TTL sets both the minimum
					// and the maximum.
					conversation.setMinTTL(ttl);
				}
				if ((conversation.getMaxTTL() == null) || (conversation.getMaxTTL().shortValue() < ttl.shortValue())) {
					conversation.setMaxTTL(ttl);
				}
			 }

			 exporters.put(sample.getExpAddr(), exporter);
		}

		exporter.add(sample);

		updateFields(exporter);

		List<Event> changedAlarms = new ArrayList<>();

		// A null or empty alarm list skips evaluation, and the returned list is then empty, never
		// null.
		if ((alarms != null) && (alarms.size() > 0)) {

			for (MediaAlarm alarm : alarms) {

				// Open events are stored per exporter under the alarm id, so one alarm can be open
				// separately for each exporter of the conversation.
				Event alarmEvent = exporter.getAlarm(alarm.getId());

				// Each alarm reacts only to a change: true with no open event opens one dated from
				// the sample's flow start and reports it; true with an open event reports nothing;
				// false with an open event closes it at the flow start and reports it; false with
				// none does nothing.
				if (alarm.getCriterion().eval(sample, AlarmValueProvider.getInstance())) {

					if (alarmEvent == null) {

						alarmEvent = new Event();
						alarmEvent.setStartTime(new Date(sample.getFlowStart()));
						alarmEvent.setActivatorDescription(alarm.getName());
						alarmEvent.setLevel(alarm.getLevel());
						alarmEvent.setSourceIP(exporter.getExporter());
						// The description reads conversation fields, so getNBAR and getApplication
						// must be non-null by the time an alarm fires.
						alarmEvent.setSourceDescription(conversationString());
						alarmEvent.setStartMessage(alarm.getMessage());
						
						exporter.setAlarm(alarm.getId(), alarmEvent);
						changedAlarms.add(alarmEvent);
						
						// Only raising an alarm is passed to the conversation; clearing one makes
						// no call on it.
						conversation.alarmTriggered(alarm.getLevel());
					}
				}
				else {

					if (alarmEvent != null) {
						
						alarmEvent.setEndTime(new Date(sample.getFlowStart()));
						
						exporter.removeAlarm(alarm.getId());
						changedAlarms.add(alarmEvent);
					}
				}
			}
		}

		//start / end
		if ((conversation.getStartTime() == null) || (conversation.getStartTime() > sample.getFlowStart())) {
			// Widens the conversation's span: samples running 100 to 200 and then 50 to 150 give
			// start 50 and end 200.
			conversation.setStartTime(sample.getFlowStart());
		}

		if ((conversation.getEndTime() == null) || (conversation.getEndTime() < sample.getFlowEnd())) {
			conversation.setEndTime(sample.getFlowEnd());
		}

		return changedAlarms;
	}

	/**
	 * Folds the exporter's current values into running bounds on the conversation; a null bound is
	 * unset and takes the first value, and a null value leaves its bounds untouched. For example,
	 * bit rates 300, 120 and 500 over three updates leave min 120 and max 500.
	 */
	private void updateFields(ExporterWrapper exporter) {

		//min max for fields

		//RATE_BYTES
		Long value = exporter.getValue(MediaFlowType.RATE_BYTES.type());
		if (value != null) {
			if ((conversation.getMaxBitRate() == null) || (conversation.getMaxBitRate() < value)) {
				conversation.setMaxBitRate(value);
			}
			if ((conversation.getMinBitRate() == null) || (conversation.getMinBitRate() > value)) {
				conversation.setMinBitRate(value);
			}
		}

		//CNTR_BYTES
		value = exporter.getValue(MediaFlowType.CNTR_BYTES.type());
		if (value != null) {
			if ((conversation.getMaxBytes() == null) || (conversation.getMaxBytes() < value)) {
				conversation.setMaxBytes(value);
			}
			if ((conversation.getMinBytes() == null) || (conversation.getMinBytes() > value)) {
				conversation.setMinBytes(value);
			}
		}

		//TRANS_PKTS_LOSS_EVENTS
		value = exporter.getValue(MediaFlowType.TRANS_PKTS_LOSS_EVENTS.type());
		if (value != null) {
			if ((conversation.getMaxLossEvents() == null) || (conversation.getMaxLossEvents() < value)) {
				conversation.setMaxLossEvents(value);
			}
			if ((conversation.getMinLossEvents() == null) || (conversation.getMinLossEvents() > value)) {
				conversation.setMinLossEvents(value);
			}
		}

		//TRANS_PKTS_LOST_RATE
		value = exporter.getValue(MediaFlowType.TRANS_PKTS_LOST_RATE.type());
		if (value != null) {
			// Loss rate is stored as an Integer, so the long value is narrowed with intValue; rate
			// variation below is handled the same way.
			if ((conversation.getMaxLossRate() == null) || (conversation.getMaxLossRate().intValue() < value)) {
				conversation.setMaxLossRate(value.intValue());
			}
			if ((conversation.getMinLossRate() == null) || (conversation.getMinLossRate().intValue() > value)) {
				conversation.setMinLossRate(value.intValue());
			}
		}

		//RATE_MEDIA_BYTES
		value = exporter.getValue(MediaFlowType.RATE_MEDIA_BYTES.type());
		if (value != null) {
			if ((conversation.getMaxMediaBitRate() == null) || (conversation.getMaxMediaBitRate() < value)) {
				conversation.setMaxMediaBitRate(value);
			}
			if ((conversation.getMinMediaBitRate() == null) || (conversation.getMinMediaBitRate() > value)) {
				conversation.setMinMediaBitRate(value);
			}
		}

		//CNTR_MEDIA_BYTES
		value = exporter.getValue(MediaFlowType.CNTR_MEDIA_BYTES.type());
		if (value != null) {
			if ((conversation.getMaxMediaBytes() == null) || (conversation.getMaxMediaBytes() < value)) {
				conversation.setMaxMediaBytes(value);
			}
			if ((conversation.getMinMediaBytes() == null) || (conversation.getMinMediaBytes() > value)) {
				conversation.setMinMediaBytes(value);
			}
		}

		//RATE_MEDIA_PKTS
		value = exporter.getValue(MediaFlowType.RATE_MEDIA_PKTS.type());
		if (value != null) {
			if ((conversation.getMaxMediaPacketRate() == null) || (conversation.getMaxMediaPacketRate() < value)) {
				conversation.setMaxMediaPacketRate(value);
			}
			if ((conversation.getMinMediaPacketRate() == null) || (conversation.getMinMediaPacketRate() > value)) {
				conversation.setMinMediaPacketRate(value);
			}
		}

		//CNTR_MEDIA_PKTS
		value = exporter.getValue(MediaFlowType.CNTR_MEDIA_PKTS.type());
		if (value != null) {
			if ((conversation.getMaxMediaPackets() == null) || (conversation.getMaxMediaPackets() < value)) {
				conversation.setMaxMediaPackets(value);
			}
			if ((conversation.getMinMediaPackets() == null) || (conversation.getMinMediaPackets() > value)) {
				conversation.setMinMediaPackets(value);
			}
		}

		//RATE_VAR_MEDIA_PKTS
		value = exporter.getValue(MediaFlowType.RATE_VAR_MEDIA_PKTS.type());
		if (value != null) {
			if ((conversation.getMaxMediaRateVariation() == null) || (conversation.getMaxMediaRateVariation().intValue() < value)) {
				conversation.setMaxMediaRateVariation(value.intValue());
			}
			if ((conversation.getMinMediaRateVariation() == null) || (conversation.getMinMediaRateVariation().intValue() > value)) {
				conversation.setMinMediaRateVariation(value.intValue());
			}
		}

		//TRANS_PKTS_EXPECT
		value = exporter.getValue(MediaFlowType.TRANS_PKTS_EXPECT.type());
		if (value != null) {
			if ((conversation.getMaxPacketExpected() == null) || (conversation.getMaxPacketExpected() < value)) {
				conversation.setMaxPacketExpected(value);
			}
			if ((conversation.getMinPacketExpected() == null) || (conversation.getMinPacketExpected() > value)) {
				conversation.setMinPacketExpected(value);
			}
		}

		//TRANS_PKTS_LOST
		value = exporter.getValue(MediaFlowType.TRANS_PKTS_LOST.type());
		if (value != null) {
			if ((conversation.getMaxPacketLoss() == null) || (conversation.getMaxPacketLoss() < value)) {
				conversation.setMaxPacketLoss(value);
			}
			if ((conversation.getMinPacketLoss() == null) || (conversation.getMinPacketLoss() > value)) {
				conversation.setMinPacketLoss(value);
			}
		}

		//CNTR_PKTS
		value = exporter.getValue(MediaFlowType.CNTR_PKTS.type());
		if (value != null) {
			if ((conversation.getMaxPackets() == null) || (conversation.getMaxPackets() < value)) {
				conversation.setMaxPackets(value);
			}
			if ((conversation.getMinPackets() == null) || (conversation.getMinPackets() > value)) {
				conversation.setMinPackets(value);
			}
		}

		//TRANS_RTT
		value = exporter.getValue(MediaFlowType.TRANS_RTT.type());
		if (value != null) {
			if ((conversation.getMaxRTT() == null) || (conversation.getMaxRTT() < value)) {
				conversation.setMaxRTT(value);
			}
			if ((conversation.getMinRTT() == null) || (conversation.getMinRTT() > value)) {
				conversation.setMinRTT(value);
			}
		}

		//RTP_JITTER_MIN
		value = exporter.getValue(MediaFlowType.RTP_JITTER_MIN.type());
		// Jitter keeps only a lower bound from the minimum field and only an upper bound from the
		// maximum field.
		if (value != null) {
			if ((conversation.getMinJitter() == null) || (conversation.getMinJitter() > value)) {
				conversation.setMinJitter(value);
			}
		}

		//RTP_JITTER_MAX
		value = exporter.getValue(MediaFlowType.RTP_JITTER_MAX.type());
		if (value != null) {
			if ((conversation.getMaxJitter() == null) || (conversation.getMaxJitter() < value)) {
				conversation.setMaxJitter(value);
			}
		}

		//CNTR_PKTS_DROPPED
		value = exporter.getValue(MediaFlowType.CNTR_PKTS_DROPPED.type());
		if (value != null) {
			// Packet drops keep only the highest value seen.
			if ((conversation.getPacketDrops() == null) || (conversation.getPacketDrops() < value)) {
				conversation.setPacketDrops(value);
			}
		}
		
		//max media error cnt
		if ((conversation.getMaxMediaErrorCnt() == null) || (conversation.getMaxMediaErrorCnt() < exporter.getMediaErrors())) {
			conversation.setMaxMediaErrorCnt(exporter.getMediaErrors());
		}
	}

	/**
	 * Builds the alarm source text as nbar/application, src:port >> dst:port (protocol) - ID:id,
	 * writing "-" for an NBAR of "unknown" or an application of "none", for example "-/-, a:5004
	 * >> b:5006 (17) - ID:7".
	 */
	private String conversationString() {

		StringBuffer buffer = new StringBuffer();

		buffer.append(conversation.getNBAR().equals("unknown") ? "-" : conversation.getNBAR());
		buffer.append("/");
		buffer.append(conversation.getApplication().equals("none") ? "-" : conversation.getApplication());
		buffer.append(", ");
		buffer.append(conversation.getSrcAddr().toString());
		buffer.append(":");
		buffer.append(conversation.getSrcPort().toString());
		buffer.append(" >> ");
		buffer.append(conversation.getDstAddr());
		buffer.append(":");
		buffer.append(conversation.getDstPort().toString());
		buffer.append(" (");
		buffer.append(conversation.getProtocol().toString());
		buffer.append(")");
		
		buffer.append(" - ID:");
		buffer.append(conversation.getId());
		
		return buffer.toString();
	}
}

/*
 * Holds one media stream's identity and the ranges of its metrics as a JPA entity, plus a count of
 * the alarms raised on it for each level. The collector fills the values through the setters.
 * Alarms are recorded through alarmTriggered, which finds or creates the MediaAlarmStats row for a
 * level, and exporters are counted through increaseExporterCount. The statistics rows belong to
 * the conversation: with cascade ALL and orphan removal they are saved, loaded (eagerly) and
 * removed with it. The named query reaches a conversation from an event id through its MediaEvent
 * link.
 */
package rs.zendenix.icmynet.model.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.openjpa.persistence.Externalizer;
import org.apache.openjpa.persistence.Factory;
import org.apache.openjpa.persistence.Persistent;

import rs.zendenix.icmynet.common.address.IPAddress;

/**
 * A media stream (table flow.media_conversation): one 5-tuple and RTP SSRC, seen by one or more
 * exporters. Times are epoch milliseconds; the min and max values are the ranges the collector
 * folded from its samples. Addresses are stored as text. Getters are declared here, not inherited:
 * the browser's filters look them up by name.
 */
@Entity
@Table(name = "media_conversation")
@NamedQuery(name = "MEDIACONV.findConversationForEvent", query = "SELECT e.conversation FROM MediaEvent e WHERE e.event.id = :id_event")
public class MediaConversation implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A Boolean rather than a boolean, so a conversation whose active flag was never set reads as
	 * null, not false.
	 */
	private Boolean active;

	/**
	 * OpenJPA stores the address as its toString text and rebuilds it with
	 * IPAddressFactory.createAddress on load, so that text must be something createAddress can
	 * parse back.
	 */
	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress srcAddr;

	private Integer srcPort;

	/**
	 * Stored and rebuilt the same way as srcAddr.
	 */
	@Persistent
	@Externalizer("toString")
	@Factory("rs.zendenix.icmynet.common.address.IPAddressFactory.createAddress")
	private IPAddress dstAddr;

	private Integer dstPort;

	private Short protocol;

	/**
	 * DSCP, SSRC and NBAR keep upper-case field names, so their accessors are getDSCP, getSSRC and
	 * getNBAR, which are the names lookups by name must use.
	 */
	private Short DSCP;

	private Long SSRC;

	/**
	 * Holds the text "unknown" until a classification is set.
	 */
	private String NBAR = "unknown";

	/**
	 * Holds "none" until setApplication is called.
	 */
	private String application = "none";

	private Long startTime;

	private Long endTime;

	private Short minTTL;

	private Short maxTTL;

	private Long minBitRate;

	private Long maxBitRate;

	private Long minBytes;

	private Long maxBytes;

	private Long minLossEvents;

	private Long maxLossEvents;

	private Long minMediaBitRate;

	private Long maxMediaBitRate;

	private Long minMediaBytes;

	private Long maxMediaBytes;

	private Long minMediaPacketRate;

	private Long maxMediaPacketRate;

	private Long minMediaPackets;

	private Long maxMediaPackets;

	private Long minPacketExpected;

	private Long maxPacketExpected;

	private Long minPacketLoss;

	private Long maxPacketLoss;

	private Long minPackets;

	private Long maxPackets;

	private Long minRTT;

	private Long maxRTT;

	private Integer minLossRate;

	private Integer maxLossRate;

	private Integer minMediaRateVariation;

	private Integer maxMediaRateVariation;

	private Long minJitter;

	private Long maxJitter;

	/**
	 * Unlike the metrics around it, packet drops are kept as a single value, not as a min and max
	 * pair.
	 */
	private Long packetDrops;

	/**
	 * Only a maximum is kept for the media error count.
	 */
	private Integer maxMediaErrorCnt;

	/**
	 * Null until the first increaseExporterCount call.
	 */
	private Integer exporterCount;

	/** alarms raised, counted per level */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "id_conversation")
	private List<MediaAlarmStats> statistics = new ArrayList<MediaAlarmStats>();

	public Long getId() {
		return id;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public IPAddress getSrcAddr() {
		return srcAddr;
	}

	public void setSrcAddr(IPAddress srcAddr) {
		this.srcAddr = srcAddr;
	}

	public Integer getSrcPort() {
		return srcPort;
	}

	public void setSrcPort(Integer srcPort) {
		this.srcPort = srcPort;
	}

	public IPAddress getDstAddr() {
		return dstAddr;
	}

	public void setDstAddr(IPAddress dstAddr) {
		this.dstAddr = dstAddr;
	}

	public Integer getDstPort() {
		return dstPort;
	}

	public void setDstPort(Integer dstPort) {
		this.dstPort = dstPort;
	}

	public Short getProtocol() {
		return protocol;
	}

	public void setProtocol(Short protocol) {
		this.protocol = protocol;
	}

	public Short getDSCP() {
		return DSCP;
	}

	public void setDSCP(Short DSCP) {
		this.DSCP = DSCP;
	}

	public Long getSSRC() {
		return SSRC;
	}

	public void setSSRC(Long SSRC) {
		this.SSRC = SSRC;
	}

	public String getNBAR() {
		return NBAR;
	}

	public void setNBAR(String NBAR) {
		this.NBAR = NBAR;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public Short getMinTTL() {
		return minTTL;
	}

	public void setMinTTL(Short minTTL) {
		this.minTTL = minTTL;
	}

	public Short getMaxTTL() {
		return maxTTL;
	}

	public void setMaxTTL(Short maxTTL) {
		this.maxTTL = maxTTL;
	}

	public Long getMinBitRate() {
		return minBitRate;
	}

	public void setMinBitRate(Long minBitRate) {
		this.minBitRate = minBitRate;
	}

	public Long getMaxBitRate() {
		return maxBitRate;
	}

	public void setMaxBitRate(Long maxBitRate) {
		this.maxBitRate = maxBitRate;
	}

	public Long getMinBytes() {
		return minBytes;
	}

	public void setMinBytes(Long minBytes) {
		this.minBytes = minBytes;
	}

	public Long getMaxBytes() {
		return maxBytes;
	}

	public void setMaxBytes(Long maxBytes) {
		this.maxBytes = maxBytes;
	}

	public Long getMinLossEvents() {
		return minLossEvents;
	}

	public void setMinLossEvents(Long minLossEvents) {
		this.minLossEvents = minLossEvents;
	}

	public Long getMaxLossEvents() {
		return maxLossEvents;
	}

	public void setMaxLossEvents(Long maxLossEvents) {
		this.maxLossEvents = maxLossEvents;
	}

	public Long getMinMediaBitRate() {
		return minMediaBitRate;
	}

	public void setMinMediaBitRate(Long minMediaBitRate) {
		this.minMediaBitRate = minMediaBitRate;
	}

	public Long getMaxMediaBitRate() {
		return maxMediaBitRate;
	}

	public void setMaxMediaBitRate(Long maxMediaBitRate) {
		this.maxMediaBitRate = maxMediaBitRate;
	}

	public Long getMinMediaBytes() {
		return minMediaBytes;
	}

	public void setMinMediaBytes(Long minMediaBytes) {
		this.minMediaBytes = minMediaBytes;
	}

	public Long getMaxMediaBytes() {
		return maxMediaBytes;
	}

	public void setMaxMediaBytes(Long maxMediaBytes) {
		this.maxMediaBytes = maxMediaBytes;
	}

	public Long getMinMediaPacketRate() {
		return minMediaPacketRate;
	}

	public void setMinMediaPacketRate(Long minMediaPacketRate) {
		this.minMediaPacketRate = minMediaPacketRate;
	}

	public Long getMaxMediaPacketRate() {
		return maxMediaPacketRate;
	}

	public void setMaxMediaPacketRate(Long maxMediaPacketRate) {
		this.maxMediaPacketRate = maxMediaPacketRate;
	}

	public Long getMinMediaPackets() {
		return minMediaPackets;
	}

	public void setMinMediaPackets(Long minMediaPackets) {
		this.minMediaPackets = minMediaPackets;
	}

	public Long getMaxMediaPackets() {
		return maxMediaPackets;
	}

	public void setMaxMediaPackets(Long maxMediaPackets) {
		this.maxMediaPackets = maxMediaPackets;
	}

	public Long getMinPacketExpected() {
		return minPacketExpected;
	}

	public void setMinPacketExpected(Long minPacketExpected) {
		this.minPacketExpected = minPacketExpected;
	}

	public Long getMaxPacketExpected() {
		return maxPacketExpected;
	}

	public void setMaxPacketExpected(Long maxPacketExpected) {
		this.maxPacketExpected = maxPacketExpected;
	}

	public Long getMinPacketLoss() {
		return minPacketLoss;
	}

	public void setMinPacketLoss(Long minPacketLoss) {
		this.minPacketLoss = minPacketLoss;
	}

	public Long getMaxPacketLoss() {
		return maxPacketLoss;
	}

	public void setMaxPacketLoss(Long maxPacketLoss) {
		this.maxPacketLoss = maxPacketLoss;
	}

	public Long getMinPackets() {
		return minPackets;
	}

	public void setMinPackets(Long minPackets) {
		this.minPackets = minPackets;
	}

	public Long getMaxPackets() {
		return maxPackets;
	}

	public void setMaxPackets(Long maxPackets) {
		this.maxPackets = maxPackets;
	}

	public Long getMinRTT() {
		return minRTT;
	}

	public void setMinRTT(Long minRTT) {
		this.minRTT = minRTT;
	}

	public Long getMaxRTT() {
		return maxRTT;
	}

	public void setMaxRTT(Long maxRTT) {
		this.maxRTT = maxRTT;
	}

	public Integer getMinLossRate() {
		return minLossRate;
	}

	public void setMinLossRate(Integer minLossRate) {
		this.minLossRate = minLossRate;
	}

	public Integer getMaxLossRate() {
		return maxLossRate;
	}

	public void setMaxLossRate(Integer maxLossRate) {
		this.maxLossRate = maxLossRate;
	}

	public Integer getMinMediaRateVariation() {
		return minMediaRateVariation;
	}

	public void setMinMediaRateVariation(Integer minMediaRateVariation) {
		this.minMediaRateVariation = minMediaRateVariation;
	}

	public Integer getMaxMediaRateVariation() {
		return maxMediaRateVariation;
	}

	public void setMaxMediaRateVariation(Integer maxMediaRateVariation) {
		this.maxMediaRateVariation = maxMediaRateVariation;
	}

	public Long getMinJitter() {
		return minJitter;
	}

	public void setMinJitter(Long minJitter) {
		this.minJitter = minJitter;
	}

	public Long getMaxJitter() {
		return maxJitter;
	}

	public void setMaxJitter(Long maxJitter) {
		this.maxJitter = maxJitter;
	}

	public Long getPacketDrops() {
		return packetDrops;
	}

	public void setPacketDrops(Long packetDrops) {
		this.packetDrops = packetDrops;
	}

	public Integer getMaxMediaErrorCnt() {
		return maxMediaErrorCnt;
	}

	public void setMaxMediaErrorCnt(Integer maxMediaErrorCnt) {
		this.maxMediaErrorCnt = maxMediaErrorCnt;
	}

	public Integer getExporterCount() {
		return exporterCount;
	}

	public void increaseExporterCount() {
		// Treats a null count as zero, so on a new conversation the first call gives 1 and the
		// second gives 2; getExporterCount returns null before any call.
		exporterCount = exporterCount == null ? 1 : exporterCount + 1;
	}

	/**
	 * Returns the live list, so adding entries here changes what is persisted with the
	 * conversation, and an entry removed from it is deleted as an orphan.
	 */
	public List<MediaAlarmStats> getStatistics() {
		return statistics;
	}

	/** Counts one more alarm of the level. */
	public void alarmTriggered(int level) {
		// A linear scan for the row of this level. Because rows are added only after this scan
		// finds no match, the list holds at most one row per level, so the first match is the only
		// one.
		for (MediaAlarmStats stats : statistics) {
			// Levels are compared as ints; for example, a call with 4 matches the row whose stored
			// level is 4.
			if (stats.getLevel().intValue() == level) {
				stats.increase();
				// Returns at once, so one call counts the alarm once and never also creates a
				// second row for the same level.
				return;
			}
		}
		// No row exists for this level yet, so a new one is created at count 0, raised to 1 and
		// added; cascade ALL saves it with the conversation. For example, calls with levels 3, 3,
		// 5 leave rows for level 3 with count 2 and level 5 with count 1.
		MediaAlarmStats stats = new MediaAlarmStats(level);
		stats.increase();
		statistics.add(stats);
	}
}

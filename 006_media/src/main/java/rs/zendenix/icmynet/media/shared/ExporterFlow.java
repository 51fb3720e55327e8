/*
 * Collects flow samples into one record, taking its addressing, exporter and a few per-sample
 * fields from the first sample added and widening a start/end span with every sample. Mapping
 * strings, color, hop, NBAR, application and alarm counters are filled in from outside through
 * setters. getCalculated sends each request to a min, average, max or sum helper, which keeps only
 * samples that overlap the given timeframe and multiplies the two byte-rate field types by 8.
 * Results are kept per field type in four maps that belong to one timeframe and are all emptied
 * when a different timeframe object is passed.
 */
package rs.zendenix.icmynet.media.shared;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.media.MediaFlowType;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;

public class ExporterFlow implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until the first addSample, which is when it is created; getCommon returns null in that
	 * state.
	 */
	private List<Flow> samples;
	private Long convId;
	private IPAddress sourceAddress;
	private Integer sourcePort;
	private String sourcePortMapping;
	private IPAddress destinationAddress;
	private Integer destinationPort;
	private String destinationPortMapping;
	private Integer protocol;
	private String protocolMapping;
	private Long dscp;
	private String dscpMapping;
	private IPAddress exporterAddress;
	private Long ttl;
	private Integer hop;
	private Long in;
	private String interfaceInMapping;
	private Long out;
	private String interfaceOutMapping;
	/**
	 * Stays "-" until a setter replaces it.
	 */
	private String nbar = "-";
	private String application = "-";
	private String color;
	/**
	 * Eight counters indexed by alarm level, created all at zero on the first increaseAlarmCount
	 * unless a list was set before.
	 */
	private List<Integer> alarmStats;
	
	/**
	 * Earliest start and latest end over all added samples; null before the first sample.
	 */
	private Long flowStart;
	private Long flowEnd;
	
	/**
	 * Timeframe the four cache maps were filled for, compared by reference, so an equal but
	 * distinct object still empties the caches.
	 */
	private Timeframe cachedTimeframe;
	private HashMap<Short, Long> cacheMin;
	private HashMap<Short, Long> cacheAvg;
	private HashMap<Short, Long> cacheMax;
	private HashMap<Short, Long> cacheSum;
	
	public Long getConversationId() {
		return convId;
	}
	
	public void setConversationId(Long id) {
		this.convId = id;
	}
	
	public List<Flow> getSamples() {
		return samples;
	}
	
	/**
	 * Example: samples spanning 100–200 and then 150–300 leave the span at 100–300, whichever
	 * order they arrive in.
	 */
	public void addSample(Flow sample) {
		if (flowStart == null || flowStart > sample.getFlowStart())
			flowStart = sample.getFlowStart();
		if (flowEnd == null || flowEnd < sample.getFlowEnd())
			flowEnd = sample.getFlowEnd();
		// Only the first sample sets these fields; later samples are appended without being
		// compared against them.
		if (samples == null) {
			samples = new ArrayList<Flow>();
			sourceAddress = sample.getSrcAddr();
			sourcePort = sample.getSrcPort();
			destinationAddress = sample.getDstAddr();
			destinationPort = sample.getDstPort();
			protocol = sample.getProtocol();
			exporterAddress = sample.getExpAddr();
			// Non strict common values:
			ttl = sample.getLongFor(MediaFlowType.IP_TTL.type());
			in = sample.getLongFor(MediaFlowType.INPUT_SNMP.type());
			// TTL, interfaces and DSCP come from the first sample only and can be overwritten
			// later through their setters.
			out = sample.getLongFor(MediaFlowType.OUTPUT_SNMP.type());
			dscp = sample.getLongFor(MediaFlowType.IP_DSCP.type());
		}
		samples.add(sample);
	}
	
	public IPAddress getSourceAddress() {
		return sourceAddress;
	}
	
	public Integer getSourcePort() {
		return sourcePort;
	}
	
	public String getSourcePortMapping() {
		return sourcePortMapping;
	}
	
	public void setSourcePortMapping(String mapping) {
		this.sourcePortMapping = mapping;
	}
	
	public IPAddress getDestinationAddress() {
		return destinationAddress;
	}
	
	public Integer getDestinationPort() {
		return destinationPort;
	}
	
	public String getDestinationPortMapping() {
		return destinationPortMapping;
	}
	
	public void setDestinationPortMapping(String value) {
		this.destinationPortMapping = value;
	}
	
	public Integer getProtocol() {
		return protocol;
	}
	
	public String getProtocolMapping() {
		return protocolMapping;
	}
	
	public void setProtocolMapping(String value) {
		this.protocolMapping = value;
	}
	
	public Long getDSCP() {
		return dscp;
	}
	
	public void setDSCP(Long dscp) {
		this.dscp = dscp;
	}
	
	public String getDSCPMapping() {
		return dscpMapping;
	}
	
	public void setDSCPMapping(String value) {
		this.dscpMapping = value;
	}
	
	public IPAddress getExporterAddress() {
		return exporterAddress;
	}
	
	public Long getTTL() {
		return ttl;
	}
	
	public void setTTL(Long ttl) {
		this.ttl = ttl;
	}
	
	public Integer getHop() {
		return hop;
	}
	
	public void setHop(Integer hop) {
		this.hop = hop;
	}
	
	public Long getIn() {
		return in;
	}
	
	public void setIn(Long in) {
		this.in = in;
	}
	
	public String getInterfaceInMapping() {
		return interfaceInMapping;
	}
	
	public void setInterfaceInMapping(String value) {
		this.interfaceInMapping = value;
	}
	
	public Long getOut() {
		return out;
	}
	
	public void setOut(Long out) {
		this.out = out;
	}
	
	public String getInterfaceOutMapping() {
		return interfaceOutMapping;
	}
	
	public void setInterfaceOutMapping(String value) {
		this.interfaceOutMapping = value;
	}
	
	public String getColor() {
		return color;
	}
	
	public void setColor(String color) {
		this.color = color;
	}
	
	/**
	 * Writes 0 into flowStart when no sample was added, so a later addSample keeps 0 as the start
	 * unless a sample starts below 0.
	 */
	public Long getStart() {
		if (flowStart == null)
			flowStart = new Long(0L);
		return flowStart;
	}
	
	public Long getEnd() {
		if (flowEnd == null)
			flowEnd = new Long(0L);
		return flowEnd;
	}
	
	public String getNBAR() {
		return nbar;
	}
	
	public void setNBAR(String nbar) {
		this.nbar = nbar;
	}
	
	public String getApplication() {
		return application;
	}
	
	public void setApplication(String application) {
		this.application = application;
	}
	
	/**
	 * Reads the field from the first sample only, with no check that other samples agree.
	 */
	public Long getCommon(Short type) {
		if (samples == null || samples.size() == 0)
			return null;
		return samples.get(0).getLongFor(type);
	}
	
	public List<Integer> getAlarmStats() {
		return alarmStats;
	}
	
	public void setAlarmStats(List<Integer> stats) {
		this.alarmStats = stats;
	}
	
	/**
	 * Counts one more alarm at the given level; levels of 8 or more fall outside the list and are
	 * ignored.
	 */
	public void increaseAlarmCount(Integer level) {
		if (alarmStats == null) {
			alarmStats = new ArrayList<Integer>();
			for (int i = 0; i < 8; i++)
				alarmStats.add(0);
		}
		if (level < alarmStats.size())
			alarmStats.set(level, alarmStats.get(level) + 1);
	}
	
	/**
	 * Each helper checks the cache for this type and timeframe before scanning the samples.
	 */
	public Long getCalculated(Short type, OperationType operation, Timeframe timeframe) {
		switch (operation) {
			case MINIMUM: return getMin(type, timeframe);
			case AVERAGE: return getAvg(type, timeframe);
			case MAXIMUM: return getMax(type, timeframe);
			case SUM: return getSum(type, timeframe);
		}
		return null;
	}
	
	/////// SUM ///////
	
	private Long getSum(Short type, Timeframe timeframe) {
		if (cacheSum == null)
			cacheSum = new HashMap<Short, Long>();
		// Emptying the caches before the lookup keeps values computed for another timeframe from
		// being returned.
		if (timeframe != cachedTimeframe)
			clearCache(timeframe);
		Long sum = cacheSum.get(type);
		if (sum == null) {
			sum = calculateSum(type, timeframe);
			// A sum is never null, so it is always cached, even as 0 when no sample is in range.
			cacheSum.put(type, sum);
		}
		return sum;
	}
	
	private Long calculateSum(Short type, Timeframe timeframe) {
		// Starting at 0 makes an empty or out-of-range sample set sum to 0 rather than null.
		Long sum = Long.valueOf(0);
		for (Flow flow : samples) {
			if (isInRange(flow, timeframe)) {
				Long sampleValue = flow.getLongFor(type);
				if (sampleValue != null) {
					// Byte-rate field types are scaled by 8 before use, e.g. 1500 becomes 12000;
					// the same scaling is repeated in the min, max and average scans.
					if (type.equals(MediaFlowType.RATE_BYTES.type()) || type.equals(MediaFlowType.RATE_MEDIA_BYTES.type())) {
						sampleValue = sampleValue * 8L;
					}
					sum += sampleValue;
				}
			}
		}
		return sum;
	}
	
	/////// MIN ///////
	
	private Long getMin(Short type, Timeframe timeframe) {
		if (cacheMin == null)
			cacheMin = new HashMap<Short, Long>();
		if (timeframe != cachedTimeframe)
			clearCache(timeframe);
		Long min = cacheMin.get(type);
		if (min == null) {
			min = calculateMin(type, timeframe);
			// A null result is not cached, so a type with no values in range is scanned again on
			// every call.
			if (min != null)
				cacheMin.put(type, min);
		}
		return min;
	}
	
	private Long calculateMin(Short type, Timeframe timeframe) {
		Long min = null;
		for (Flow flow : samples) {
			if (isInRange(flow, timeframe)) {
				Long sampleValue = flow.getLongFor(type);
				if (sampleValue != null) {
					if (type.equals(MediaFlowType.RATE_BYTES.type()) || type.equals(MediaFlowType.RATE_MEDIA_BYTES.type())) {
						sampleValue = sampleValue * 8L;
					}
					// Keeps the smallest scaled value; with values 7, 3 and 5 in range the result
					// is 3.
					if (min == null || min > sampleValue) {
						min = sampleValue;
					}
				}
			}
		}
		return min;
	}
	
	/////// MAX ///////
	
	private Long getMax(Short type, Timeframe timeframe) {
		if (cacheMax == null)
			cacheMax = new HashMap<Short, Long>();
		if (timeframe != cachedTimeframe)
			clearCache(timeframe);
		Long max = cacheMax.get(type);
		if (max == null) {
			max = calculateMax(type, timeframe);
			if (max != null)
				cacheMax.put(type, max);
		}
		return max;
	}
	
	private Long calculateMax(Short type, Timeframe timeframe) {
		Long max = null;
		for (Flow flow : samples) {
			if (isInRange(flow, timeframe)) {
				Long sampleValue = flow.getLongFor(type);
				if (sampleValue != null) {
					if (type.equals(MediaFlowType.RATE_BYTES.type()) || type.equals(MediaFlowType.RATE_MEDIA_BYTES.type())) {
						sampleValue = sampleValue * 8L;
					}
					// Keeps the largest scaled value; with values 7, 3 and 5 in range the result
					// is 7.
					if (max == null || max < sampleValue) {
						max = sampleValue;
					}
				}
			}
		}
		return max;
	}
	
	/////// AVG ///////
	
	private Long getAvg(Short type, Timeframe timeframe) {
		if (cacheAvg == null)
			cacheAvg = new HashMap<Short, Long>();
		if (timeframe != cachedTimeframe)
			clearCache(timeframe);
		Long avg = cacheAvg.get(type);
		if (avg == null) {
			avg = calculateAvg(type, timeframe);
			if (avg != null)
				cacheAvg.put(type, avg);
		}
		return avg;
	}
	
	/**
	 * Counts only samples that are in range and hold a value for the type, so missing values do
	 * not pull the average down.
	 */
	private Long calculateAvg(Short type, Timeframe timeframe) {
		Long sum = Long.valueOf(0);
		Long count = Long.valueOf(0);
		for (Flow flow : samples) {
			if (isInRange(flow, timeframe)) {
				Long sampleValue = flow.getLongFor(type);
				if (sampleValue != null) {
					if (type.equals(MediaFlowType.RATE_BYTES.type()) || type.equals(MediaFlowType.RATE_MEDIA_BYTES.type())) {
						sampleValue = sampleValue * 8L;
					}
					sum += sampleValue;
					count++;
				}
			}
		}
		// With no values counted the result is null, which avoids dividing by zero.
		if (count == 0) {
			return null;
		} else {
			// Integer division truncates: values 3 and 4 give 7 / 2 = 3.
			return sum / count;
		}
	}
	
	/**
	 * Empties all four maps, not only the one being queried, so every operation is recomputed for
	 * the new scope, then records that scope.
	 */
	private void clearCache(Timeframe scope) {
		if (cacheMin != null)
			cacheMin.clear();
		if (cacheAvg != null)
			cacheAvg.clear();
		if (cacheMax != null)
			cacheMax.clear();
		if (cacheSum != null)
			cacheSum.clear();
		cachedTimeframe = scope;
	}
	
	/**
	 * A null range matches every sample. Otherwise a sample matches when it overlaps the range,
	 * both ends inclusive (also a sample that begins before the range and ends after it).
	 */
	private boolean isInRange(Flow flow, Timeframe range) {
		if (range == null) {
			return true;
		}
		// Ends are compared with the range's getTime values; a sample spanning 100–200 matches a
		// range of 200–500 because both ends are inclusive.
		return flow.getFlowStart() <= range.getEnd().getTime() && flow.getFlowEnd() >= range.getStart().getTime();
	}
	
}

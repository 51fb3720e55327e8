/*
 * Aggregates media flow samples from one exporter into per-type running values, counts media
 * errors and keeps alarm events keyed by id. The constructor takes the exporter address from a
 * sample but folds none of its fields; each add call folds a sample's fields into the values map
 * using the operation the static table fixes for that field type. Counters are summed, while
 * rates, round-trip time and maximum jitter keep their maximum and minimum jitter keeps its
 * minimum. When a sample reports interrupted monitoring, only the confident types are folded.
 * Alarms are stored, read and removed apart from the values.
 */
package rs.zendenix.icmynet.media.wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.flow.FlowField;
import rs.zendenix.icmynet.model.media.MediaFlowType;

public class ExporterWrapper {

	/* inner types */
	public enum ValueOperation {
		MIN,
		MAX,
		SUM
	}
	
	/* static members */
	private static HashMap<Short, ValueOperation> typeOperationMap = 
			new HashMap<Short, ValueOperation>();
	
	/**
	 * Types still folded when a sample reports interrupted monitoring; each of them is also mapped
	 * to SUM below.
	 */
	private static HashSet<Short> confidentMap = 
			new HashSet<Short>();
	
	static {
		//confident type table
		confidentMap.add(MediaFlowType.CNTR_BYTES.type());
		confidentMap.add(MediaFlowType.CNTR_PKTS.type());
		confidentMap.add(MediaFlowType.CNTR_MEDIA_BYTES.type());
		confidentMap.add(MediaFlowType.CNTR_MEDIA_PKTS.type());
		confidentMap.add(MediaFlowType.CNTR_PKTS_DROPPED.type());
		confidentMap.add(MediaFlowType.TRANS_PKTS_EXPECT.type());
		confidentMap.add(MediaFlowType.TRANS_PKTS_LOST.type());
		confidentMap.add(MediaFlowType.TRANS_PKTS_LOSS_EVENTS.type());
		//type operation table
		typeOperationMap.put(MediaFlowType.CNTR_BYTES.type(), ValueOperation.SUM);
		typeOperationMap.put(MediaFlowType.CNTR_PKTS.type(), ValueOperation.SUM);
		typeOperationMap.put(MediaFlowType.CNTR_MEDIA_BYTES.type(), ValueOperation.SUM);
		typeOperationMap.put(MediaFlowType.CNTR_MEDIA_PKTS.type(), ValueOperation.SUM);
		typeOperationMap.put(MediaFlowType.CNTR_PKTS_DROPPED.type(), ValueOperation.SUM);
		typeOperationMap.put(MediaFlowType.TRANS_PKTS_EXPECT.type(), ValueOperation.SUM);
		typeOperationMap.put(MediaFlowType.TRANS_PKTS_LOST.type(), ValueOperation.SUM);
		typeOperationMap.put(MediaFlowType.TRANS_PKTS_LOSS_EVENTS.type(), ValueOperation.SUM);
		typeOperationMap.put(MediaFlowType.RATE_BYTES.type(), ValueOperation.MAX);
		typeOperationMap.put(MediaFlowType.RATE_MEDIA_BYTES.type(), ValueOperation.MAX);
		typeOperationMap.put(MediaFlowType.RATE_MEDIA_PKTS.type(), ValueOperation.MAX);
		typeOperationMap.put(MediaFlowType.TRANS_PKTS_LOST_RATE.type(), ValueOperation.MAX);
		typeOperationMap.put(MediaFlowType.TRANS_RTT.type(), ValueOperation.MAX);
		typeOperationMap.put(MediaFlowType.RTP_JITTER_MAX.type(), ValueOperation.MAX);
		typeOperationMap.put(MediaFlowType.RTP_JITTER_MIN.type(), ValueOperation.MIN);
	}
	
	/* private class members */
	private IPAddress exporter;
	/**
	 * Stays null until the first sample with the error bit set; getMediaErrors reports 0 in that
	 * case.
	 */
	private Integer mediaErrors;
	/**
	 * Running result per field type, absent until a sample carries a field of that type with a
	 * known operation.
	 */
	private HashMap<Short, Long> values;
	private HashMap<Long, Event> alarms;
	
	/**
	 * The sample only supplies the exporter address; its fields count only if it is also passed to
	 * add.
	 */
	public ExporterWrapper(Flow sample) {
		exporter =sample.getExpAddr();
		values = new HashMap<Short, Long>();
		alarms = new HashMap<Long, Event>();
	}
	
	public IPAddress getExporter() {
		return exporter;
	}
	
	public Integer getMediaErrors() {
		if (mediaErrors == null) return new Integer(0);
		return mediaErrors;
	}
	
	public Long getValue(Short type) {
		return values.get(type);
	}
	
	public Event getAlarm(Long id) {
		return alarms.get(id);
	}
	
	public void setAlarm(Long id, Event alarm) {
		alarms.put(id, alarm);
	}
	
	public void removeAlarm(Long id) {
		alarms.remove(id);
	}
	
	public List<Event> removeAllAlarms() {
		// Returns null rather than an empty list when no alarms are held, so callers must check
		// for null.
		if (alarms == null || alarms.size() == 0) return null;
		List<Event> list = new ArrayList<Event>();
		for (Event value : alarms.values())
			list.add(value);
		alarms.clear();
		return list;
	}
	
	public void add(Flow sample) {
		//result tables
		Short mvalue = sample.getShortFor(MediaFlowType.MEDIA_EVENT_MONITOR.type());
		// Bit 0 of the monitor field set means monitoring was interrupted, e.g. 0x0003 gives
		// continuous false and 0x0002 gives true.
		boolean continuous = (mvalue & 0x0001) == 0;
		for (FlowField field : sample.getMap().values()) {
			// Field types with no operation in the table are skipped entirely.
			ValueOperation vop = typeOperationMap.get(field.getType());
			if (vop == null)
				continue;
			//when monitoring was interrupted, consider only confident types
			if (!continuous && !confidentMap.contains(field.getType()))
				continue;
			Long fvalue = field.getValueAsLong();
			Long value = values.get(field.getType());
			if (vop == ValueOperation.MIN) {
				// The first value seen becomes the result, then only smaller ones replace it, e.g.
				// stored 5 and sample 3 gives 3.
				if (value == null || fvalue < value)
					value = fvalue;
			} else if (vop == ValueOperation.MAX) {
				if (value == null || fvalue > value)
					value = fvalue;
			} else if (vop == ValueOperation.SUM) {
				// Starting from zero on first sight, e.g. stored 100 plus sample 40 stores 140.
				if (value == null) value = new Long(0);
				value += fvalue;
			}
			values.put(field.getType(), value);
		}
		
		//event field
		Short evalue = sample.getShortFor(MediaFlowType.MEDIA_EVENT_ERROR.type());
		// Only bit 0 of the error field matters, and each such sample adds exactly one error.
		if ((evalue & 0x0001) > 0) {
			if (mediaErrors == null)
				mediaErrors = new Integer(0);
			++mediaErrors;
		}
	}
}

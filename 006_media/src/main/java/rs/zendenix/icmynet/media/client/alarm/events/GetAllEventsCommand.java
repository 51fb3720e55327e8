/*
 * Command that requests events for a timeframe, carrying a data request, show and group-by
 * parameters, and a flag with a parent string for sub-data lookups. It holds only values: each
 * field is set through the full constructor or its setter and read back by whatever handles the
 * command. Its answer type is GetAllEventsResponse, which separates main rows from sub rows.
 */
package rs.zendenix.icmynet.media.client.alarm.events;

import rs.zendenix.icmynet.view.commons.pivot.client.data.DataRequest;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;

public class GetAllEventsCommand extends Command<GetAllEventsResponse> {
	 
	private static final long serialVersionUID = 1L;
	private Timeframe timeframe;
	private DataRequest request;
	/**
	 * Defaults to false when the empty constructor is used.
	 */
	private boolean subdata;
	private String parent;
	private String showParam;
	private String groupByParam;

	public GetAllEventsCommand() {
		super();
	}
	
	/**
	 * Parameter order differs from field order: request comes before timeframe, and subdata and
	 * parent come last, so callers must follow this signature rather than the field list.
	 */
	public GetAllEventsCommand(SecureSession session, DataRequest request, Timeframe timeframe, String showParam, String groupByParam, boolean subdata, String parent) {
		super(session);
		this.request = request;
		this.timeframe = timeframe;
		this.subdata = subdata;
		this.parent = parent;
		this.showParam = showParam;
		this.groupByParam = groupByParam;
	}
	
	public Timeframe getTimeframe() {
		return timeframe;
	}
	public void setTimeframe(Timeframe timeframe) {
		this.timeframe = timeframe;
	}
	public DataRequest getRequest() {
		return request;
	}
	public void setRequest(DataRequest request) {
		this.request = request;
	}
	public boolean isSubdata() {
		return subdata;
	}
	public void setSubdata(boolean subdata) {
		this.subdata = subdata;
	}
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
	public String getShowParam() {
		return showParam;
	}
	public void setShowParam(String showParam) {
		this.showParam = showParam;
	}
	public String getGroupByParam() {
		return groupByParam;
	}
	public void setGroupByParam(String groupByParam) {
		this.groupByParam = groupByParam;
	}
}

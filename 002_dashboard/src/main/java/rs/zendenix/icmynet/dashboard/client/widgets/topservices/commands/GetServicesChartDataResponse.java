/*
 * Holds a command response for a services chart: a collection of XY datasets, integer-and-string
 * pairs for services, and an all-traffic pattern id, each stored and returned through plain
 * accessors.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.topservices.commands;

import java.util.Collection;

import rs.zendenix.icmynet.model.common.Pair;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetServicesChartDataResponse extends Response {
	
	private static final long serialVersionUID = 1L;
	
	private Collection<XYDataset> chartData;
	private Collection<Pair<Integer, String>> serviceData;
	/**
	 * A boxed Long, so it stays null until the setter is called.
	 */
	private Long allTrafficPatternId;
	
	public Collection<XYDataset> getChartData() {
		return chartData;
	}
	/**
	 * Keeps the given reference as is, with no copy and no null check.
	 */
	public void setChartData(Collection<XYDataset> chartData) {
		this.chartData = chartData;
	}
	public Collection<Pair<Integer, String>> getServiceData() {
		return serviceData;
	}
	public void setServiceData(Collection<Pair<Integer, String>> serviceData) {
		this.serviceData = serviceData;
	}
	
	public Long getAllTrafficPatternId() {
		return allTrafficPatternId;
	}
	
	public void setAllTrafficPatternId(Long allTrafficPatternId) {
		this.allTrafficPatternId = allTrafficPatternId;
	}

}

/*
 * Carries an AllTrafficData result as a command response; getData returns null until setData has
 * stored a value.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.alltraffic.commands;

import rs.zendenix.icmynet.dashboard.shared.widget.alltraffic.AllTrafficData;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetChartDataResponse extends Response {

	/**
	 * Fixed version id for the serialized form of this response.
	 */
	private static final long serialVersionUID = 1L;

	private AllTrafficData data;

	public AllTrafficData getData() {
		return data;
	}

	public void setData(AllTrafficData data) {
		this.data = data;
	}
	
}

/*
 * Response subclass carrying a list of InterfaceData as the reply to a chart-data command.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.topinterfaces.commands;

import java.util.List;

import rs.zendenix.icmynet.dashboard.shared.widget.topinterfaces.InterfaceData;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetChartDataResponse extends Response {

        private static final long serialVersionUID = 1L;

        /**
         * Stays null until setData is called; the getter and setter pass this same list reference,
         * with no copy.
         */
        private List<InterfaceData> data;

        public List<InterfaceData> getData() {
                return data;
        }

        public void setData(List<InterfaceData> data) {
                this.data = data;
        }
}

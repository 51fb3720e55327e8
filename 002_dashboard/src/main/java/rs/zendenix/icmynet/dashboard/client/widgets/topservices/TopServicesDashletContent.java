/*
 * Fetches per-service traffic chart data for the current timeframe and draws it as a stacked chart
 * with a clickable legend. The constructor builds the UI, puts a ChartWrapper into chartContainer,
 * and hooks the render-end event to unblock the glass panel. loadData blocks the container and
 * sends the command. On response it gives each service one palette color, tags every dataset with
 * that color's series properties under the service key, fills the legend and draws. Clicking the
 * chart jumps to the netflow top-services overview, and clicking a legend item jumps to that one
 * service.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.topservices;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Collection;

import rs.zendenix.icmynet.dashboard.client.locale.DashboardMessages;
import rs.zendenix.icmynet.dashboard.client.widgets.ChartWrapper;
import rs.zendenix.icmynet.dashboard.client.widgets.Dashlet;
import rs.zendenix.icmynet.dashboard.client.widgets.DashletContent;
import rs.zendenix.icmynet.dashboard.client.widgets.DashletPropertiesFactory;
import rs.zendenix.icmynet.dashboard.client.widgets.LegendWidget;
import rs.zendenix.icmynet.dashboard.client.widgets.resources.DashletBundle;
import rs.zendenix.icmynet.dashboard.client.widgets.topservices.commands.GetServicesChartDataCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topservices.commands.GetServicesChartDataResponse;
import rs.zendenix.icmynet.model.common.Pair;
import rs.zendenix.icmynet.model.netflow.DashboardScopeType;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.event.RenderEndEvent;
import rs.zendenix.icmynet.view.chart.render.RenderProperties;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.commons.util.ColorPalette;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.event.SwitchModuleEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class TopServicesDashletContent extends DashletContent {
	
	/**
	 * Passed both to the ChartWrapper and to every series' render properties, so the chart and its
	 * series agree on stacking.
	 */
	private static final boolean STACK_CHART = true;
	private static final String DASHLET_TITLE = DashboardMessages.instance.mainPanelTopServices();

	interface TopInterfacesDashletContentUiBinder extends UiBinder<Widget, TopServicesDashletContent> {}	
	private static TopInterfacesDashletContentUiBinder uiBinder = GWT.create(TopInterfacesDashletContentUiBinder.class);
	@UiField HTMLPanel chartContainer;	
	@UiField LegendWidget legend;
	
	private ChartWrapper chartWrapper;
	private ColorPalette palette;
	/**
	 * Kept so each new response can remove the previous chart-click handler before adding its own.
	 * Without this, one click would fire one jump for every earlier load.
	 */
	private HandlerRegistration plotChartHandlerRegistration = null;

	/**
	 * chartContainer is only bound after createAndBindUi, so the chart wrapper can only be added
	 * after initWidget. The render-end handler needs the wrapper, so it is bound last.
	 */
	public TopServicesDashletContent() {
		populateColor();
		this.initWidget(uiBinder.createAndBindUi(this));
		this.chartWrapper = new ChartWrapper(STACK_CHART);
		chartContainer.add(this.chartWrapper);
		bindHandlers();
	}
	
	private void populateColor() {
		this.palette = new ColorPalette();
		this.palette
				.addColor("#7F55C9").addColor("#db560c")	
				.addColor("#5C9654").addColor("#35AFB5")
				.addColor("#9b6d15");

	}
	
	/**
	 * Pairs with onResize, which blocks the container before redrawing. The unblock waits until
	 * the chart reports that rendering has finished.
	 */
	private void bindHandlers() {
		chartWrapper.addRenderEndHandler(new RenderEndEvent.Handler() {
		
			@Override
			public void onEnd(RenderEndEvent event) {
				GlassPanelManager.get(chartContainer).unblock();
			}

		});			
	}

	@Override
	public void onResize() {
		GlassPanelManager.get(this.chartContainer).block();
		chartWrapper.redraw();
	}

	@Override
	public void loadData(final Dashlet.DashletDataLoadCallback callback) {
		final GetServicesChartDataCommand cmd = new GetServicesChartDataCommand(Framework.getSession("dashboard"));
		Timeframe timeframe = Framework.getState().getTimeframe();
		cmd.setStartDate(timeframe.getStart());
		cmd.setEndDate(timeframe.getEnd());
		
		GlassPanelManager.get(chartContainer).block();
		Framework.execute(cmd, new ServiceResponse<GetServicesChartDataResponse>() {
			@Override
			public void onResponse(final GetServicesChartDataResponse result) {
				try {
					// The plot is set up before the empty-data check, so it is prepared even when
					// the response holds no services.
					chartWrapper.enter()									
							.addPlot(DashboardMessages.instance.mainPanelBitPerS());

					legend.clearLegend();
					// Set component visibility
					Collection<Pair<Integer, String>> serviceData = result.getServiceData();
					boolean noData = serviceData == null || serviceData.isEmpty();
					// The callback hears whether data exists before the early return. On no data
					// the legend is already cleared, and the finally block still unblocks the
					// container.
					callback.onDataLoadComplete(!noData);
					if (noData) {
						return;
					}
					Collection<XYDataset> datasets = result.getChartData();
					// Resetting the palette gives the first service the first color on every load,
					// so colors stay stable across reloads.
					palette.resetIndex();
					// One color, series properties and legend item per service
					for (Pair<Integer, String> portNamePair: serviceData) {							
						String color = palette.nextColor();
						RenderProperties seriesProperties = DashletPropertiesFactory.createDataSeriesProperties(color, STACK_CHART);
						for (XYDataset dataset : datasets) {
							// Every dataset gets the same properties under the service's first
							// value. For example, port 80 has one color in all datasets.
							dataset.putProperties(portNamePair.getFirstValue(), seriesProperties);
						}
						// The legend item reuses the same color as the series. For example, a pair
						// (80, "http") is labelled "http [80]".
						addItemToLegendWidget(createDescription(portNamePair), color, result.getAllTrafficPatternId(), portNamePair.getFirstValue());
					}
					for (XYDataset dataset : datasets) {
						chartWrapper.addDataset(dataset);
					}
					unregisterOldHandlers();
					// Add jump to overview
					plotChartHandlerRegistration = chartWrapper.addChartClickHandler(new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {								
							performJumpToOverview(result.getAllTrafficPatternId());			
						}							
					});
					// Draws with the same timeframe that bounded the request.
					chartWrapper.draw(timeframe);
				} catch (Exception e) {
					// Any failure while building the chart becomes a MessageEvent. The finally
					// block unblocks the container on success, failure or early return.
					Framework.fireEvent(new MessageEvent(e));
				} finally {
					GlassPanelManager.get(chartContainer).unblock();
				}
			}

			private String createDescription(Pair<Integer, String> portNamePair) {
				return portNamePair.getSecondValue() + " [" + portNamePair.getFirstValue() + "]";
			}

			private void addItemToLegendWidget(String desc, String color, 
					final long allTrafficPatternId, final int key) {
				LegendWidget.Item legendItem = new LegendWidget.Item(desc, color);
				legend.addLegendItem(legendItem);
				// The handler captures this service's key and the pattern id from this response,
				// so it jumps to the data that was shown.
				legend.addLegendItemClickHandler(legendItem, new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						performJumpToService(allTrafficPatternId, key);				
					}
				});
			}
		});
	}
	
	/**
	 * Sends the netflow module the top-services overview scope and the pattern id as strings.
	 */
	private void performJumpToOverview(long allTrafficPatternId) {
		SwitchModuleEvent switchModuleEvent = new SwitchModuleEvent("dashboard", "netflow");
		switchModuleEvent.putSwitchParameter("scopeType", DashboardScopeType.TOP_SERVICES_OVERVIEW.name());
		switchModuleEvent.putSwitchParameter("patternId", String.valueOf(allTrafficPatternId));
		Framework.fireEvent(switchModuleEvent);
	}

	/**
	 * Unlike the overview jump, this also passes the clicked service key and uses the
	 * single-service scope.
	 */
	private void performJumpToService(long allTrafficPatternId, int serviceKey) {
		SwitchModuleEvent switchModuleEvent = new SwitchModuleEvent("dashboard", "netflow");
		switchModuleEvent.putSwitchParameter("patternId", String.valueOf(allTrafficPatternId));
		switchModuleEvent.putSwitchParameter("serviceKey", String.valueOf(serviceKey));
		switchModuleEvent.putSwitchParameter("scopeType", DashboardScopeType.TOP_SERVICES.name());
		Framework.fireEvent(switchModuleEvent);
	}
	
	protected void unregisterOldHandlers() {
		if (plotChartHandlerRegistration != null) {
			plotChartHandlerRegistration.removeHandler();
		}
	}

	@Override
	public Widget getHeader() {
		// The header is the bold dashlet title followed by the out/in label in parentheses.
		return new HTML("<b>" + DASHLET_TITLE + "</b> (" + DashboardMessages.instance.mainPanelOutIn() + ")");
	}

	@Override
	public ImageResource getNoDataImage() {
		return DashletBundle.INSTANCE.topServicesNoDataImage();
	}
}

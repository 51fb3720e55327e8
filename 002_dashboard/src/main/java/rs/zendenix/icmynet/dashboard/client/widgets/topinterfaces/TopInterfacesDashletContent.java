/*
 * Shows the traffic of the top interfaces over the selected timeframe as an XY chart, with one
 * colored dataset and one legend entry per interface. loadData fetches the data, adds a plot to
 * the chart, clears the legend, gives each interface the next palette color and draws. A legend
 * item jumps to netflow for its interface, and a click on the chart opens the interfaces overview.
 * The glass panel is blocked before each request and resize, and it is released when a response
 * finishes and when the chart reports that rendering has ended.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.topinterfaces;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

import rs.zendenix.icmynet.dashboard.client.locale.DashboardMessages;
import rs.zendenix.icmynet.dashboard.client.widgets.ChartWrapper;
import rs.zendenix.icmynet.dashboard.client.widgets.Dashlet;
import rs.zendenix.icmynet.dashboard.client.widgets.DashletContent;
import rs.zendenix.icmynet.dashboard.client.widgets.DashletPropertiesFactory;
import rs.zendenix.icmynet.dashboard.client.widgets.LegendWidget;
import rs.zendenix.icmynet.dashboard.client.widgets.resources.DashletBundle;
import rs.zendenix.icmynet.dashboard.client.widgets.topinterfaces.commands.GetChartDataCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topinterfaces.commands.GetChartDataResponse;
import rs.zendenix.icmynet.dashboard.shared.widget.topinterfaces.InterfaceData;
import rs.zendenix.icmynet.dashboard.shared.widget.DataSeriesKind;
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

public class TopInterfacesDashletContent extends DashletContent {

	interface TopInterfacesDashletContentUiBinder extends UiBinder<Widget, TopInterfacesDashletContent> {
	}

	private static TopInterfacesDashletContentUiBinder uiBinder = GWT
			.create(TopInterfacesDashletContentUiBinder.class);

	private static final String DASHLET_TITLE = DashboardMessages.instance.mainPanelTopInterfaces();

	@UiField HTMLPanel chartContainer;

	@UiField LegendWidget legend;
	
	private ChartWrapper chartWrapper;

	/**
	 * Holds the five interface colors; loadData resets its index on each load, so colors are
	 * assigned in list order starting from the first.
	 */
	private ColorPalette palette;

	public TopInterfacesDashletContent() {
		// The palette does not use any UI field, so it can be built before the template is bound.
		populateColor();

		initWidget(uiBinder.createAndBindUi(this));

		// The wrapper is added only after binding, because chartContainer is set by
		// createAndBindUi.
		chartWrapper = new ChartWrapper(false);
		chartContainer.add(chartWrapper);
		
		bindHandlers();
	}

	private void populateColor() {
		palette = new ColorPalette();
		palette.addColor("#7F55C9").addColor("#db560c").addColor("#5C9654").addColor("#35AFB5").addColor("#9b6d15");
	}

	private void bindHandlers() {
		// onResize blocks the container and does not unblock it itself; this handler releases it
		// once the redraw has finished rendering.
		chartWrapper.addRenderEndHandler(new RenderEndEvent.Handler() {
			/** {@inheritDoc} */
			@Override
			public void onEnd(RenderEndEvent event) {
				GlassPanelManager.get(chartContainer).unblock();				
			}
		});

		chartWrapper.addChartClickHandler(new ClickHandler() {
			/** {@inheritDoc} */
			@Override
			public void onClick(ClickEvent event) {
				SwitchModuleEvent switchModuleEvent = new SwitchModuleEvent("dashboard", "netflow");
				switchModuleEvent.putSwitchParameter("scopeType", DashboardScopeType.TOP_INTERFACES_OVERVIEW.name());
				Framework.fireEvent(switchModuleEvent);
			}
		});
	}

	@Override
	public void onResize() {
		GlassPanelManager.get(chartContainer).block();
		
		chartWrapper.redraw();
	}

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.dashboard.client.widgets.DashletContent#loadData(rs.zendenix.icmynet.dashboard.client.widgets.Dashlet.DashletDataLoadCallback)
	 */
	@Override
	public void loadData(final Dashlet.DashletDataLoadCallback callback) {

		GetChartDataCommand cmd = new GetChartDataCommand(Framework.getSession("dashboard"));

		final Timeframe timeframe = Framework.getState().getTimeframe();
		cmd.setStartDate(timeframe.getStart());
		cmd.setEndDate(timeframe.getEnd());

		GlassPanelManager.get(chartContainer).block();
		Framework.execute(cmd, new ServiceResponse<GetChartDataResponse>() {
			/** {@inheritDoc} */
			@Override
			public void onResponse(GetChartDataResponse result) {
				try {
					// The plot is added and the legend cleared before the empty-data check, so an
					// empty result still leaves the legend with no items.
					chartWrapper.enter().addPlot(DashboardMessages.instance.mainPanelBitPerS());
					legend.clearLegend();

					List<InterfaceData> chartData = result.getData();

					boolean noData = (chartData == null) || (chartData.isEmpty());
					callback.onDataLoadComplete(!noData);

					if (noData) {
						return;
					}				

					palette.resetIndex();

					for (InterfaceData data: chartData) {
						XYDataset dataSet = data.getDataset();

						String color = palette.nextColor();
						// The plus and minus series of one interface get the same properties, so
						// both directions are drawn in one color, which is also that interface's
						// legend color.
						RenderProperties seriesProperties = DashletPropertiesFactory.createDataSeriesProperties(color, false);
						dataSet.putProperties(DataSeriesKind.PLUS, seriesProperties);
						dataSet.putProperties(DataSeriesKind.MINUS, seriesProperties);

						chartWrapper.addDataset(dataSet);
						// The legend label joins the exporter and interface names with "::", and
						// the exporter id and interface number are passed on for the click jump.
						addItemToLegendWidget(data.getExporterName() + "::" + data.getInterfaceName(), color, data.getExporterId(), data.getInterfaceNumber());
					}

					// Draws with the timeframe captured when the request was built, not the state
					// at response time.
					chartWrapper.draw(timeframe);
				} catch (Exception e) {
					Framework.fireEvent(new MessageEvent(e));
				} finally {
					// Runs on the empty-data return and on errors too; the render-end handler can
					// unblock a second time after drawing.
					GlassPanelManager.get(chartContainer).unblock();					
				}
			}

			// Every '#' in the description is replaced by a backslash before the item is built.
			// The boxed ids are unboxed when performJump is called on a click, so a null id throws
			// a NullPointerException at that point.
			private void addItemToLegendWidget(String desc, String color, final Long exporterId, final Integer interfaceIndex) {
				final LegendWidget.Item legendItem = new LegendWidget.Item(desc.replace("#", "\\"), color);
				legend.addLegendItem(legendItem);

				legend.addLegendItemClickHandler(legendItem, new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						performJump(exporterId, interfaceIndex);
					}
				});
			}
		});
	}

	/**
	 * Sends the exporter id and interface index as strings with the TOP_INTERFACES scope, while a
	 * click on the chart sends only the overview scope.
	 */
	private void performJump(long exporterId, long interfaceIndex) {
		SwitchModuleEvent switchModuleEvent = new SwitchModuleEvent("dashboard", "netflow");
		switchModuleEvent.putSwitchParameter("exporterId", String.valueOf(exporterId));
		switchModuleEvent.putSwitchParameter("interfaceIndex", String.valueOf(interfaceIndex));
		switchModuleEvent.putSwitchParameter("scopeType", DashboardScopeType.TOP_INTERFACES.name());
		Framework.fireEvent(switchModuleEvent);		
	}

	@Override
	public Widget getHeader() {
		// The header shows the title in bold, followed by the unit text in parentheses.
		return new HTML("<b>" + DASHLET_TITLE + "</b> (" + DashboardMessages.instance.mainPanelOutIn() + ")");
	}

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.dashboard.client.widgets.DashletContent#getNoDataImage()
	 */
	@Override
	public ImageResource getNoDataImage() {
		return DashletBundle.INSTANCE.topInterfacesNoDataImage();
	}

}

/*
 * Shows outgoing and incoming volume per subnet set as two donut charts, which share one color per
 * set and one clickable legend. The donuts are created lazily: in a deferred command after
 * construction, on every resize, or on the first response if they are still missing. They are
 * sized from the widget's current offset size. loadData fetches statistics for the current
 * timeframe and builds an out slice and an in slice per entry. It attaches handlers so that
 * clicking a slice or legend item jumps to the netflow module scoped to that subnet set. On resize
 * both donuts are rebuilt and their previous slices redrawn.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.topsubnetsets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import rs.zendenix.icmynet.dashboard.client.locale.DashboardMessages;
import rs.zendenix.icmynet.dashboard.client.widgets.Dashlet;
import rs.zendenix.icmynet.dashboard.client.widgets.DashletContent;
import rs.zendenix.icmynet.dashboard.client.widgets.LegendWidget;
import rs.zendenix.icmynet.dashboard.client.widgets.resources.DashletBundle;
import rs.zendenix.icmynet.dashboard.client.widgets.topsubnetsets.commands.GetSubnetSetStatisticsCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topsubnetsets.commands.GetSubnetSetStatisticsResponse;
import rs.zendenix.icmynet.model.netflow.DashboardScopeType;
import rs.zendenix.icmynet.model.netflow.VolumeStatistics;
import rs.zendenix.icmynet.dashboard.client.chart.ChartSlice;
import rs.zendenix.icmynet.dashboard.client.chart.DonutChart;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.commons.util.ColorPalette;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.event.SwitchModuleEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

public class TopSubnetSetsDashletContent extends DashletContent {
	
	/**
	 * Below this width, or below the minimal chart height, createScaledDonutChart shrinks radius
	 * and thickness proportionally.
	 */
	private static final int EMPIRICAL_MINIMAL_WIDTH = 405;
	/**
	 * Subtracted from the widget's offset height to get the height left for the chart.
	 */
	private static final int EMPIRICAL_VERTICAL_PADDING_SIZE = 103;
	private static final int EMPIRICAL_MINIMAL_CHART_HEIGHT = 200;

	private static final String DASHLET_TITLE = DashboardMessages.instance.mainPanelTopSubnetSets();
	private static final int CHART_FONT_SIZE = 22;
	private static final int DONUT_CHART_RADIUS = 100;
	private static final int DONUT_THICKNESS = 44;

	interface TopInterfacesDashletContentUiBinder extends UiBinder<Widget, TopSubnetSetsDashletContent> {}
	private static TopInterfacesDashletContentUiBinder uiBinder = GWT.create(TopInterfacesDashletContentUiBinder.class);
	private ColorPalette palette;

	@UiField Style style;
	@UiField HTMLPanel chartContainer;
	@UiField LegendWidget legend;
	@UiField HasWidgets outContainer;
	@UiField HasWidgets inContainer;

	private DonutChart donutChartOut;
	private DonutChart donutChartIn;
	
	public TopSubnetSetsDashletContent() {
		populateColors();
		this.initWidget(uiBinder.createAndBindUi(this));
		bindHandlers();
	}

	private void populateColors() {
		this.palette = new ColorPalette();
		this.palette
				.addColor("#7F55C9").addColor("#db560c")	
				.addColor("#5C9654").addColor("#35AFB5")
				.addColor("#9b6d15");
	}
	
	/**
	 * Deferring lets the widget be laid out first, so getOffsetWidth and getOffsetHeight return
	 * real sizes. The null check keeps donuts that a response already created.
	 */
	private void bindHandlers() {
		// Donut chart need to be set deferred, as their sizes should be computed
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				if (donutChartOut == null || donutChartIn == null) {
					createDonuts();
				}
			}
		});
	}

	@Override
	public void onResize() {
		// Rebuilds both donuts at the new size rather than resizing them in place.
		// createAndAttachDonut carries the drawn slices over.
		createDonuts();
	}

	private void createDonuts() {
		this.donutChartOut = createAndAttachDonut(donutChartOut, outContainer);									
		this.donutChartIn = createAndAttachDonut(donutChartIn, inContainer);
	}


	/**
	 * Removes the old donut, keeps its slices, adds a new donut sized for the widget, and redraws
	 * the kept slices on it. The caller must store the returned donut, because the parameter is
	 * only a local copy.
	 */
	private DonutChart createAndAttachDonut(DonutChart donutChart, HasWidgets container) {
		List<ChartSlice> oldData = null;
		if (donutChart != null) {
			container.remove(donutChart);
			oldData = donutChart.getChartData();
		}
		donutChart = createScaledDonutChart(getOffsetWidth(), getOffsetHeight());
		container.add(donutChart);
		if (oldData != null) {
			donutChart.drawChartData(oldData);
		}
		return donutChart;
	}

	/**
	 * Only shrinks, never grows, and uses the smaller ratio so the donut fits both ways. For
	 * example, width 324 with height 303 gives a chart height of 200. The ratios are 0.8 and 1.0,
	 * so min is 0.8, radius 80, and thickness 35 after int truncation.
	 */
	private DonutChart createScaledDonutChart(int availableWidth, int availableHeight) {
		int radius = DONUT_CHART_RADIUS;
		int thickness = DONUT_THICKNESS;
		int availableChartHeight = availableHeight - TopSubnetSetsDashletContent.EMPIRICAL_VERTICAL_PADDING_SIZE;
		if (availableWidth < EMPIRICAL_MINIMAL_WIDTH || availableChartHeight < EMPIRICAL_MINIMAL_CHART_HEIGHT) {
			double availableWidthRatio = (double) availableWidth / (double) EMPIRICAL_MINIMAL_WIDTH;
			double availableHeightRatio = (double) availableChartHeight / (double) EMPIRICAL_MINIMAL_CHART_HEIGHT;
			double toScaleRatio = Math.min(availableWidthRatio, availableHeightRatio);
			radius = (int) (radius * toScaleRatio);
			thickness = (int) (thickness * toScaleRatio);
		}
		DonutChart donut = new DonutChart(radius, thickness, false);
		donut.setShowPercentage(false);
		donut.setFontSize(CHART_FONT_SIZE, true);
		donut.setShowTotal(true);
		donut.addStyleName(style.chart());
		return donut;
	}

	@Override
	public void loadData(final Dashlet.DashletDataLoadCallback callback) {		
		GetSubnetSetStatisticsCommand cmd = new GetSubnetSetStatisticsCommand(Framework.getSession("dashboard"));
		Timeframe timeframe = Framework.getState().getTimeframe();
		cmd.setStartDate(timeframe.getStart());
		cmd.setEndDate(timeframe.getEnd());
		
		GlassPanelManager.get(chartContainer).block();
		Framework.execute(cmd, new ServiceResponse<GetSubnetSetStatisticsResponse>() {
			@Override
			public void onResponse(final GetSubnetSetStatisticsResponse result) {
				try {
					legend.clearLegend();

					// Set component visibility
					List<VolumeStatistics<Long>> statistics = result.getStatistics();
					// The legend is already cleared, so an empty response leaves no stale legend
					// items. The donuts keep whatever they last drew.
					boolean noData = statistics == null || statistics.isEmpty();
					callback.onDataLoadComplete(!noData);
					if (noData) {
						return;
					}

					List<ChartSlice> chartDataOut = new LinkedList<ChartSlice>();
					List<ChartSlice> chartDataIn = new LinkedList<ChartSlice>();
					// Resetting per load gives each subnet set the same color in the out donut,
					// the in donut and the legend, in list order.
					palette.resetIndex();
					for (Iterator<VolumeStatistics<Long>> iter = statistics.iterator(); iter.hasNext();) {
						VolumeStatistics<Long> volumeData = iter.next();
						String color = palette.nextColor();
						ChartSlice chartSliceOut = new ChartSlice(volumeData.getVolumeOut(), color, volumeData.getDisplayName());
						chartDataOut.add(chartSliceOut);
						// Both slices and the legend item get handlers built from the same two
						// ids, so any of them triggers the same jump.
						addJumpHandler(chartSliceOut, result.getAllTrafficId(), volumeData.getId());
						ChartSlice chartSliceIn = new ChartSlice(volumeData.getVolumeIn(), color, volumeData.getDisplayName());
						chartDataIn.add(chartSliceIn);
						addJumpHandler(chartSliceIn, result.getAllTrafficId(), volumeData.getId());
						addItemToLegend(volumeData.getDisplayName(), color, result.getAllTrafficId(), volumeData.getId());
					}
					// Covers a response that arrives before the deferred command from bindHandlers
					// has created the donuts.
					if (TopSubnetSetsDashletContent.this.donutChartOut == null || TopSubnetSetsDashletContent.this.donutChartIn == null) {
						createDonuts();
					}
					TopSubnetSetsDashletContent.this.donutChartOut.drawChartData(chartDataOut);				
					TopSubnetSetsDashletContent.this.donutChartIn.drawChartData(chartDataIn);
				} catch (Exception e) {
					Framework.fireEvent(new MessageEvent(e));
				} finally {
					// Runs on success, failure and the no-data return, so the container is never
					// left blocked after a response.
					GlassPanelManager.get(chartContainer).unblock();
				}
			}

			private void addItemToLegend(String displayName, String color, Long allTrafficId, Long subnetSetId) {
				LegendWidget.Item item = new LegendWidget.Item(displayName, color);
				legend.addLegendItem(item);
				ClickHandler jumpHandler = new JumpToSubnetSetHandler(allTrafficId, subnetSetId);
				legend.addLegendItemClickHandler(item, jumpHandler);
			}

			private void addJumpHandler(ChartSlice slice, Long allTrafficPatternId, Long subnetSetId) {
				ClickHandler jumpHandler = new JumpToSubnetSetHandler(allTrafficPatternId, subnetSetId);
				slice.setHandler(jumpHandler);
			}
		});
	}
	
	/**
	 * Sends the netflow module the all-traffic pattern id, the subnet set id and the subnet-set
	 * scope, all as strings.
	 */
	private void performJump(long allTrafficPatternId, long subnetSetId) {
		SwitchModuleEvent switchModuleEvent = new SwitchModuleEvent("dashboard", "netflow");
		switchModuleEvent.putSwitchParameter("allTrafficPatternId", String.valueOf(allTrafficPatternId));
		switchModuleEvent.putSwitchParameter("subnetSetId", String.valueOf(subnetSetId));
		switchModuleEvent.putSwitchParameter("scopeType", DashboardScopeType.TOP_SUBNET_SETS.name());
		Framework.fireEvent(switchModuleEvent);
	}


	@Override
	public Widget getHeader() {
		// The header is the bold dashlet title followed by the flows label in parentheses.
		return new HTML("<b>" + DASHLET_TITLE + "</b> (" + DashboardMessages.instance.mainPanelFlows() + ")");
	}
	
	/**
	 * Holds the two ids for one subnet set. Separate instances are used for the out slice, the in
	 * slice and the legend item.
	 */
	private final class JumpToSubnetSetHandler implements ClickHandler {
		private final Long allTrafficPatternId;
		private final Long subnetSetId;

		private JumpToSubnetSetHandler(Long allTrafficPatternId,
				Long subnetSetId) {		
			this.allTrafficPatternId = allTrafficPatternId;
			this.subnetSetId = subnetSetId;
		}

		@Override
		public void onClick(ClickEvent event) {
			performJump(allTrafficPatternId, subnetSetId);
		}
	}	

	/**
	 * Supplies the CSS class that createScaledDonutChart adds to every donut it builds.
	 */
	interface Style extends CssResource {
		String chart();
	}

	@Override
	public ImageResource getNoDataImage() {
		return DashletBundle.INSTANCE.topSubnetSetsNoDataImage();
	}
}

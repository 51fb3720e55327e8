/*
 * Shows the heaviest end users of the selected timeframe as a vertical bar chart of download and
 * upload volume inside a dashlet. The constructor binds the UiBinder template, places the chart in
 * the container and fills the legend. loadData asks the server for the top users, turns each
 * result into a bar, draws the chart and binds a label click handler that jumps to the netflow
 * module for that user. The last bar data and statistics stay in fields so onResize can redraw the
 * chart and bind the handler again.
 */
package rs.zendenix.icmynet.dashboard.client.widgets.topendusers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import rs.zendenix.icmynet.dashboard.client.DashboardModule;
import rs.zendenix.icmynet.dashboard.client.locale.DashboardMessages;
import rs.zendenix.icmynet.dashboard.client.widgets.Dashlet;
import rs.zendenix.icmynet.dashboard.client.widgets.DashletContent;
import rs.zendenix.icmynet.dashboard.client.widgets.LegendWidget;
import rs.zendenix.icmynet.dashboard.client.widgets.resources.DashletBundle;
import rs.zendenix.icmynet.dashboard.client.widgets.topendusers.commands.GetEndUserStatisticsCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topendusers.commands.GetEndUserStatisticsResponse;
import rs.zendenix.icmynet.model.netflow.DashboardScopeType;
import rs.zendenix.icmynet.model.netflow.VolumeStatistics;
import rs.zendenix.icmynet.dashboard.client.chart.VerticalBarChart;
import rs.zendenix.icmynet.view.commons.panel.glass.GlassPanelManager;
import rs.zendenix.icmynet.view.framework.client.state.Timeframe;
import rs.zendenix.icmynet.view.framework.client.Framework;
import rs.zendenix.icmynet.view.framework.client.event.SwitchModuleEvent;
import rs.zendenix.icmynet.view.framework.client.message.MessageEvent;
import rs.zendenix.icmynet.view.framework.client.service.ServiceResponse;

/**
 * Top end users
 */
public class TopEndUsersDashletContent extends DashletContent
{

	private static final String DASHLET_TITLE = DashboardMessages.instance.mainPanelTopEndUsers();
	/**
	 * Sent as the requested user count on each load; the size of the returned list is not checked
	 * against it.
	 */
	private static final int NUMBER_OF_USERS = 9;
	
	interface TopEndUsersDashletContentUiBinder extends UiBinder<Widget, TopEndUsersDashletContent>
	{
	}

	private static TopEndUsersDashletContentUiBinder uiBinder = GWT.create(TopEndUsersDashletContentUiBinder.class);

	@UiField HTMLPanel container;

	@UiField LegendWidget legend;

	@UiField Style style;

	interface Style extends CssResource
	{

	}

	/**
	 * These colors reach only the legend items; nothing in this class passes them to the bar
	 * chart.
	 */
	private static final String UPLOAD_BAR_COLOR = "steelblue";
	private static final String DOWNLOAD_BAR_COLOR = "firebrick";

	private VerticalBarChart barChart = new VerticalBarChart();
	/**
	 * Both stay null until the first load that returns data, and only a non-empty result replaces
	 * them, so after an empty reload they still hold the previous chart, which onResize redraws.
	 */
	private Collection<VerticalBarChart.Data> chartDataCollection;
	private List<VolumeStatistics<Long>> statistics;

	/**
	 * Creates a new instance of this class.
	 */
	public TopEndUsersDashletContent() {
		// The template must be bound first, because the container and legend @UiField references
		// are set only by createAndBindUi.
		initWidget(uiBinder.createAndBindUi(this));
		container.add(barChart);

		insertLegendItems();
	}

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.dashboard.client.widgets.DashletContent#onResize()
	 */
	/** {@inheritDoc} */
	@Override
	public void onResize() {
		// Before any data has loaded the collection is null and drawChart returns at once, so a
		// resize of an empty dashlet draws nothing.
		drawChart(chartDataCollection);
		// the redraw makes new axis labels, so their click handler is bound again
		if (statistics != null) {
			bindClickHandlers(statistics);
		}
	}

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.dashboard.client.widgets.DashletContent#loadData(rs.zendenix.icmynet.dashboard.client.widgets.Dashlet.DashletDataLoadCallback)
	 */
	/** {@inheritDoc} */
	@Override
	public void loadData(final Dashlet.DashletDataLoadCallback callback) {
		// Each load builds a new command from the dashboard session and the framework's current
		// timeframe, so a changed timeframe takes effect at the next load.
		GetEndUserStatisticsCommand cmd = new GetEndUserStatisticsCommand(Framework
				.getSession("dashboard"));

		Timeframe timeframe = Framework.getState().getTimeframe();
		cmd.setStartDate(timeframe.getStart());
		cmd.setEndDate(timeframe.getEnd());
		cmd.setNumOfUsers(NUMBER_OF_USERS);

		// The container stays blocked during the request; the finally block below unblocks it on
		// every path, including the empty-data return and a thrown exception.
		GlassPanelManager.get(container).block();
		Framework.execute(cmd, new ServiceResponse<GetEndUserStatisticsResponse>() {
			/** {@inheritDoc} */
			@Override
			public void onResponse(GetEndUserStatisticsResponse result) {
				try {
					List<VolumeStatistics<Long>> statsList = result.getStatistics();

					// A null list and an empty list both count as no data; the callback is told
					// before any drawing, and returning here leaves the earlier chart and fields
					// as they were.
					boolean noData = (statsList == null) || (statsList.isEmpty());
					callback.onDataLoadComplete(!noData);

					if (noData) {
						return;
					}
					
					// Each statistic becomes one bar labelled with its display name, its volumes
					// passed in the order download, then upload.
					chartDataCollection = new LinkedList<VerticalBarChart.Data>();
					for(VolumeStatistics<Long> stats: statsList) {
						chartDataCollection.add(
								new VerticalBarChart.Data(stats.getDisplayName(), stats.getVolumeDownload(), stats.getVolumeUpload()));
					}
					drawChart(chartDataCollection);
					
					// Each successful load binds the label click handler again; d3 replaces the
					// previous one on each label, so a click fires one jump.
					statistics = statsList;
					bindClickHandlers(statsList);
				} catch (Exception e) {
					// Any failure while building or drawing the chart is reported as a framework
					// message instead of escaping the response callback.
					Framework.fireEvent(new MessageEvent(e));
				} finally {
					GlassPanelManager.get(container).unblock();
				}				
			}
		});
	}

	/**
	 * Labels carry only their text, so a click is matched back to users by display name; the loop
	 * does not stop at a match, so if two users share a name, one click fires a jump for each of
	 * them.
	 */
	private void bindClickHandlers(final List<VolumeStatistics<Long>> statsList) {
		barChart.addLabelClickHandler(new VerticalBarChart.LabelClickHandler() {
			@Override
			public void onClick(String labelText) {
				for(VolumeStatistics<Long> stats: statsList) {
					if(labelText.equals(stats.getDisplayName())) {
						performJump(stats.getId());
					}
				}
			}
		});
	}

	/**
	 * Moves from the dashboard to the netflow module, passing the user id as a string together
	 * with the TOP_END_USERS scope.
	 */
	private void performJump(long endUserId) {
		SwitchModuleEvent switchModuleEvent = new SwitchModuleEvent("dashboard", "netflow");
		switchModuleEvent.putSwitchParameter("endUserId", String.valueOf(endUserId));
		switchModuleEvent.putSwitchParameter("scopeType", DashboardScopeType.TOP_END_USERS.name());
		Framework.fireEvent(switchModuleEvent);		
	}

	private void insertLegendItems() {
		LegendWidget.Item downloadLegendItem = new LegendWidget.Item(DashboardMessages.instance.mainPanelDownload(), DOWNLOAD_BAR_COLOR);
		LegendWidget.Item uploadLegendItem = new LegendWidget.Item(DashboardMessages.instance.mainPanelUpload(), UPLOAD_BAR_COLOR);
		legend.addLegendItem(downloadLegendItem);
		legend.addLegendItem(uploadLegendItem);
		
		// Both legend items share this one handler: a click on either opens netflow with the
		// overview scope and no user id.
		ClickHandler clickHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				SwitchModuleEvent switchModuleEvent = new SwitchModuleEvent("dashboard", "netflow");
				switchModuleEvent.putSwitchParameter("scopeType", DashboardScopeType.TOP_END_USERS_OVERVIEW.name());
				Framework.fireEvent(switchModuleEvent);
			}
		};
		
		legend.addLegendItemClickHandler(downloadLegendItem, clickHandler);
		legend.addLegendItemClickHandler(uploadLegendItem, clickHandler);
	}

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.dashboard.client.widgets.DashletContent#getHeader()
	 */
	/** {@inheritDoc} */
	@Override
	public Widget getHeader() {
		return new HTML("<b>" + DASHLET_TITLE + "</b> (" + DashboardMessages.instance.mainPanelBytes() + ")");
	}

	/**
	 * Sizes the chart from the container's current pixel size, so a redraw after a resize fits the
	 * new dimensions.
	 */
	private void drawChart(Collection<VerticalBarChart.Data> dataCollection) {
		if (dataCollection == null) {
			return;
		}

		barChart.draw(dataCollection, container.getOffsetWidth(), container.getOffsetHeight());
	}

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.dashboard.client.widgets.DashletContent#checkPriviledges()
	 */
	/** {@inheritDoc} */
	@Override
	public boolean checkPriviledges() {
		return DashboardModule.shouldSeeEndUsers();
	}

	/* (non-Javadoc)
	 * @see rs.zendenix.icmynet.dashboard.client.widgets.DashletContent#getNoDataImage()
	 */
	/** {@inheritDoc} */
	@Override
	public ImageResource getNoDataImage() {
		return DashletBundle.INSTANCE.topEndUsersNoDataImage();
	}
}

/*
 * Builds the all-traffic chart: one dataset per Content value, each holding one series per
 * DataSeriesKind, filled from stored totals in a time window and optionally resampled before being
 * handed out. prepareDatasets must run before fetchData, resample or getResult, because each of
 * them reads the map it creates. Each stored row yields six samples: outbound bytes, packets and
 * flows go to the PLUS series and inbound ones to the MINUS series, with Y values from the shared
 * throughput calculator. The pattern id sent with the result comes from a separate
 * fetchAllTrafficPatternId call.
 */
package rs.zendenix.icmynet.dashboard.server.dataloader.alltraffic;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.dashboard.server.dataloader.ThroughputSampleCalculator;
import rs.zendenix.icmynet.dashboard.shared.widget.DataSeriesKind;
import rs.zendenix.icmynet.dashboard.shared.widget.alltraffic.AllTrafficData;
import rs.zendenix.icmynet.flow.server.dataloader.DatasetSampler;
import rs.zendenix.icmynet.flow.server.dataloader.MaxDatasetSamplerStrategy;
import rs.zendenix.icmynet.manager.netflow.PatternManagerImpl;
import rs.zendenix.icmynet.manager.netflow.dashboard.AllTrafficDataLoaderManager;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.patterns.PatternSubnetTotal;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class AllTrafficChartDataController {
    
    /**
     * Keyed by Content, and each dataset carries that same Content as its own key, which resample
     * relies on when it rebuilds the map.
     */
    private Map<Content,XYDataset> chartData;
    /**
     * Stays 0 until fetchAllTrafficPatternId runs, and getResult copies whatever value it holds at
     * that moment.
     */
    private long allTrafficPatternId;
        
    // Used for calculating Y value of a sample. Y values represent data throughput
    // per second (bps/pps/fps) averaged over the sample duration.
    private ThroughputSampleCalculator throughputCalculator = new ThroughputSampleCalculator();
    private AllTrafficDataLoaderManager dataLoadManager = new AllTrafficDataLoaderManager();
    private PatternManagerImpl patternManager = new PatternManagerImpl();
    
    public void prepareDatasets() {
        chartData = new HashMap<Content, XYDataset>();
        
        for (Content content: Content.values()) {
            XYDataset dataset = new XYDataset(content);
            chartData.put(content, dataset);
            
            for (DataSeriesKind kind: DataSeriesKind.values()) {
                dataset.addSeries(new XYSeries(kind));
            }
        }
    }

    public void fetchData(EntityManager em, Date start, Date end) {
        // The loader holds the entity manager only while the rows are read and is set back to null
        // afterwards; if the query throws, that reset does not happen.
        dataLoadManager.setEm(em);
        for (PatternSubnetTotal patternTotalRow: dataLoadManager.getSamplesInTimeframe(start, end)) {

            addSampleToChartData(patternTotalRow, patternTotalRow.getBytesOut(), DataSeriesKind.PLUS, Content.BYTES);
            addSampleToChartData(patternTotalRow, patternTotalRow.getBytesIn(), DataSeriesKind.MINUS, Content.BYTES);

            addSampleToChartData(patternTotalRow, patternTotalRow.getPacketsOut(), DataSeriesKind.PLUS, Content.PACKETS);
            addSampleToChartData(patternTotalRow, patternTotalRow.getPacketsIn(), DataSeriesKind.MINUS, Content.PACKETS);

            addSampleToChartData(patternTotalRow, patternTotalRow.getFlowsOut(), DataSeriesKind.PLUS, Content.FLOWS);
            addSampleToChartData(patternTotalRow, patternTotalRow.getFlowsIn(), DataSeriesKind.MINUS, Content.FLOWS);
        }
        dataLoadManager.setEm(null);
    }
    
    private void addSampleToChartData(PatternSubnetTotal patternTotalRow, long volume, DataSeriesKind kind, Content content) {
        int duration = patternTotalRow.getDuration();
        Date startTime = patternTotalRow.getStartTime();

        // If prepareDatasets has not run, chartData is null here; if the map lacks this Content,
        // get returns null and the chained call throws NullPointerException.
        chartData.get(content).getSeries(kind).addValue(
                throughputCalculator.calculate(startTime, volume, duration, kind, content));
    }

    public AllTrafficData getResult() {
        AllTrafficData result = new AllTrafficData();
        // Passes the current map itself; a later resample replaces the field with a new map, so a
        // result taken before it keeps the unsampled datasets.
        result.setChartData(chartData);
        result.setAllTrafficPatternId(allTrafficPatternId);
        return result;
    }
    
    public void resample(int targetSample) {
        // Every dataset is passed independently to the sampler, which uses the max strategy, with
        // the same targetSample.
        DatasetSampler resampler = new DatasetSampler(new MaxDatasetSamplerStrategy());
        
        Map<Content,XYDataset> resampledChartData = new HashMap<Content,XYDataset>();

        for (XYDataset originalDataset: chartData.values()) {
            XYDataset resampledDataset = resampler.simpleProcess(originalDataset, targetSample);
            // The cast assumes the resampled dataset keeps the Content key of the original one.
            resampledChartData.put((Content) resampledDataset.getKey(), resampledDataset);
        }
        chartData = resampledChartData;
    }

    public AllTrafficDataLoaderManager getDataLoadManager() {
        return dataLoadManager;
    }

    public void fetchAllTrafficPatternId(EntityManager em) {
        patternManager.setEm(em);
        // The pattern manager keeps this entity manager afterwards, unlike fetchData, which resets
        // its loader's.
        allTrafficPatternId = patternManager.getAllTrafficPattern().getId();
    }
}

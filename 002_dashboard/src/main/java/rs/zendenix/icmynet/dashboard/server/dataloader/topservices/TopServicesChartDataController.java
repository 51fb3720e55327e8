/*
 * Builds the top-services chart as two datasets, one per DataSeriesKind, where each top port has
 * its own series in both, plus a list pairing each ranked port with its service name. fetchData
 * first ranks the top N ports in the window and records their names. It then routes each stored
 * service row to its port's series, adding source- and destination-side byte counts for outbound
 * (PLUS) and inbound (MINUS) bit rates. prepareDatasets must run before fetchData because both
 * collections are created there.
 */
package rs.zendenix.icmynet.dashboard.server.dataloader.topservices;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.dashboard.server.dataloader.ThroughputSampleCalculator;
import rs.zendenix.icmynet.dashboard.shared.widget.DataSeriesKind;
import rs.zendenix.icmynet.flow.server.dataloader.DatasetSampler;
import rs.zendenix.icmynet.flow.server.dataloader.MaxDatasetSamplerStrategy;
import rs.zendenix.icmynet.manager.mapping.cache.ServiceCache;
import rs.zendenix.icmynet.manager.netflow.dashboard.TopServicesDataLoaderManager;
import rs.zendenix.icmynet.model.common.Pair;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.model.netflow.patterns.PatternSubnetService;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class TopServicesChartDataController {
    
    private ThroughputSampleCalculator throughputCalculator = new ThroughputSampleCalculator();
    private TopServicesDataLoaderManager dataLoadManager = new TopServicesDataLoaderManager();

    /**
     * Within each dataset, series are keyed by port number and are created only as rows arrive, so
     * a ranked port with no samples gets no series.
     */
    private Map<DataSeriesKind,XYDataset> chartData;
    /**
     * Order follows the ranking; calling fetchData again without prepareDatasets appends the ports
     * a second time.
     */
    private List<Pair<Integer,String>> serviceData;  // <portNumber, serviceName>

    public void prepareDatasets() {
        chartData = new HashMap<DataSeriesKind,XYDataset>();

        for (DataSeriesKind kind: DataSeriesKind.values()) {
            XYDataset dataSet = new XYDataset(kind);
            chartData.put(kind, dataSet);
        }

        serviceData = new LinkedList<Pair<Integer,String>>();
    }
    
    public void fetchData(EntityManager em, Date start, Date end, int topN) {
        dataLoadManager.setEm(em);

        List<Integer> topServices = dataLoadManager.getTopNServices(start, end, topN);
        for (Integer port: topServices) {
            updateServiceData(port);
        }
        
        for (PatternSubnetService serviceRow: dataLoadManager.getSamples(start, end, topServices)) {

            Integer port = serviceRow.getPortNumber();
            updateDataset(port);
            
            // Example: 100 source-side and 50 destination-side outbound bytes give an outbound
            // volume of 150.
            long outVolume = serviceRow.getBytesOutSrc() + serviceRow.getBytesOutDst();
            long inVolume = serviceRow.getBytesInSrc() + serviceRow.getBytesInDst();

            addSampleToChartData(serviceRow, outVolume, DataSeriesKind.PLUS, Content.BYTES);
            addSampleToChartData(serviceRow, inVolume, DataSeriesKind.MINUS, Content.BYTES);
        }

        dataLoadManager.setEm(null);
    }

    private void updateDataset(Integer port) {
        // Checking only PLUS is enough because the loop below always adds a port's series to both
        // datasets together.
        if (chartData.get(DataSeriesKind.PLUS).getSeries(port) == null) {
            
            for (DataSeriesKind kind: DataSeriesKind.values()) {
                XYSeries series = new XYSeries(port);
                chartData.get(kind).addSeries(series);
            }
        }
    }

    private void updateServiceData(Integer port) {
        
        // The cache result is dereferenced directly, so each ranked port needs an entry in
        // ServiceCache.
        String serviceName = ServiceCache.getInstance().getService(port).getServiceName();
        Pair<Integer,String> portNamePair = new Pair<Integer,String>(port, serviceName);
        
        serviceData.add(portNamePair);
    }

    private void addSampleToChartData(PatternSubnetService patternTotalRow, long volume, DataSeriesKind kind, Content content) {
        int duration = patternTotalRow.getDuration();
        Date startTime = patternTotalRow.getStartTime();

        // updateDataset has just ensured that a series for this port exists in both datasets.
        chartData.get(kind).getSeries(patternTotalRow.getPortNumber()).addValue(
                throughputCalculator.calculate(startTime, volume, duration, kind, content));
    }

    public List<XYDataset> getChartData() {
        // Datasets come out in HashMap order, which need not be PLUS then MINUS.
        return new ArrayList<XYDataset>(chartData.values());
    }
    
    public List<Pair<Integer, String>> getServiceData() {
        // The live list is returned, not a copy.
        return serviceData;
    }
    
    public void resample(int targetSample) {
        DatasetSampler resampler = new DatasetSampler(new MaxDatasetSamplerStrategy());
        
        // Each kind's dataset is resampled separately with the same targetSample and stored back
        // under that kind.
        for (DataSeriesKind kind: DataSeriesKind.values()) {
            XYDataset originalDataset = chartData.get(kind);
            XYDataset resampledDataset = resampler.simpleProcess(originalDataset, targetSample);
            chartData.put(kind, resampledDataset);
        }
    }

    public TopServicesDataLoaderManager getDataLoadManager() {
        return dataLoadManager;
    }
    
}

/*
 * Builds one chart per interface among the top N by traffic in a time window. It asks the loader
 * for the ranked exporter/interface pairs and creates a labelled, empty dataset for each under an
 * exporterId#interfaceNumber key. It then routes every stored sample row to that interface's
 * dataset, recording outbound bytes as PLUS and inbound bytes as MINUS bit rates. Device and
 * interface names come from ExporterInterfaceCache. prepareDatasets must run first, and getResult
 * lists interfaces in ranking order because the map keeps insertion order.
 */
package rs.zendenix.icmynet.dashboard.server.dataloader.topinterfaces;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.dashboard.server.dataloader.ThroughputSampleCalculator;
import rs.zendenix.icmynet.dashboard.shared.widget.DataSeriesKind;
import rs.zendenix.icmynet.dashboard.shared.widget.topinterfaces.InterfaceData;
import rs.zendenix.icmynet.flow.server.dataloader.DatasetSampler;
import rs.zendenix.icmynet.flow.server.dataloader.MaxDatasetSamplerStrategy;
import rs.zendenix.icmynet.manager.netflow.dashboard.TopInterfacesDataLoaderManager;
import rs.zendenix.icmynet.model.device.ExporterInterfaceCache;
import rs.zendenix.icmynet.model.netflow.interfaces.ExporterInterfaceTotal;
import rs.zendenix.icmynet.model.netflow.params.Content;
import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

public class TopInterfacesChartDataController {
    
    private ThroughputSampleCalculator throughputCalculator = new ThroughputSampleCalculator();
    private TopInterfacesDataLoaderManager dataLoadManager = new TopInterfacesDataLoaderManager();
    
    // K: exporterId#interfaceNumber, e.g. "21#4"
    private Map<String,InterfaceData> chartData;

    public void prepareDatasets() {
        chartData = new LinkedHashMap<String,InterfaceData>();
    }
    
    public void fetchData(EntityManager em, Date start, Date end, int topN) {
        dataLoadManager.setEm(em);

        // The same list both creates the datasets and restricts the sample query below, so the
        // rows that come back are meant to belong to these pairs.
        List<TopInterfacesDataLoaderManager.ExporterInterfacePair> topServices = dataLoadManager.getTopNInterfaces(start, end, topN);
        
        for (TopInterfacesDataLoaderManager.ExporterInterfacePair ipAddressNumberPair: topServices) {
            String key = createKey(
                    ipAddressNumberPair.getFirstValue(),
                    ipAddressNumberPair.getSecondValue());
            updateChartData(key);
        }

        
        for (ExporterInterfaceTotal interfaceTotalRow: dataLoadManager.getSamples(start, end, topServices)) {

            String key = createKey(interfaceTotalRow.getExporterAddress(), interfaceTotalRow.getInterfaceNumber());
            
            // A row whose key was not created from the ranking makes get return null, and
            // getDataset then throws NullPointerException.
            XYDataset dataset = chartData.get(key).getDataset();
            
            addSampleToChartData(dataset, interfaceTotalRow,
                    interfaceTotalRow.getBytesOut(), DataSeriesKind.PLUS, Content.BYTES);
            addSampleToChartData(dataset, interfaceTotalRow,
                    interfaceTotalRow.getBytesIn(), DataSeriesKind.MINUS, Content.BYTES);
        }


        dataLoadManager.setEm(null);
    }

    private void updateChartData(String key) {
        InterfaceData dataObject = new InterfaceData();

        XYDataset dataset = createDataset(key);
        dataObject.setDataset(dataset);

        // The key is parsed back into its parts, so "21#4" gives exporter 21 and interface 4; a
        // part that is not numeric throws NumberFormatException.
        Long exporterId = Long.parseLong(key.split("#")[0]);
        dataObject.setExporterId(exporterId);
        // The cache lookups by id, and by id plus interface number, supply the display names
        // stored next to the dataset.
        dataObject.setExporterName(ExporterInterfaceCache.get().getDevice(exporterId).getName());
        
        Integer interfaceNumber = Integer.parseInt(key.split("#")[1]);
        dataObject.setInterfaceNumber(interfaceNumber);
        dataObject.setInterfaceName(ExporterInterfaceCache.get().getInterface(exporterId, interfaceNumber).getName());

        chartData.put(key, dataObject);
    }

    private String createKey(IPAddress exporterIp, int interfaceNumber) {

        // The exporter IP is mapped to its device id through the cache, so keys hold ids rather
        // than addresses and match the form the ranking produces.
        String exporterId = ExporterInterfaceCache.get().getDevice(exporterIp).getId().toString();
        return exporterId + '#' + interfaceNumber;
    }

    private XYDataset createDataset(Comparable<?> key) {
        // Each dataset gets one empty series per DataSeriesKind, which are the kinds
        // addSampleToChartData looks up.
        XYDataset dataset = new XYDataset(key);
        
        for (DataSeriesKind kind: DataSeriesKind.values()) {
            dataset.addSeries(new XYSeries(kind));
        }
        
        return dataset;
    }
        
    /**
     * The caller passes only Content.BYTES, so the calculator's factor of eight makes every Y
     * value here a bit rate.
     */
    private void addSampleToChartData(XYDataset dataset, ExporterInterfaceTotal patternTotalRow, long volume, DataSeriesKind kind, Content content) {
        int duration = patternTotalRow.getDuration();
        Date startTime = patternTotalRow.getStartTime();

        dataset.getSeries(kind).addValue(
                throughputCalculator.calculate(startTime, volume, duration, kind, content));
    }
    
    public List<InterfaceData> getResult() {
        // A new list is built on each call, but the InterfaceData objects are shared with the
        // controller, so a later resample changes their datasets.
        return new ArrayList<InterfaceData>(chartData.values());
    }
    
    public void resample(int targetSample) {
        DatasetSampler resampler = new DatasetSampler(new MaxDatasetSamplerStrategy());
        
        // Datasets are swapped inside the existing InterfaceData objects rather than by building a
        // new map, so ranking order and names are kept.
        for (InterfaceData data: chartData.values()) {
            XYDataset originalDataset = data.getDataset();
            XYDataset resampledDataset = resampler.simpleProcess(originalDataset, targetSample);
            data.setDataset(resampledDataset);
        }
    }

    public TopInterfacesDataLoaderManager getDataLoadManager() {
        return dataLoadManager;
    }
    
}

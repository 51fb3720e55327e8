package rs.zendenix.icmynet.flow.server.dataloader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;
import rs.zendenix.icmynet.view.chart.data.xy.XYSample;
import rs.zendenix.icmynet.view.chart.data.xy.XYSeries;

/**
 * Thins a dataset out for drawing: each series longer than the target is cut into runs of
 * ceil(count / target) neighbouring samples, and each run becomes one sample spanning it, with the
 * value the strategy makes of the run.
 */
public class DatasetSampler {

	private final DatasetSamplerStrategy strategy;

	public DatasetSampler(DatasetSamplerStrategy strategy) {
		this.strategy = strategy;
	}

	/** @return a copy with the same keys and at most targetSamples samples per series */
	public XYDataset simpleProcess(XYDataset dataset, int targetSamples) {
		XYDataset result = new XYDataset(dataset.getKey());
		for (XYSeries series : dataset.getAllSeries()) {
			result.addSeries(process(series, targetSamples));
		}
		return result;
	}

	private XYSeries process(XYSeries series, int targetSamples) {
		XYSeries result = new XYSeries(series.getKey());
		List<XYSample> samples = series.getValues();
		// Run length is ceil(count / target): 1000 samples with target 300 give runs of 4, so 250
		// samples. An empty series gives 0 and is copied as empty. A target of 0 throws
		// ArithmeticException.
		int run = (samples.size() + targetSamples - 1) / targetSamples;
		if (run <= 1) {
			for (XYSample sample : samples) {
				result.addValue(sample);
			}
			return result;
		}
		for (int from = 0; from < samples.size(); from += run) {
			// The last run may be shorter. For 1000 samples in runs of 3, it holds 1 sample.
			List<XYSample> part = samples.subList(from, Math.min(from + run, samples.size()));
			List<Double> values = new ArrayList<Double>();
			for (XYSample sample : part) {
				values.add(sample.getY());
			}
			XYSample first = part.get(0);
			XYSample last = part.get(part.size() - 1);
			// The width reaches from the first sample's start to the last sample's end. For a
			// first x of 0 and a last x of 3000 with dx 1000, it is 4000.
			double width = last.getX().getTime() + last.getDx() - first.getX().getTime();
			// The start is a new Date, so the result shares no Date instance with the source
			// series.
			result.addValue(new XYSample(new Date(first.getX().getTime()), width, strategy.merge(values)));
		}
		return result;
	}
}

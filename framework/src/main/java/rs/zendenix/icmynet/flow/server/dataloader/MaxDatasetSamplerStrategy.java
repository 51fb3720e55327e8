package rs.zendenix.icmynet.flow.server.dataloader;

import java.util.List;

/**
 * Keeps the peak: the value farthest from zero, so negative (inbound) series keep theirs too.
 */
public class MaxDatasetSamplerStrategy implements DatasetSamplerStrategy {

	@Override
	public double merge(List<Double> values) {
		// Starting from 0 means a run of zeros gives 0.
		double peak = 0;
		for (double value : values) {
			// The strict comparison keeps the first of equal magnitudes, so 5 then -5 gives 5.
			if (Math.abs(value) > Math.abs(peak)) {
				peak = value;
			}
		}
		return peak;
	}
}

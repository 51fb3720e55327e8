package rs.zendenix.icmynet.flow.server.dataloader;

import java.util.List;

/**
 * How DatasetSampler makes one value of several neighbouring samples.
 */
public interface DatasetSamplerStrategy {

	/**
	 * DatasetSampler always passes one or more values, in x order.
	 */
	double merge(List<Double> values);
}

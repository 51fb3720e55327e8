package rs.zendenix.icmynet.flow.collector;

/**
 * Supplies the collectors' licensed limits.
 */
public interface CollectionLimiter {

	void refreshLimits();

	Integer getExporterLimit();

	Long getFlowPerMinuteLimit();
}

/*
 * NONE is the only point-marker kind, and GraphicalData defaults to it.
 */
package rs.zendenix.icmynet.chart.renderer;

public enum DatapointShapeType {
	NONE
}

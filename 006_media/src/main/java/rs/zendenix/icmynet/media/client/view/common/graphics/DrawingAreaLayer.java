/*
 * Layer names; SlicedDrawingArea stacks them in declaration order by default.
 */
package rs.zendenix.icmynet.media.client.view.common.graphics;

public enum DrawingAreaLayer {
	BACKGROUND,
	LANES,
	LINKS,
	INTERFACES,
	DEVICES,
	LABELS,
	TOPMOST
}

/*
 * Represents a device drawn without its label. It is chained to other unknown devices in a doubly
 * linked list through prev and next.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

import rs.zendenix.icmynet.media.client.view.common.graphics.GraphicalAttributes;

public class UnknownDevice extends Device {
	/**
	 * Shared by all instances and incremented on each construction, so devices are named UNKNOWN1,
	 * UNKNOWN2 and so on.
	 */
	private static int autoId = 1;
	private int mark;
	private UnknownDevice next;
	private UnknownDevice prev;

	public UnknownDevice(int mark, GraphicalAttributes graphics) {
		super("UNKNOWN" + autoId++, graphics, false);
		this.mark = mark;
	}

	public int getMark() {
		return mark;
	}

	public UnknownDevice getNextUnknown() {
		return next;
	}

	public UnknownDevice getPreviousUnknown() {
		return prev;
	}

	/**
	 * Walks prev links to the head. A chain that loops back on itself would never end this walk,
	 * and the same holds for the next links in getLastUnknown.
	 */
	public UnknownDevice getFirstUnknown() {
		UnknownDevice dev = this;

		while (dev.getPreviousUnknown() != null)
			dev = dev.getPreviousUnknown();

		return dev;
	}

	public UnknownDevice getLastUnknown() {
		UnknownDevice dev = this;

		while (dev.getNextUnknown() != null)
			dev = dev.getNextUnknown();

		return dev;
	}

	/**
	 * Sets only this side of the link, so the neighbour's back pointer must be set separately.
	 */
	public void setNextUnknown(UnknownDevice next) {
		this.next = next;
	}

	public void setPreviousUnknown(UnknownDevice prev) {
		this.prev = prev;
	}

	@Override
	public boolean isUnknown() {
		return true;
	}

	@Override
	public void draw() {
		super.draw();

		text.setVisible(false);
	}
}

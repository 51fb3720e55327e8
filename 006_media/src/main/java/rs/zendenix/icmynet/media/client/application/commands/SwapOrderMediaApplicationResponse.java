/*
 * Carries the two applications back after an order swap, pairing index1 with application1 and
 * index2 with application2. The server sets all four values through setters and the client reads
 * them back, so each application can be matched to the list position the command named.
 */
package rs.zendenix.icmynet.media.client.application.commands;

import rs.zendenix.icmynet.model.media.MediaApplication;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

/**
 * Both applications as stored after the swap, with the list indexes the command gave.
 */
public class SwapOrderMediaApplicationResponse extends Response {

	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to 0 until it is set, so an unset index cannot be told apart from the first row.
	 */
	private int index1;
	private MediaApplication application1;
	private int index2;
	private MediaApplication application2;

	public int getIndex1() {
		return index1;
	}

	public void setIndex1(int index1) {
		this.index1 = index1;
	}

	public MediaApplication getApplication1() {
		return application1;
	}

	public void setApplication1(MediaApplication application1) {
		this.application1 = application1;
	}

	public int getIndex2() {
		return index2;
	}

	public void setIndex2(int index2) {
		this.index2 = index2;
	}

	public MediaApplication getApplication2() {
		return application2;
	}

	public void setApplication2(MediaApplication application2) {
		this.application2 = application2;
	}
}

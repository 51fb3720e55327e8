package rs.zendenix.icmynet.view.framework.client.ui.util;

import rs.zendenix.icmynet.model.netflow.params.Content;

/**
 * Display texts of NetFlow content types.
 */
public class ContentPresenter {

	private ContentPresenter() {
	}

	/** @return the unit of the content's rate: bytes are shown as bits per second */
	public static String asUnitThroughput(Content content) {
		switch (content) {
		case BYTES:
			return "bit/s";
		case PACKETS:
			return "packets/s";
		// Every other content type, including any added later, is shown as flows per second.
		default:
			return "flows/s";
		}
	}
}

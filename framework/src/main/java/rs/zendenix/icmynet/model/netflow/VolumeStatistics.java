package rs.zendenix.icmynet.model.netflow;

import java.io.Serializable;

/**
 * The volumes of one item (conversation, end user, subnet set) over a timeframe. Download is the
 * volume in, upload the volume out.
 */
public class VolumeStatistics<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The item's key, of whatever type the item uses. The object serializes only if T does.
	 */
	private T id;

	private String displayName;

	private Long volumeIn;

	private Long volumeOut;

	public VolumeStatistics() {
	}

	public VolumeStatistics(T id, String displayName, Long volumeIn, Long volumeOut) {
		this.id = id;
		this.displayName = displayName;
		this.volumeIn = volumeIn;
		this.volumeOut = volumeOut;
	}

	public T getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Long getVolumeIn() {
		return volumeIn;
	}

	public Long getVolumeOut() {
		return volumeOut;
	}

	/**
	 * The same value as getVolumeIn, under the dashboard's name. Download is traffic in.
	 */
	public Long getVolumeDownload() {
		return volumeIn;
	}

	/**
	 * The same value as getVolumeOut. Upload is traffic out.
	 */
	public Long getVolumeUpload() {
		return volumeOut;
	}
}

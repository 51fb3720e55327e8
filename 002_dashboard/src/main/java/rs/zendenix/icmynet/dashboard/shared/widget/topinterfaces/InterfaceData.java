/*
 * Serializable record holding one interface's chart dataset with its exporter name and id and its
 * interface name and number. The static check flags a list in which any entry holds no data.
 */
package rs.zendenix.icmynet.dashboard.shared.widget.topinterfaces;

import java.io.Serializable;
import java.util.List;

import rs.zendenix.icmynet.view.chart.data.xy.XYDataset;

public class InterfaceData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private XYDataset dataset;
	
	private String exporterName;
	
	private String interfaceName;
	
	private Long exporterId;
	
	private Integer interfaceNumber;

	public XYDataset getDataset() {
		return dataset;
	}

	public void setDataset(XYDataset dataSet) {
		this.dataset = dataSet;
	}

	public String getExporterName() {
		return exporterName;
	}

	public void setExporterName(String exporterName) {
		this.exporterName = exporterName;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public Long getExporterId() {
		return exporterId;
	}

	public void setExporterId(Long exporterId) {
		this.exporterId = exporterId;
	}

	public Integer getInterfaceNumber() {
		return interfaceNumber;
	}

	public void setInterfaceNumber(Integer interfaceNumber) {
		this.interfaceNumber = interfaceNumber;
	}
	
	/**
	 * Empty means the first series of the dataset holds zero values. A null dataset throws
	 * NullPointerException.
	 */
	public boolean isEmpty() {
		return dataset.getSeriesByIndex(0).getValueCount()==0;
	}
	
	/**
	 * Returns true at the first empty entry, so one empty interface marks the whole list as empty.
	 * An empty list gives false, and a null list or null entry throws NullPointerException.
	 */
	public static boolean empty(List<InterfaceData> dataList) {
		for(InterfaceData data : dataList) {
			if(data.isEmpty()) return true;
		}
		return false;
	}
}

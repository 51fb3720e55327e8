package rs.zendenix.icmynet.media.server;

import java.util.ArrayList;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.common.address.IPAddressFactory;

/**
 * Maps exporters and conversations to fixed hex colour strings from one shared list, so the same
 * key always gets the same colour.
 */
public class Colors {
	
	private static Colors instance;
	
	private ArrayList<String> colors;
	
	/**
	 * Lazily creates the shared instance on first call; there is no synchronization here.
	 */
	public static Colors getInstance(){
		if(instance == null){
			instance = new Colors();
		}
		return instance;
	}
	
	public String getColorForExporter(IPAddress exporter){
		
		// abs is taken before the modulo because hashCode may be negative; the remainder then
		// indexes the list, e.g. hash 100 with 52 colours gives index 48.
		int code = Math.abs(exporter.hashCode()) % colors.size();
		return colors.get(code);
	}
	
	public String getColorForExporter(String exporterAddr){	
		return getColorForExporter(IPAddressFactory.createAddress(exporterAddr));
	}
	
	public String getColorForConversation(IPAddress srcAddr, IPAddress dstAddr, Integer srcPort, Integer dstPort){
		// The sum may overflow int and wrap; abs below keeps the index non-negative. Swapping
		// source and destination gives the same sum, so both directions of a conversation share a
		// colour.
		int code = srcAddr.hashCode() + dstAddr.hashCode() + srcPort + dstPort;
		return colors.get(Math.abs(code) % colors.size());
	}
	
	
	/**
	 * The order of entries fixes which colour each hash maps to; adding or reordering entries
	 * changes every assigned colour.
	 */
	private Colors(){
		colors = new ArrayList<String>();
		
		colors.add("d9af02");
		colors.add("379634");
		colors.add("047fb2");
		colors.add("d856b9");
		colors.add("cf3439");
		colors.add("136f08");
		colors.add("10086f");
		colors.add("b32904");
		colors.add("fffb00");
		colors.add("03aeae");
		colors.add("f47602");
		colors.add("233bae");
		colors.add("fe89cd");
		colors.add("efdb3e");
		colors.add("80571c");
		colors.add("a83a25");
		colors.add("91123d");
		
		colors.add("669900"); // Dark Green 1
		colors.add("55A51C"); // Dark Green 2
		colors.add("356209"); // Dark Green 3
		colors.add("B7C96F");
		colors.add("105E57"); // Blue - Dark Green
		colors.add("5C6538"); // Gray Green
		colors.add("96CAA4"); // Light Green
		colors.add("688A7E"); // Blue Green Light
		colors.add("0061B5"); // Blue 1
		colors.add("336699"); // Dark Blue 1
		colors.add("4388AB"); // Dark Blue 2
		colors.add("33CCCC"); // Blue 2
		colors.add("6DCEF0"); // Blue 3
		colors.add("5DAFCC");
		colors.add("8BB8E6"); // Blue Light
		colors.add("FF99CC"); // Pink Pale 1
		colors.add("D982AD"); // Pink Pale 2
		colors.add("C78CDA"); // Purple 1
		colors.add("64466D"); // Purple 1 Dark 1
		colors.add("68577B"); // Purple 1 Dark 2
		colors.add("7A6691"); // Purple 2
		colors.add("691E4E"); // Purple 2 Dark 1
		colors.add("E7B600"); // Yellow
		colors.add("FFCC99"); // Yellow Light
		colors.add("FFB340"); // Orange 1
		colors.add("D99146"); // Orange 1 Dark
		colors.add("EC7A3C"); // Orange 2
		colors.add("FC9A7F"); // Orange Light 1
		colors.add("FF5A00"); // Orange 3
		colors.add("BF0000"); // Red
		colors.add("D75E62"); // Red Palish
		colors.add("AB2226"); // Dark Red
		colors.add("651417"); // Red Dark
		colors.add("DFE283");
		colors.add("A7AA62"); // Gray Dark
		colors.add("7B8055"); // Green Gray Dark
		colors.add("BCA875"); // Yellow Palish
		colors.add("736961"); // Brown Dark	
	}
}

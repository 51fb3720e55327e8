/*
 * Names three NBAR flow fields with numeric type codes and converts both ways: the static map,
 * filled once at class load, turns a code into an ordinal for getTypeName, which answers "UNK" for
 * an unlisted code.
 */
package rs.zendenix.icmynet.media.nbar;

import java.util.HashMap;

public enum NBARFlowType {
	
	APPLICATION_ID(95),
	APPLICATION_NAME(96),
	APPLICATION_DESC(94);
	
	short type;
	
	private NBARFlowType(int type) {
		this.type = (short)(0xFFFF & type);
	}
	
	public short type() {
		return type;
	}
	
	public String toString() {
		return name();
	}
	
	static HashMap<Short, Integer> map = new HashMap<Short, Integer>();
	
	static {
		for (int i = 0; i < values().length; i++) {
			map.put(values()[i].type(), i);
		}
	}
	
	public static String getTypeName(short type) {
		
		Integer ord = map.get(type);
		
		if (ord == null) {
			return "UNK";
		}
		
		return values()[ord.intValue()].name();
	}
	
	/**
	 * valueOf throws IllegalArgumentException for a name that matches no constant.
	 */
	public static short getType(String name) {
		return valueOf(name).type();
	}
}

/*
 * Two series kinds, each holding a sign: PLUS 1, MINUS -1.
 */
package rs.zendenix.icmynet.dashboard.shared.widget;

public enum DataSeriesKind {

	PLUS(1), MINUS(-1);
	
	private int sign;
	
	DataSeriesKind(int sign) {
		this.sign = sign;
	}
	
	public int getSign() {
		return sign;
	}
}

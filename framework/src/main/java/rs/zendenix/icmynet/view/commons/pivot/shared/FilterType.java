package rs.zendenix.icmynet.view.commons.pivot.shared;

import java.io.Serializable;

/**
 * A kind of column filter of a pivot table; implemented by enums.
 */
public interface FilterType extends Serializable {

	/**
	 * Matches Enum.name(), so an enum implements this without code.
	 */
	String name();
}

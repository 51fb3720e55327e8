package rs.zendenix.icmynet.model.media;

/**
 * An entity kept in a user-defined order.
 */
public interface OrderableEntity {

	/**
	 * The position in the user's order. Nothing here keeps positions unique or without gaps.
	 */
	int getOrdering();

	void setOrdering(int ordering);
}

package rs.zendenix.icmynet.view.commons.flex;

/**
 * The base of the objects that load and store the rows a widget edits; the subclasses declare the
 * operations.
 */
public abstract class FlexDataProvider<T> {
}

package rs.zendenix.icmynet.view.commons.table.event;

/**
 * An event on a row of a table, passed to the row renderer.
 */
public class TableEvent<T> {
}

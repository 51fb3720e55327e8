package rs.zendenix.icmynet.view.commons.table.data;

/**
 * A table's request for its rows (the tables load all rows at once).
 */
public class Request {
}

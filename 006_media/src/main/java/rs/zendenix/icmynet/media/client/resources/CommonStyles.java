/*
 * GWT CSS resource whose methods each return a class name for headers, rows, highlighting and
 * pivot table rows.
 */
package rs.zendenix.icmynet.media.client.resources;

import com.google.gwt.resources.client.CssResource;

public interface CommonStyles extends CssResource {

	String header();
	String row();
	String primary();
	String highlite();

	String pivotTableHeader();
	String pivotTableMainRowOdd();
	String pivotTableMainRowEven();
	String pivotTableMainRowHighlight();
	String pivotTableMainRowPrimary();
}

/*
 * Holds drawing style values: fill and stroke colour and opacity, stroke width and device radius.
 * Any unset value is null and is resolved up a chain of main schemas, falling back to the DEFAULT_
 * constants at the root. A main schema keeps named sub-schemas in its map. setSchema stores a copy
 * linked back to it, and getSchema looks names up through the main schema, so a sub-schema only
 * needs the values that differ. Constructors taking a base schema copy its own fields first and
 * then overwrite the given ones.
 */
package rs.zendenix.icmynet.media.client.view.common.graphics;

import java.util.HashMap;

public class GraphicalAttributes {

	/**
	 * Shared instance with no values set, so its getters return the DEFAULT_ constants; it is
	 * mutable, so setters called on it affect every user.
	 */
	public final static GraphicalAttributes DEFAULT_SCHEMA = new GraphicalAttributes();

	public final static String DEFAULT_FILL_COLOR = "black";
	public final static double DEFAULT_FILL_OPACITY = 1;
	public final static String DEFAULT_STROKE_COLOR = "black";
	public final static int DEFAULT_STROKE_WIDTH = 1;
	public final static double DEFAULT_STROKE_OPACITY = 1;
	public final static int DEFAULT_DEVICE_RADIUS = 10;

	private String fillColor;
	private Double fillOpacity;
	private Double strokeOpacity;
	private String strokeColor;
	private Integer strokeWidth;
	private Integer deviceRadius;
	/**
	 * Parent to fall back to for unset values; null marks a main (root) schema.
	 */
	private GraphicalAttributes main_schema;

	/**
	 * Holds named sub-schemas; getSchema reads the map of the direct main schema, or its own map
	 * when it is a root.
	 */
	HashMap<String, GraphicalAttributes> schemas = new HashMap<>();


	// ========== CTOR

	public GraphicalAttributes() {
	}

	public GraphicalAttributes(String fillColor) {
		set(fillColor);
	}

	public GraphicalAttributes(GraphicalAttributes base_schema, String fillColor) {
		// Copies the base's own fields, then replaces fillColor; e.g. a base with "blue" at
		// fillOpacity 0.5 plus "red" gives a red fill at 0.5.
		this(base_schema);
		set(fillColor);
	}

	public GraphicalAttributes(String fillColor, Double fillOpacity) {
		set(fillColor, fillOpacity);
	}

	public GraphicalAttributes(GraphicalAttributes base_schema, String fillColor, Double fillOpacity) {
		this(base_schema);
		set(fillColor, fillOpacity);
	}

	public GraphicalAttributes(String fillColor, Double fillOpacity, Integer deviceRadius) {
		set(fillColor, fillOpacity, deviceRadius);
	}

	public GraphicalAttributes(GraphicalAttributes base_schema, String fillColor, Double fillOpacity, Integer deviceRadius) {
		this(base_schema);
		set(fillColor, fillOpacity, deviceRadius);
	}

	public GraphicalAttributes(String fillColor, Double fillOpacity, String strokeColor, Integer strokeWidth, Double strokeOpacity) {
		set(fillColor, fillOpacity, strokeColor, strokeWidth, strokeOpacity);
	}

	public GraphicalAttributes(GraphicalAttributes base_schema, String fillColor, Double fillOpacity, String strokeColor, Integer strokeWidth, Double strokeOpacity) {
		this(base_schema);
		set(fillColor, fillOpacity, strokeColor, strokeWidth, strokeOpacity);
	}

	/**
	 * The argument order differs from the five-value constructor: strokeOpacity comes before
	 * strokeColor here.
	 */
	public GraphicalAttributes(String fillColor, Double fillOpacity, Double strokeOpacity, String strokeColor, Integer strokeWidth, Integer deviceRadius) {
		set(fillColor, fillOpacity, strokeColor, strokeWidth, strokeOpacity, deviceRadius);
	}

	public GraphicalAttributes(GraphicalAttributes base_schema) {
		// Copies the raw fields, nulls included, not the resolved values. The base's main schema
		// link and sub-schema map are not copied, so the copy starts as a main schema.
		this(base_schema.fillColor, base_schema.fillOpacity, base_schema.strokeOpacity, base_schema.strokeColor, base_schema.strokeWidth, base_schema.deviceRadius);
	}


	// ========== GETters

	public String getFillColor() {
		GraphicalAttributes src = this;
		String ret = src.fillColor;
		// Walks up the main schema chain until a value is found or a root is reached. E.g. a
		// sub-schema with no fill colour under a main with "blue" returns "blue", and if both are
		// null the result is "black".
		while(ret==null && !src.isMainSchema()) {
			src = src.getMainSchema();
			ret = src.fillColor;
		}
		return ret==null ? DEFAULT_FILL_COLOR : ret;
	}

	public double getFillOpacity() {
		GraphicalAttributes src = this;
		Double ret = src.fillOpacity;
		while(ret==null && !src.isMainSchema()) {
			src = src.getMainSchema();
			ret = src.fillOpacity;
		}
		return ret==null ? DEFAULT_FILL_OPACITY : ret;
	}

	public double getStrokeOpacity() {
		GraphicalAttributes src = this;
		Double ret = src.strokeOpacity;
		while(ret==null && !src.isMainSchema()) {
			src = src.getMainSchema();
			ret = src.strokeOpacity;
		}
		return ret==null ? DEFAULT_STROKE_OPACITY : ret;
	}

	public String getStrokeColor() {
		GraphicalAttributes src = this;
		String ret = src.strokeColor;
		while(ret==null && !src.isMainSchema()) {
			src = src.getMainSchema();
			ret = src.strokeColor;
		}
		return ret==null ? DEFAULT_STROKE_COLOR : ret;
	}

	public int getStrokeWidth() {
		GraphicalAttributes src = this;
		Integer ret = src.strokeWidth;
		while(ret==null && !src.isMainSchema()) {
			src = src.getMainSchema();
			ret = src.strokeWidth;
		}
		return ret==null ? DEFAULT_STROKE_WIDTH : ret.intValue();
	}

	public int getDeviceRadius() {
		GraphicalAttributes src = this;
		Integer ret = src.deviceRadius;
		while(ret==null && !src.isMainSchema()) {
			src = src.getMainSchema();
			ret = src.deviceRadius;
		}
		return ret==null ? DEFAULT_DEVICE_RADIUS : ret.intValue();
	}


	// ========== SETters

	public GraphicalAttributes setFillColor(String fillColor) {
		// Fluent setters return this for chaining; passing null clears the value so it is
		// inherited again.
		this.fillColor = fillColor;
		return this;
	}

	public GraphicalAttributes setFillOpacity(Double fillOpacity) {
		this.fillOpacity = fillOpacity;
		return this;
	}

	public GraphicalAttributes setStrokeOpacity(Double strokeOpacity) {
		this.strokeOpacity = strokeOpacity;
		return this;
	}

	public GraphicalAttributes setStrokeColor(String strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}

	public GraphicalAttributes setStrokeWidth(Integer strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public GraphicalAttributes setDeviceRadius(Integer deviceRadius) {
		this.deviceRadius = deviceRadius;
		return this;
	}

	public void set(String fillColor) {
		// The set overloads overwrite every listed field, null included, and return nothing,
		// unlike the fluent setters.
		this.fillColor = fillColor;
	}

	public void set(String fillColor, Double fillOpacity) {
		this.fillColor = fillColor;
		this.fillOpacity = fillOpacity;
	}

	public void set(String fillColor, Double fillOpacity, Integer deviceRadius) {
		this.fillColor = fillColor;
		this.fillOpacity = fillOpacity;
		this.deviceRadius = deviceRadius;
	}

	public void set(String fillColor, Double fillOpacity, String strokeColor, Integer strokeWidth, Double strokeOpacity) {
		this.fillColor = fillColor;
		this.fillOpacity = fillOpacity;
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
		this.strokeOpacity = strokeOpacity;
	}

	public void set(String fillColor, Double fillOpacity, String strokeColor, Integer strokeWidth, Double strokeOpacity, Integer deviceRadius) {
		this.fillColor = fillColor;
		this.fillOpacity = fillOpacity;
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
		this.strokeOpacity = strokeOpacity;
		this.deviceRadius = deviceRadius;
	}


	// ========== SCHEMA METHODS

	public boolean isMainSchema() {
		return main_schema==null;
	}

	public GraphicalAttributes getMainSchema() {
		// Returning this for a root is what stops the getters' upward walk.
		return isMainSchema() ? this : main_schema;
	}

	public void setMainSchema(GraphicalAttributes main_schema) {
		this.main_schema = main_schema;
	}

	public GraphicalAttributes getSchema(String schema_id) {
		// Lookup goes through the main schema when this is a sub-schema, so sibling schemas can be
		// reached from one another; an unknown id returns this rather than null.
		GraphicalAttributes parent_schema = isMainSchema() ? this : main_schema;
		GraphicalAttributes schema = parent_schema.schemas.get(schema_id);
		return schema==null ? this : schema;
	}

	public GraphicalAttributes setSchema(String schema_id, GraphicalAttributes schema) {
		// The copy keeps later changes to the caller's object out of the stored schema. Linking
		// the copy to this makes its null fields resolve to this schema's values. Returns this for
		// chaining.
		schema = new GraphicalAttributes(schema);
		schema.setMainSchema(this);
		schemas.put(schema_id, schema);
		return this;
	}
}

package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * The path command list is kept both in the Java-side steps array and in the native object's path
 * property. The builder methods push onto steps, and initPathSteps makes the native path point at
 * that same array.
 */
public class Path extends FabricObject {

	/**
	 * For a path built from coordinates, this is the same array instance as the native object's
	 * path after initPathSteps. For a copy it is the source's array, which is then shared between
	 * both paths.
	 */
	protected JavaScriptObject steps;
	/**
	 * Left and top are cached here because getLeft and getTop return these fields, not the native
	 * values. They stay 0 until setLeft or setTop is called, including on copies.
	 */
	private double left;
	private double top;
	/**
	 * This is only read when a copy is created. Changing it does not restyle an existing native
	 * object.
	 */
	private boolean dashedLine;

	public Path() {
		this(0, 0);
	}

	public Path(Path path) {
		// The copy starts from the source's steps array and dash flag. The style attributes below
		// are then copied one by one, and position is not copied.
		super(createNativeObject(path.steps, path.dashedLine));
		this.steps = path.steps;
		this.dashedLine = path.dashedLine;

		setAngle(path.getAngle());
		setVisible(path.isVisible());
		setStrokeColor(path.getStrokeColor());
		setStrokeWidth(path.getStrokeWidth());
		setFillColor(path.getFillColor());
		setOpacity(path.getOpacity());
	}

	public Path(double startx, double starty) {
		// The native path starts with a single "M x y" command, but initPathSteps replaces it with
		// an empty array, so the start point is added again as the first step.
		super(createNativeObject(startx, starty));
		initPathSteps();
		moveTo(startx, starty);
		setStrokeColor("black");
		// Passing null stores "transparent", so a new path is unfilled and drawn with a black
		// stroke.
		setFillColor(null);
	}

	private static JavaScriptObject createNativeObject(JavaScriptObject pathSteps,boolean dashedLine) {
		if (dashedLine) {
			return createNativeObjectDashedLine(pathSteps);
		} else {
			return createNativeObject(pathSteps);
		}
	}

	private static native JavaScriptObject createNativeObject(JavaScriptObject pathSteps) /*-{
        return new $wnd.fabric.Path(pathSteps, {});
    }-*/;

	/**
	 * Dashes are drawn as 5 units on and 3 off, with rounded caps.
	 */
	private static native JavaScriptObject createNativeObjectDashedLine(JavaScriptObject pathSteps) /*-{
		return new $wnd.fabric.Path(pathSteps, {
			strokeDashArray : [ 5, 3 ],
			strokeLineCap : 'round'
		});
	}-*/;

	private static native JavaScriptObject createNativeObject(double startx, double starty) /*-{
        return new $wnd.fabric.Path('M ' + startx + ' ' + starty, {});
  }-*/;

	/**
	 * Each call makes a new empty array and points the native path at it. Any copy that shared the
	 * old array keeps the old commands.
	 */
	private native void initPathSteps() /*-{
		this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::steps = [];
		var path = this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::getNativeObject()();
		path.path = this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::steps;
	}-*/;

	/** Returns X value of path step specified with it's number
	 *
	 * @param stepNum step number
	 * @return X value of the step */
	public native double getStepX(int stepNum) /*-{
		var stepX = this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::steps[stepNum][1];
		return stepX;
	}-*/;

	/** Returns Y value of path step specified with it's number
	 *
	 * @param stepNum step number
	 * @return Y value of the step */
	public native double getStepY(int stepNum) /*-{
		var stepY = this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::steps[stepNum][2];
		return stepY;
	}-*/;

	@Override
	public FabricObject setTop(double top) {
		this.top = top;
		return super.setTop(top);
	}

	@Override
	public FabricObject setLeft(double left) {
		this.left = left;
		return super.setLeft(left);
	}

	@Override
	public double getTop() {
		return top;
	}

	@Override
	public double getLeft() {
		return left;
	}

	public boolean isDashedLine() {
		return dashedLine;
	}

	public void setDashedLine(boolean dashedLine) {
		this.dashedLine = dashedLine;
	}

	/** The "M" command
	 *
	 * @param x x coordinate
	 * @param y y coordinate
	 * @return this path (chaining) */
	public Path moveTo(double x, double y) {
		return moveTo(x, y, false);
	}

	/** The "M/m" command
	 *
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param relative should the command be relative or not
	 * @return this path (chaining) */
	public native Path moveTo(double x, double y, boolean relative) /*-{
        var movePathString = "M";
        if (relative === true) {
            movePathString = "m";
        }
        movePathString += " " + x + " " + y;
        this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::steps.push(movePathString.split(" ").map(function(v, i) { return i ? +v : v; }));
        return this;
    }-*/;

	/** The "L" command
	 *
	 * @param x x coordinate
	 * @param y y coordinate
	 * @return this path (chaining) */
	public Path lineTo(double x, double y) {
		return lineTo(x, y, false);
	}

	/** The "L/l" command
	 *
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param relative should the command be relative or not
	 * @return this path (chaining) */
	public native Path lineTo(double x, double y, boolean relative) /*-{
        var lineToString = "L";
        if (relative === true) {
            lineToString = "l";
        }
        lineToString += " " + x + " " + y;
        this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::steps.push(lineToString.split(" ").map(function(v, i) { return i ? +v : v; }));
        return this;
    }-*/;

	/** The "C" command
	 *
	 * @param x1 x1 coordinate
	 * @param y1 y1 coordinate
	 * @param x2 x2 coordinate
	 * @param y2 y2 coordinate
	 * @param x x coordinate
	 * @param y y coordinate
	 * @return this path (chaining) */
	public Path curveTo(double x1, double y1, double x2, double y2, double x, double y) {
		return curveTo(x1, y1, x2, y2, x, y, false);
	}

	/** The "C/c" command
	 *
	 * @param x1 x1 coordinate
	 * @param y1 y1 coordinate
	 * @param x2 x2 coordinate
	 * @param y2 y2 coordinate
	 * @param x x coordinate
	 * @param y y coordinate
	 * @param relative should the command be relative or not
	 * @return this path (chaining) */
	public native Path curveTo(double x1, double y1, double x2, double y2, double x, double y, boolean relative) /*-{
        var curveToString = "C ";
        if (relative === true) {
            curveToString = "c ";
        }
        curveToString += x1 + " " + y1 + " " + x2 + " " + y2 + " " + x + " " + y;
        this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::steps.push(curveToString.split(" ").map(function(v, i) { return i ? +v : v; }));
        return this;
    }-*/;

	/** The "H" command
	 *
	 * @param x x coordinate
	 * @return this path (chaining) */
	public Path horizontal(double x) {
		return horizontal(x, false);
	}

	/** The "H/h" command
	 *
	 * @param x x coordinate
	 * @param relative should the command be relative or not
	 * @return this path (chaining) */
	public native Path horizontal(double x, boolean relative) /*-{
        var horizontalString = "H";
        if (relative === true) {
            horizontalString = "h";
        }
        horizontalString += " " + x;
        this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::steps.push(horizontalString.split(" ").map(function(v, i) { return i ? +v : v; }));
        return this;
    }-*/;

	/** The "V" command
	 *
	 * @param y y coordinate
	 * @return this path (chaining) */
	public Path vertical(double y) {
		return vertical(y, false);
	}

	/** The "V/v" command
	 *
	 * @param y y coordinate
	 * @param relative should the command be relative or not
	 * @return this path (chaining) */
	public native Path vertical(double y, boolean relative) /*-{
        var verticalString = "V";
        if (relative === true) {
            verticalString = "v";
        }
        verticalString += " " + y;
        this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::steps.push(verticalString.split(" ").map(function(v, i) { return i ? +v : v; }));
        return this;
    }-*/;

	/** The "Z" command
	 *
	 * @return this path (chaining) */
	public native Path close() /*-{
        this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::steps.push("Z");
        return this;
    }-*/;

	/**
	 * Clearing swaps in a new array instead of emptying the shared one, so copies made earlier
	 * keep their steps.
	 */
	public Path clear() {
		initPathSteps();
		return this;
	}

	/**
	 * Takes the size and place from the steps (fabric.js skips a path of size 0) and draws the path
	 * on its layer.
	 */
	public native Path render() /*-{
        var path = this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::getNativeObject()();
        path.pathOffset = null;
        path._setPositionDimensions({});
        path.setCoords();
        path.canvas && path.render(path.canvas.getContext());
        return this;
    }-*/;

	public native Path setCoords() /*-{
        this.@rs.zendenix.icmynet.fabricjs.client.graphics.Path::getNativeObject()().setCoords();
        return this;
    }-*/;
}

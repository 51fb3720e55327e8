package rs.zendenix.icmynet.fabricjs.client.graphics;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.ArrayList;
import java.util.List;

import rs.zendenix.icmynet.fabricjs.client.resources.FabricBundle;

/**
 * Stacks several fabric.js canvases as layers in one panel; the list position of each layer is
 * meant to match its z-index.
 */
public class Canvas extends FlowPanel {

	static {
		// Styles must be injected once before any layer element is styled by class name.
		FabricBundle.instance.css().ensureInjected();
	}

	private List<Layer> layers;
	private int width;
	private int height;

	public Canvas() {
		// 300x150 is the default size of an HTML canvas element.
		this(300, 150);
	}

	public Canvas(int width, int height) {
		layers = new ArrayList<Layer>();
		this.width = width;
		this.height = height;
		setStyleName(FabricBundle.instance.css().layerGroup());
	}

	/**
	 * Method for creating a new layer with the Canvas object
	 * 
	 * @return
	 */
	public Layer createLayer() {
		return createLayer(width, height);
	}

	/**
	 * Method for creating a new layer with the Canvas object
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public Layer createLayer(int width, int height) {
		// The new layer's z-index is its list position, so later layers draw on top.
		Layer layer = new Layer(width, height, layers.size());
		layers.add(layer);

		// The canvas element must be in the DOM before init, because fabric.js wraps it in a
		// container and init styles that parent.
		getElement().appendChild(layer.getElement());
		getElement().addClassName("FOOBAR");
		layer.init();
		return layer;
	}

	/**
	 * 
	 * @return The layer with the index position in Canvas
	 */
	public Layer getLayer(int index) {
		return layers.get(index);
	}

	/**
	 * Removes layer from canvas
	 * 
	 * @param index
	 *            of layer
	 * @return this
	 */
	public Canvas removeLayer(int index) {
		// Throws IndexOutOfBoundsException for an index outside the list. The layer's element is
		// taken out of the panel as well.
		Layer removed = layers.remove(index);
		detachLayerElement(removed);
		// Renumbers the layers that slid down one place, so each z-index is again its list position.
		for (int i = index; i < layers.size(); i++) {
			layers.get(i).setZIndex(i);
		}
		return this;
	}

	/**
	 * Removes layer from canvas
	 * 
	 * @param layer
	 * @return this
	 */
	public Canvas removeLayer(Layer layer) {
		// An unknown layer is ignored instead of throwing.
		int index = layers.indexOf(layer);
		if (index > -1) {
			layers.remove(layer);
			detachLayerElement(layer);
			for (int i = index; i < layers.size(); i++) {
				layers.get(i).setZIndex(i);
			}
		}
		return this;
	}

	/**
	 * Removes from this panel the child element that holds the layer's element, which may be the
	 * container fabric.js wraps around it.
	 */
	private void detachLayerElement(Layer layer) {
		Element child = layer.getElement();
		while (child != null && child.getParentElement() != getElement()) {
			child = child.getParentElement();
		}
		if (child != null) {
			child.removeFromParent();
		}
	}

	/**
	 * Request to re-paint all layers
	 * 
	 * @return this
	 */
	public Canvas renderAll() {
		for (Layer l : layers) {
			l.renderAll();
		}
		return this;
	}

	/**
	 * 
	 * @return Canvas width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Sets the width for all layers for this Canvas object
	 * 
	 * @param width
	 * @return this
	 */
	public Canvas setWidth(int width) {
		// Sizes the wrapping panel in pixels and also every layer, so the layers fill it.
		super.setWidth(width + Style.Unit.PX.toString());
		this.width = width;
		for (Layer l : layers) {
			l.setWidth(width);
		}
		return this;
	}

	/**
	 * 
	 * @return Canvas height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Sets the height for all layers for this Canvas object
	 * 
	 * @param height
	 * @return this
	 */
	public Canvas setHeight(int height) {
		super.setHeight(height + Style.Unit.PX.toString());
		this.height = height;
		for (Layer l : layers) {
			l.setHeight(height);
		}
		return this;
	}

	/**
	 * Sets the height and width for all layers for this Canvas object
	 * 
	 * @param width
	 * @param height
	 * @return this
	 */
	public Canvas setSize(int width, int height) {
		// Each of these two calls already resizes the fields and all layers, so the loop below
		// sets the same values a second time.
		setWidth(width);
		setHeight(height);
		this.width = width;
		this.height = height;
		for (Layer l : layers) {
			l.setWidth(width);
			l.setHeight(height);
		}
		return this;
	}

	/**
	 * Moves the layer one step forward among all other layers in the Canvas
	 * object
	 * 
	 * @param layer
	 * @return this
	 */
	public Canvas bringLayerForward(Layer layer) {
		int index = layers.indexOf(layer);
		// Does nothing when the layer is absent or already on top.
		if (index > -1 && (index < layers.size() - 1)) {

			int nextIndex = index + 1;
			Layer t = layers.get(nextIndex);

			layers.set(nextIndex, layer);
			layers.set(index, t);

			// Swaps both list positions and z-indices so the two stay in step.
			t.setZIndex(index);
			layer.setZIndex(nextIndex);
		}
		return this;
	}

	/**
	 * Sends the layer one step backward among all other layers in the Canvas
	 * object
	 * 
	 * @param layer
	 * @return this
	 */
	public Canvas bringLayerBackward(Layer layer) {
		int index = layers.indexOf(layer);
		if (index > 0) {

			int prevIndex = index - 1;
			Layer t = layers.get(prevIndex);

			layers.set(prevIndex, layer);
			layers.set(index, t);

			t.setZIndex(index);
			layer.setZIndex(prevIndex);
		}
		return this;

	}

	/**
	 * Moves the layer to the top among all other layers in the Canvas object
	 * 
	 * @param layer
	 * @return this
	 */
	public Canvas bringLayerToFront(Layer layer) {
		int index = layers.indexOf(layer);
		if (index > -1 && (index < layers.size() - 1)) {

			// Swaps with the topmost layer rather than shifting the others, so the former top
			// layer takes the moved layer's old place.
			int nextIndex = layers.size() - 1;
			Layer t = layers.get(nextIndex);

			layers.set(nextIndex, layer);
			layers.set(index, t);

			t.setZIndex(index);
			layer.setZIndex(nextIndex);
		}
		return this;
	}

	/**
	 * Sends the layer to the back among all other layers in the Canvas object.
	 * 
	 * @param layer
	 * @return this
	 */
	public Canvas bringLayerToBack(Layer layer) {
		int index = layers.indexOf(layer);
		if (index > 0) {

			// Swaps with the bottom layer; the layers in between keep their order.
			int nextIndex = 0;
			Layer t = layers.get(nextIndex);

			layers.set(nextIndex, layer);
			layers.set(index, t);

			t.setZIndex(index);
			layer.setZIndex(nextIndex);
		}
		return this;
	}

	/**
	 * Changes the mouse cursor image when on a layer
	 * 
	 * @param cursor
	 * @return this
	 */
	public Canvas setCursor(Style.Cursor cursor) {
		// A null cursor leaves every layer unchanged.
		if (cursor != null) {
			for (Layer layer : layers) {
				layer.setCursor(cursor.toString());
			}
		}
		return this;
	}

	/**
	 * Calculates offsets of all layers
	 * 
	 * @return this
	 */
	public Canvas calcOffsets() {
		// Needed after the panel moves or resizes, so that fabric.js maps mouse coordinates to the
		// right place.
		for (Layer l : layers) {
			l.calcOffset();
		}
		return this;
	}

}

/*
 * A DrawingArea split into one Group per DrawingAreaLayer, added in the order given so that later
 * layers paint over earlier ones. Callers add shapes by layer. prepareLayers rebuilds the groups,
 * and clear calls it with the remembered layer list so the layers survive a clear.
 */
package rs.zendenix.icmynet.media.client.view.common.graphics;

import com.google.gwt.dom.client.Style;

import java.util.HashMap;

import org.vaadin.gwtgraphics.client.DrawingArea;
import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.VectorObject;

public class SlicedDrawingArea extends DrawingArea {

    private HashMap<DrawingAreaLayer, Group> layers;
    /**
     * Layer list from the last prepareLayers call, reused by the no-argument prepareLayers and by
     * clear.
     */
    private DrawingAreaLayer[] prepared_layers;

    public SlicedDrawingArea(int width, int height) {
        this(width, height, DrawingAreaLayer.values());
    }

    public SlicedDrawingArea(int width, int height, DrawingAreaLayer...layers) {
        super(width, height);
        prepareLayers(layers);
    }

    public void prepareLayers() {
        prepareLayers(prepared_layers);
    }

    @Override
    public void setHeight(int height) {
        super.setHeight(height);
        // Keeps the parent element's height in pixels in step with the area; this needs the area
        // to have a parent element.
        getElement().getParentElement().getStyle().setHeight(height, Style.Unit.PX);
    }

    public void prepareLayers(DrawingAreaLayer...layers) {
        // Old groups are emptied and detached, so Group references obtained earlier from getLayer
        // no longer belong to the area and must be fetched again.
        if(this.layers!=null) {
            for(Group g : this.layers.values()) {
                g.clear();
                remove(g);
            }
            this.layers.clear();
        }
        this.layers = new HashMap<DrawingAreaLayer, Group>();
        for(DrawingAreaLayer layername : layers) {
            Group g = new Group();
            this.layers.put(layername, g);
            add(g);
        }
        prepared_layers = layers;
    }

    public Group getLayer(DrawingAreaLayer layer) {
        Group group = layers.get(layer);
        // Asking for a layer not passed to prepareLayers throws rather than returning null.
        if(group==null) throw new NullPointerException("Layer \"" + layer.name() + "\" is not defined!");
        return group;
    }

    public VectorObject addToLayer(DrawingAreaLayer layer, VectorObject vo) {
        Group group = getLayer(layer);
        return group.add(vo);
    }

    public VectorObject insertToLayer(DrawingAreaLayer layer, VectorObject vo, int beforeIndex) {
        Group group = getLayer(layer);
        return group.insert(vo, beforeIndex);
    }

    public VectorObject removeFromLayer(DrawingAreaLayer layer, VectorObject vo) {
        Group group = getLayer(layer);
        return group.remove(vo);
    }

	@Override
	public void clear() {
		super.clear();
		prepareLayers();
	}

}

/*
 * A clickable router-view line between two interfaces, built on a gwt-graphics Path that starts at
 * the given point. Hovering switches the stroke to the "SELECTED" schema and brings the line to
 * the front of its group; moving away goes back to the main schema unless the line is selected.
 * setSelected reuses the same two handlers, so selection and hover look the same. A click fires a
 * LinkClickEvent on the bus, with this line as its source.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.Widget;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.shape.Path;

import rs.zendenix.icmynet.media.client.view.common.graphics.GraphicalAttributes;
import rs.zendenix.icmynet.media.client.view.conversation.event.LinkClickEvent;

public class RouterViewLink extends Path implements MouseOverHandler
                                                  , MouseOutHandler
                                                  , ClickHandler
{
    private Interface in_interface, out_interface;
    
    private boolean selected;
    
    private EventBus bus;
    
    private GraphicalAttributes attrib;
    
    private RouterViewData routerViewData;
    
    public RouterViewLink(int x, int y, Interface in_interface, Interface out_interface, GraphicalAttributes attrib)
    {
        super(x, y);
        
        this.in_interface = in_interface;
        this.out_interface = out_interface;
        
        this.addMouseOverHandler(this);
        this.addMouseOutHandler(this);
        this.addClickHandler(this);
        
        // A null schema falls back to the default. The fixed width 3 lasts only until the first
        // hover or selection change, which apply the schema's width.
        this.attrib = attrib != null ? attrib : GraphicalAttributes.DEFAULT_SCHEMA;
        
        setStrokeColor(this.attrib.getStrokeColor());
        setStrokeOpacity(this.attrib.getStrokeOpacity());
        setStrokeWidth(3);
    }

    public void setBus(EventBus bus)
    {
        this.bus = bus;
    }
    
    public Interface getInInterface()
    {
        return in_interface;
    }
    
    public Interface getOutInterface()
    {
        return out_interface;
    }
    
    public boolean isSelected()
    {
        return selected;
    }
    
    public RouterViewData getRouterViewData()
    {
        return routerViewData;
    }
    
    public void toggleSelected()
    {
        setSelected(!selected);
    }
    
    /**
     * Passes null events to the handlers, so they must never read their event argument.
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
        
        if (selected)
            onMouseOver(null);
        else
            onMouseOut(null);
    }
    
    public void setRouterViewData(RouterViewData routerViewData)
    {
        this.routerViewData = routerViewData;
    }

    @Override
    public void onClick(ClickEvent event)
    {
        // bus must have been set with setBus before a click; the event carries no data, so
        // listeners read the link from the source.
        bus.fireEventFromSource(new LinkClickEvent(), this);
    }

    @Override
    public void onMouseOut(MouseOutEvent event)
    {
        // A selected line keeps its highlight when the pointer leaves; getMainSchema works whether
        // attrib currently holds the main or the selected schema.
        if (!selected)
        {
            attrib = attrib.getMainSchema();
            
            setStrokeWidth(attrib.getStrokeWidth());
            setStrokeOpacity(attrib.getStrokeOpacity());
        }
    }

    @Override
    public void onMouseOver(MouseOverEvent event)
    {
        // attrib is left holding the selected schema, so getAttributes reports the highlighted
        // state until onMouseOut resets it.
        attrib = attrib.getMainSchema().getSchema("SELECTED");
        
        setStrokeWidth(attrib.getStrokeWidth());
        setStrokeOpacity(attrib.getStrokeOpacity());
        
        // bringToFront stops other lines from covering the highlighted one; the parent is assumed
        // to be a Group.
        Widget parent = getParent();
        if (parent != null)
            ((Group)parent).bringToFront(this);
    }
    
    public GraphicalAttributes getAttributes()
    {
        return attrib;
    }
}

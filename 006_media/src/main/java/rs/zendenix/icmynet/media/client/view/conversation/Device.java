/*
 * Draws one network device with GWT graphics: a circle, or a rounded square for an endpoint, plus
 * an address label, a group of interface dots and a group for router-view overlays. Interfaces are
 * kept by number and place themselves around the device's centre, and each interface redraws its
 * own link, so moving the device through setX, setY or setXY repositions the shape, label,
 * interfaces and their lines in one pass. The mark mode picks the colour schema each time draw
 * runs. Clicks and double clicks on the shape become device events on an event bus, which must be
 * set before the first click.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.shared.HasHandlers;

import java.util.HashMap;
import java.util.Iterator;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.Shape;
import org.vaadin.gwtgraphics.client.VectorObject;
import org.vaadin.gwtgraphics.client.shape.Circle;
import org.vaadin.gwtgraphics.client.shape.Rectangle;

import rs.zendenix.icmynet.media.client.view.common.graphics.GraphicalAttributes;
import rs.zendenix.icmynet.media.client.view.common.graphics.WrappedText;
import rs.zendenix.icmynet.media.client.view.common.util.IntPoint;
import rs.zendenix.icmynet.media.client.view.conversation.event.DeviceClickEvent;
import rs.zendenix.icmynet.media.client.view.conversation.event.DeviceDoubleClickEvent;

public class Device implements ClickHandler, DoubleClickHandler
{
    protected String address;
    
    protected String dns_name;
    
    /**
     * Never filled here; updateLinks redraws whatever another class puts in it.
     */
    protected HashMap<Integer, Link> links;

    /**
     * Keyed by interface number; at most one interface per number, because both addInterface
     * methods return the existing entry instead of replacing it.
     */
    protected HashMap<Integer, Interface> interfaces;
    
    protected int laneIndex = 0;
    
    public enum MarkMode
    {
        NONE
      , CONVERSATION
      , ROUTER
    }
    
    /**
     * Underlying GWT graphics object.
     */
    protected Shape shape;
    
    protected IntPoint xy;
    
    protected Group group;

    /**
     * Holds the interface circles, attached lazily by draw.
     */
    protected Group interfacesGroup;
    
    /**
     * Holds one container of router-view graphics at a time, replaced through
     * setRouterViewGraphics.
     */
    protected Group routerViewGroup;
    
    protected WrappedText text;
    
    /**
     * Reassigned by draw to the schema chosen for the current mark mode, so it does not always
     * hold the schema that was passed in.
     */
    protected GraphicalAttributes graphics = GraphicalAttributes.DEFAULT_SCHEMA;
    
    protected boolean endpoint = false;
    
    protected MarkMode markMode = MarkMode.NONE;
    
    protected HasHandlers eventBus;
    
    public Device(String address, GraphicalAttributes p, boolean endpoint)
    {
        this(address, null, p, endpoint);
    }
    
    public Device(String address, String dns_name, GraphicalAttributes p, boolean endpoint)
    {
        this.address = address;
        
        this.dns_name = dns_name;
        
        // A null schema falls back to the default, so later calls on graphics can assume it is
        // set.
        this.graphics = p != null ? p : GraphicalAttributes.DEFAULT_SCHEMA;
        this.endpoint = endpoint;
        
        links = new HashMap<>();
        interfaces = new HashMap<>();
        
        group = new Group();
        
        interfacesGroup = new Group();
        routerViewGroup = new Group();
        
        int r = this.graphics.getDeviceRadius();
        
        // A Rectangle's x and y are its top-left corner, while a Circle's are its centre; getX,
        // getY and the setters offset endpoint coordinates by the radius to hide this difference.
        if (endpoint)
        {
            shape = new Rectangle(0, 0, r*2, r*2);
            ((Rectangle)shape).setRoundedCorners(3);
        } else
        {
            shape = new Circle(0, 0, r);
        }
        
        shape.addClickHandler(this);
        shape.addDoubleClickHandler(this);
        
        // The pointer cursor appears only on devices that onClick and onDoubleClick will report;
        // those handlers ignore endpoints and unknown devices.
        if (!isUnknown() && !isEndpoint())
        	shape.getElement().getStyle().setCursor(Style.Cursor.POINTER);
        
        group.add(shape);
        
        // The router-view and interface groups, then the label, are added after the shape so they
        // paint above it.
        group.add(routerViewGroup);
        group.add(interfacesGroup);
        
        // This first position is provisional; the draw call below moves the label to the centre,
        // just under the shape.
        text = new WrappedText(getX() + r, getY() + r, address);
        text.setFontSize(11);
        text.setTextAnchor(WrappedText.TextAnchor.MIDDLE);
        
        group.add(text);
        
        draw();
    }
    
    public void setEventBus(HasHandlers bus)
    {
    	this.eventBus = bus;
    }
    
    public void setMarkMode(MarkMode markMode)
    {
    	this.markMode = markMode;
    }
    
    public String getAddress()
    {
        return address;
    }
    
    public IntPoint getCenter()
    {
        return new IntPoint(getX(), getY());
    }
    
    public MarkMode getMarkMode()
    {
    	return markMode;
    }
    
    /**
     * On a duplicate number the stored interface is returned and the argument is dropped, so
     * callers should use the returned object.
     */
    public Interface addInterface(Interface i)
    {
        Interface old = getInterface(i.getInterfaceNumber());
        if (old != null)
            return old;
        
        interfaces.put(i.getInterfaceNumber(), i);
        return i;
    }

    public Interface addInterface(int number)
    {
        Interface old = getInterface(number);
        if (old != null)
            return old;
        
        // A new interface starts at angle 0 with conversation-view origin; its dot joins
        // interfacesGroup on the next draw.
        interfaces.put(number, old = new Interface(number, this, 0));
        return old;
    }

    public HashMap<Integer, Interface> getInterfaces()
    {
        return interfaces;
    }
    
    public Interface getInterface(int number)
    {
        return interfaces.get(number);
    }

    public int getInterfaceCount()
    {
        return interfaces.size();
    }
    
    public boolean hasInterface(int number)
    {
        return getInterface(number) != null;
    }
    
    public int getLaneIndex()
    {
        return laneIndex;
    }

    public int getX()
    {
        if (shape == null)
            return 0;
        
        int r = graphics.getDeviceRadius();
        // Converts the shape's coordinate to the device centre: for an endpoint with radius 10 and
        // shape x 90, this returns 100.
        return endpoint ? shape.getX() + r : shape.getX();
    }

    public int getY()
    {
        if (shape == null)
            return 0;

        int r = graphics.getDeviceRadius();
        return endpoint ? shape.getY() + r : shape.getY();
    }
    
    public VectorObject getVectorObject()
    {
        return group;
    }
    
    public boolean isEndpoint()
    {
        return endpoint;
    }
    
    public void setAddress(String address)
    {
        this.address = address;
    }
    
    /**
     * Takes a centre coordinate; for an endpoint with radius 10, setX(100) stores shape x 90. The
     * draw call then moves the label and interfaces with the shape.
     */
    public void setX(int x)
    {
        if (endpoint)
        {
            int r = graphics.getDeviceRadius();
            shape.setX(x - r);
        } else
        {
            shape.setX(x);
        }
            
        draw();
    }

    public void setY(int y)
    {
        if (endpoint)
        {
            int r = graphics.getDeviceRadius();
            shape.setY(y - r);
        } else
        {
            shape.setY(y);
        }
        
        draw();
    }

    public void setXY(IntPoint in)
    {
        setXY(in.getX(), in.getY());
    }

    public void setXY(int x, int y)
    {
        if (endpoint)
        {
            int r = graphics.getDeviceRadius();
            shape.setX(x - r);
            shape.setY(y - r);
        } else
        {
            shape.setX(x);
            shape.setY(y);
        }
        
        draw();
    }
    
    public void setLaneIndex(int laneIndex)
    {
        this.laneIndex = laneIndex;
    }

    public void setEndpoint(boolean endpoint)
    {
        this.endpoint = endpoint;
    }
    
    /**
     * Redraws each link in the map, using the current interface positions.
     */
    public void updateLinks()
    {
        for (Link l : links.values())
            l.draw();
    }
    
    public HashMap<Integer, Link> getLinks()
    {
        return links;
    }
    
    public void draw()
    {
    	// Starting from the main schema each time lets mode NONE return to the base colours after
    	// a marked mode was shown.
    	graphics = graphics.getMainSchema();
    	
    	if (markMode == MarkMode.CONVERSATION)
    		graphics = graphics.getSchema("SELECTED");
    	else
    	if (markMode == MarkMode.ROUTER)
    		graphics = graphics.getSchema("ROUTER");

    	
        shape.setFillColor(graphics.getFillColor());
        shape.setStrokeColor(graphics.getStrokeColor());
        
        // The label sits 7 pixels below the shape's lower edge: centre y 50 and radius 10 give
        // text y 67.
        text.setX(getX());
        text.setY(getY() + getRadius() + 7);
        
        // Each interface is repositioned before its dot is added, and it redraws its link; an
        // interface shape without a parent is one that has not been drawn yet.
        for (Interface i: interfaces.values())
        {
            i.draw();
            if (i.getVectorObject().getParent() == null)
                interfacesGroup.add(i.getVectorObject());
        }
    }
    
    /**
     * Follows each interface's link to the far device and returns the first UnknownDevice with the
     * given mark, or null. HashMap order decides which one is returned when several match.
     */
    public UnknownDevice getUnknownNeighbor(int mark)
    {
        for (Interface i : interfaces.values())
        {
            Link l = i.getLink();
            if (l != null)
            {
                Device other = l.getOtherDevice(this);
                if (other instanceof UnknownDevice && ((UnknownDevice)other).getMark() == mark)
                    return (UnknownDevice)other;
            }
        }
        
        return null;
    }
    
    public boolean isUnknown()
    {
        return false;
    }
    
    /**
     * Unlike setMarkMode, this also applies the schema's radius (for circles), opacities and
     * stroke width. The final draw reapplies fill and stroke colour and moves interfaces out to
     * the new radius.
     */
    public void setSelected(MarkMode markMode)
    {
        if (isUnknown() || isEndpoint())
            return;
        
        this.markMode = markMode;
    	
        // Starts from the current graphics field, which the last draw may have set to a
        // sub-schema; only the ROUTER and NONE branches go back to the main schema first.
        GraphicalAttributes gp = graphics;
    
        if (markMode == MarkMode.CONVERSATION)
        	gp = gp.getSchema("SELECTED");
        else
        if (markMode == MarkMode.ROUTER)
        	gp = gp.getMainSchema().getSchema("ROUTER");
        else
        	gp = gp.getMainSchema();
        
        if (shape instanceof Circle)
        	((Circle)shape).setRadius(gp.getDeviceRadius());
        
        shape.setFillColor(gp.getFillColor());
        shape.setFillOpacity(gp.getFillOpacity());
        
        shape.setStrokeColor(gp.getStrokeColor());
        shape.setStrokeOpacity(gp.getStrokeOpacity());
        shape.setStrokeWidth(gp.getStrokeWidth());
        
        draw();
    }
    
	@Override
	public void onClick(ClickEvent event) 
	{
		if (isEndpoint() || isUnknown())
			return;
		
		
		// eventBus is whatever setEventBus stored; it must be set before this is reached.
		eventBus.fireEvent(new DeviceClickEvent(this));
	}

	@Override
	public void onDoubleClick(DoubleClickEvent event) 
	{
		if (isEndpoint() || isUnknown())
			return;
		
		eventBus.fireEvent(new DeviceDoubleClickEvent(this));
	}
	
	/**
	 * One radius for both shapes: an endpoint square 20 wide gives 10, which keeps label and
	 * interface offsets consistent.
	 */
	public int getRadius()
	{
	    if (shape instanceof Circle)
	        return ((Circle)shape).getRadius();
	    
	    return ((Rectangle)shape).getWidth() / 2;
	}
	
	/**
	 * Removes only router-view interfaces from the map and their shapes from the drawing.
	 */
	public void clearRouterViewInterfaces()
	{
        // The iterator's remove is used because removing from the map directly inside this loop
        // would throw ConcurrentModificationException.
        Iterator<Interface> iter = interfaces.values().iterator();
        while (iter.hasNext())
        {
            Interface i = iter.next();
            if (i.getOrigin() == Interface.Origin.ROUTER_VIEW)
            {
                interfacesGroup.remove(i.getVectorObject());
                iter.remove();
            }
        }
	}
	
	/**
	 * Endpoints keep their size. No draw call follows, so the label and interfaces keep their old
	 * offsets until the next draw.
	 */
	public void resizeTo(int radius)
	{
	    if (!endpoint && shape instanceof Circle)
	        ((Circle)shape).setRadius(radius);
	}
	
	public void clearRouterViewData()
	{
	    clearRouterViewInterfaces();
	    routerViewGroup.clear();
	}
	
	/**
	 * The old overlay and router-view interfaces are removed first, so routerViewGroup ends up
	 * holding only this container.
	 */
	public void setRouterViewGraphics(Group container)
	{
	    clearRouterViewData();
	    
	    routerViewGroup.add(container);
	}
	
	public HasHandlers getEventBus()
	{
		return eventBus;
	}
	
	/**
	 * Sets the title of the shape element, which browsers usually show on hover.
	 */
	public void setTooltip(String tooltip)
	{
	    shape.setTitle(tooltip);
	}
}

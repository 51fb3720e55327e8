/*
 * A numbered interface drawn as a small dot around its device, at a fixed angle and just outside
 * the device's radius; an endpoint's dot is hidden at the device centre. It records its link, so
 * redrawing the interface also redraws the link, and a click on it is sent to the owning device's
 * event bus.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import org.vaadin.gwtgraphics.client.VectorObject;
import org.vaadin.gwtgraphics.client.shape.Circle;

import rs.zendenix.icmynet.media.client.view.common.util.IntPoint;
import rs.zendenix.icmynet.media.client.view.conversation.event.InterfaceClickEvent;

public class Interface implements ClickHandler
{
	private final static int RADIUS = 3;
	private final static int DISTANCE_FROM_DEVICE = 7;

	enum Origin
	{
		CONVERSATION_VIEW
	  , ROUTER_VIEW
	}

	private int number;
    private Device device;
    private Link link;
    private Circle shape;
    private double shapeAngle;
    private Origin origin;

	public Interface(int number, Device device, double shape_angle)
	{
	    this(number, device, shape_angle, Origin.CONVERSATION_VIEW);
	}

	public Interface(int number, Device device, double shape_angle, Origin origin)
	{
		this.number = number;
		this.device = device;
		this.origin = origin;
		// Brings angles into [0, 2π): -π/2 becomes 3π/2. Values below -2π stay negative, because
		// Java's % keeps the sign.
		this.shapeAngle = (shape_angle + Math.PI*2) % (Math.PI*2);
		this.shape = new Circle(device.getX(), device.getY(), RADIUS);
        
		// On endpoints the dot is hidden and draw keeps it at the centre, so a link meets the
		// centre of the square.
		if (device.isEndpoint())
		{
			shape.setVisible(false);
		}
		
		draw();
		
		// Dots of unknown devices get no click handler.
		if (!device.isUnknown())
		    shape.addClickHandler(this);
	}

	public int getInterfaceNumber()
	{
		return number;
	}

	public Device getDevice()
	{
		return device;
	}

	public Link getLink()
	{
		return link;
	}

	public double getShapeAngle()
	{
		return shapeAngle;
	}
	
	public int getRadius()
	{
	    return RADIUS;
	}

	public IntPoint getCenter()
	{
		return new IntPoint(getX(), getY());
	}

	public VectorObject getVectorObject()
	{
		return shape;
	}

	public void setLink(Link link)
	{
		this.link = link;
	}

	public void setXY(IntPoint in)
	{
		shape.setX(in.getX());
		shape.setY(in.getY());
	}

	public void setShapeAngle(double shape_angle)
	{
		this.shapeAngle = (shape_angle + Math.PI*2) % (Math.PI*2);

		draw();
	}
	
	public void setOrigin(Origin origin)
	{
	    this.origin = origin;
	}

	public void draw()
	{
		if (!device.isEndpoint())
		{
		    // For radius 10 the dot lies 17 pixels from the centre: at angle 0 that is (x+17, y),
		    // and at π/2 it is (x, y+17), since SVG y points down.
		    int shapeDistance = device.getRadius() + DISTANCE_FROM_DEVICE;
		    
			shape.setX((int) (device.getX() + shapeDistance * Math.cos(shapeAngle)));
			shape.setY((int) (device.getY() + shapeDistance * Math.sin(shapeAngle)));
		} else
		{
			shape.setX(device.getX());
			shape.setY(device.getY());
		}

		// The link reads this interface's new position, so it must be redrawn after the move.
		if (link != null)
			link.draw();
	}

	/**
	 * Takes the dot off the drawing and the entry out of the device's map by number, but leaves
	 * the link field as it is.
	 */
	public void destroy()
	{
		shape.removeFromParent();
		device.getInterfaces().remove(number);
	}
	
	public Origin getOrigin()
	{
	    return origin;
	}

	public int getX()
	{
		return shape != null ? shape.getX() : 0;
	}

	public int getY()
	{
		return shape != null ? shape.getY() : 0;
	}

	public String toString()
	{
		return "int/" + number + " @ dev/" + device.getAddress();
	}

    @Override
    public void onClick(ClickEvent event)
    {
        getDevice().getEventBus().fireEvent(new InterfaceClickEvent(this));
    }
}

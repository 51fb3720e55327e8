/*
 * A straight line between two interfaces of two devices, drawn as a Path made of exactly one
 * MoveTo and one LineTo. It is created with device centres, then draw moves its ends to the
 * interfaces' current dots, and Interface.draw calls draw again whenever a dot moves. Both
 * interfaces point back to the link so each can find it.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.VectorObject;
import org.vaadin.gwtgraphics.client.shape.Path;
import org.vaadin.gwtgraphics.client.shape.path.LineTo;
import org.vaadin.gwtgraphics.client.shape.path.MoveTo;

import rs.zendenix.icmynet.media.client.view.common.graphics.GraphicalAttributes;

/**
 * A very simple line link between two nodes.
 * 
 * No support for making a curved edge.
 */
public class Link
{
    protected String label;

    protected Device device1, device2;

    protected Interface interface1, interface2;

    protected Path path;

    protected Group group;
    
    protected GraphicalAttributes graphics;
    
    public Link (Device device1, int interface1, Device device2, int interface2)
    {
        this(device1, interface1, device2, interface2, null);
    }
    
    public Link (Device device1, int interface1, Device device2, int interface2, String label)
    {
        this.device1 = device1;
        // Looks interfaces up by number, so both must already be registered on their devices (for
        // example with addInterface); getInterface returns null for an unknown number.
        this.interface1 = device1.getInterface(interface1);
        this.device2 = device2;
        this.interface2 = device2.getInterface(interface2);
        
        this.interface1.setLink(this);
        this.interface2.setLink(this);
        
        this.label = label;
        
        this.group = new Group();
        
        // The two steps created here are the ones draw later casts and moves by index.
        path = new Path(device1.getX(), device1.getY());
        path.lineTo(device2.getX(), device2.getY());
        
        group.add(path);
        
        draw();
    }
    
    public VectorObject getVectorObject()
    {
        return group;
    }
    
    public void draw()
    {
        // Steps 0 and 1 are the MoveTo and LineTo added by the constructor; changing the path's
        // steps elsewhere would break these casts.
        MoveTo step0 = (MoveTo)path.getStep(0);
        LineTo step1 = (LineTo)path.getStep(1);

        step0.setX(interface1.getX());
        step0.setY(interface1.getY());
        step1.setX(interface2.getX());
        step1.setY(interface2.getY());
        
        path.issueRedraw(true);
    }
    
    /**
     * Compares by identity; any device other than device1 gets device1 back.
     */
    public Device getOtherDevice(Device device)
    {
        return device1 == device ? device2 : device1;
    }
    
    public Interface getOtherInterface(Interface i)
    {
        return interface1 == i ? interface2 : interface1;
    }
}

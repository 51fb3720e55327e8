/*
 * Describes one router-view link on a device: the out and in interfaces resolved from a
 * RouterViewData, a distance and a sort index. A descriptor built with a reverse partner keeps the
 * data's direction, and one built without a partner swaps in and out and counts as auxiliary.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

class RouterViewLinkDescriptor
{
    private Interface interface_out, interface_in;
    
    private double distance;
    
    private int sort_helper_index;
    
    private RouterViewData element;
    
    private RouterViewLinkDescriptor reversedLinkDescriptor;
    
    public RouterViewLinkDescriptor(double distance, int sort_helper_index, RouterViewData data, Device device, RouterViewLinkDescriptor reversedLinkDescriptor)
    {
        // With a partner, out and in follow the data. Without one, they are swapped: data in 3 and
        // out 5 gives interface_out 3 and interface_in 5. Numbers the device lacks, such as the -1
        // or -2 placeholders, give null interfaces.
        if (reversedLinkDescriptor != null)
        {
            this.interface_out = device.getInterface(data.getInterfaceOut());
            this.interface_in = device.getInterface(data.getInterfaceIn());
        }
        else
        {
            this.interface_out = device.getInterface(data.getInterfaceIn());
            this.interface_in = device.getInterface(data.getInterfaceOut());
        }
        
        this.reversedLinkDescriptor = reversedLinkDescriptor;
        
        this.distance = distance;
        this.element = data;
        
        this.sort_helper_index = sort_helper_index;
    }
    
    public Interface getInterfaceOut()
    {
        return interface_out;
    }
    
    public Interface getInterfaceIn()
    {
        return interface_in;
    }
    
    public RouterViewData getRouterViewData()
    {
        return element;
    }
    
    public double getDistance()
    {
        return distance;
    }
    
    /**
     * Auxiliary means no reverse partner was given, which is the case where the constructor
     * swapped the interfaces.
     */
    public boolean isAuxiliary()
    {
        return reversedLinkDescriptor == null;
    }
    
    public RouterViewLinkDescriptor getReversedLinkDescriptor()
    {
        return reversedLinkDescriptor;
    }
    
    @Override
    public int hashCode()
    {
        // in 2 and out 5 give (2<<8)^5 = 517; numbers above 255 overlap bits, so different pairs
        // can share a hash. Both interfaces must be non-null here and in toString.
        return (interface_in.getInterfaceNumber() << 8) ^ interface_out.getInterfaceNumber();
    }
    
    public int getSortHelperIndex()
    {
        return sort_helper_index;
    }
    
    @Override
    public String toString()
    {
        return interface_in.getInterfaceNumber() + " -> " + interface_out.getInterfaceNumber() + " = " + distance;
    }
}

/*
 * Wraps an exporter flow with its incoming and outgoing interface numbers and a display colour for
 * the router view.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

import rs.zendenix.icmynet.media.shared.ExporterFlow;

public class RouterViewData
{
    private int interface_in, interface_out;

    private ExporterFlow flow;
    
    private String color;
    
    public RouterViewData(ExporterFlow flow)
    {
        this.flow = flow;
        // A missing interface becomes -1 for in and -2 for out; the two different values keep the
        // interface numbers of a flow with neither one known from matching.
        this.interface_in = flow.getIn() == null ? -1 : flow.getIn().intValue();
        this.interface_out = flow.getOut() == null ? -2 : flow.getOut().intValue();
        // Prefixes the flow's colour with '#' to form a CSS colour; the two-argument constructor
        // replaces this value.
        this.color = '#' + flow.getColor();
    }
    
    public RouterViewData(ExporterFlow flow, String color)
    {
        this(flow);
        this.color = color;
    }
    
    public int getInterfaceIn()
    {
        return interface_in;
    }
    
    public int getInterfaceOut()
    {
        return interface_out;
    }
    
    public String getColor()
    {
        return color;
    }
    
    public ExporterFlow getFlow()
    {
        return flow;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        
        // Equality uses the two interface numbers and the flow; the colour is not compared.
        RouterViewData rvd = (RouterViewData)obj;
        return  rvd.getInterfaceIn() == interface_in &&
                rvd.getInterfaceOut() == interface_out &&
                rvd.getFlow().equals(flow);
    }
}

/*
 * Serializable description of one hop along a conversation path. It holds the exporter's address,
 * its input and output interface values, its TTL, a display color, and the flow these values were
 * read from.
 */
package rs.zendenix.icmynet.media.shared;

import java.io.Serializable;

import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.media.MediaFlowType;

public class ConversationHop implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ip;

    private Long in;

    private Long out;

    private Long ttl;

    /**
     * Black default, kept only when the no-argument constructor is used.
     */
    private String color = "000000";

    private Flow flow;

    public ConversationHop() {
    }

    public ConversationHop(Flow flow, String color) {
        // Reads interface and TTL values from the flow by the MediaFlowType codes for SNMP input,
        // SNMP output and IP TTL. The address is taken as text, and the flow itself is kept for
        // its other values.
        this(flow.getExpAddr().toString(),
            flow.getLongFor(MediaFlowType.INPUT_SNMP.type()),
            flow.getLongFor(MediaFlowType.OUTPUT_SNMP.type()),
            flow.getLongFor(MediaFlowType.IP_TTL.type()),
            color
        );
        this.flow = flow;
    }

    private ConversationHop(String ip, Long in, Long out, Long ttl, String color) {
        this.ip = ip;
        this.in = in;
        this.out = out;
        this.ttl = ttl;
        this.color = color;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Long getInterfaceIn() {
        return in;
    }

    public void setInterfaceIn(Long in) {
        this.in = in;
    }

    public Long getInterfaceOut() {
        return out;
    }

    public void setInterfaceOut(Long out) {
        this.out = out;
    }

    public Long getTTL() {
        return ttl;
    }

    public void setTTL(Long ttl) {
        this.ttl = ttl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Flow getFlow() {
        return flow;
    }

    public void setFlow(Flow flow) {
        this.flow = flow;
    }

}

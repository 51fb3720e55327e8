/*
 * Request command asking for router data about one flow seen by a given exporter, answered by
 * GetRouterDataResponse through the Command type parameter. The full constructor copies the flow's
 * addresses, ports, protocol, start and end, in and out values and conversation id into flat
 * fields, so the ExporterFlow object itself is not kept. The no-argument constructor leaves every
 * field null until the setters fill them.
 */
package rs.zendenix.icmynet.media.client.router.commands;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class GetRouterDataCommand extends Command<GetRouterDataResponse> {

	private static final long serialVersionUID = 1L;
	
	private IPAddress exporter;
	private IPAddress source;
	private Integer	  sourcePort;	
	private IPAddress destination;
	private Integer	  destinationPort;
	private Integer	  protocol;
	private Long	  start;
	private Long	  end;
	private Long	  in;
	private Long	  out;
	private Long	  convId;
	
	
	/**
	 * Sets no session and no flow data; anything the handler needs must be set afterwards.
	 */
	public GetRouterDataCommand() { super(); }
	
	/**
	 * flow must not be null, since its getters are called without a check. Its values are read
	 * once here, so later changes to flow are not seen by this command.
	 */
	public GetRouterDataCommand(SecureSession session, IPAddress exporter, ExporterFlow flow) {
		super(session);
		this.exporter = exporter;
		this.source = flow.getSourceAddress();
		this.sourcePort = flow.getSourcePort();		
		this.destination = flow.getDestinationAddress();
		this.destinationPort = flow.getDestinationPort();
		this.protocol = flow.getProtocol();
		this.start = flow.getStart();
		this.end = flow.getEnd();
		this.in = flow.getIn();
		this.out = flow.getOut();
		this.convId = flow.getConversationId();
	}
	
	
	public IPAddress getExporter() {
		return exporter;
	}
	public void setExporter(IPAddress exporter) {
		this.exporter = exporter;
	}
	public IPAddress getSource() {
		return source;
	}
	public void setSource(IPAddress source) {
		this.source = source;
	}
	public Integer getSourcePort() {
		return sourcePort;
	}
	/**
	 * The parameter is named source but only the source port is set.
	 */
	public void setSourcePort(Integer source) {
		this.sourcePort = source;
	}
	public IPAddress getDestination() {
		return destination;
	}
	public void setDestination(IPAddress destination) {
		this.destination = destination;
	}
	public Integer getDestinationPort() {
		return destinationPort;
	}
	/**
	 * The parameter is named destination but only the destination port is set.
	 */
	public void setDestinationPort(Integer destination) {
		this.destinationPort = destination;
	}
	public Integer getProtocol() {
		return protocol;
	}
	public void setProtocol(Integer protocol) {
		this.protocol = protocol;
	}
	public Long getStart() {
		return start;
	}
	public void setStart(Long start) {
		this.start = start;
	}
	public Long getEnd() {
		return end;
	}
	public void setEnd(Long end) {
		this.end = end;
	}
	public Long getIn() {
		return in;
	}
	public void setIn(Long in) {
		this.in = in;
	}
	public Long getOut() {
		return out;
	}
	public void setOut(Long out) {
		this.out = out;
	}
	/**
	 * The value lives in the field convId; only the accessor names use the long form.
	 */
	public Long getConversationId() {
		return convId;
	}
	public void setConversationId(Long convId) {
		this.convId = convId;
	}
	
	
	
	
	
	
	
}

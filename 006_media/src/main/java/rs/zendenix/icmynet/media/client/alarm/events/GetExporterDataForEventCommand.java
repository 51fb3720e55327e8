/*
 * Command that asks for exporter data about one event, carrying the event and an exporter address,
 * and answered by GetExporterDataForEventResponse.
 */
package rs.zendenix.icmynet.media.client.alarm.events;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;

public class GetExporterDataForEventCommand extends Command<GetExporterDataForEventResponse> {

	private static final long serialVersionUID = 1L;
	private Event event;
	/**
	 * Sent alongside the event; the constructor stores both exactly as given.
	 */
	private IPAddress expAddr;
	
	public GetExporterDataForEventCommand() {
		super();
	}
	
	/**
	 * Both the event and the address are stored without checks, so null values are passed on as
	 * they are.
	 */
	public GetExporterDataForEventCommand(SecureSession session, Event event, IPAddress expAddr) {
		super(session);
		this.event = event;
		this.expAddr = expAddr;
	}
	
	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public IPAddress getExpAddr() {
		return expAddr;
	}

	public void setExpAddr(IPAddress expAddr) {
		this.expAddr = expAddr;
	}
}

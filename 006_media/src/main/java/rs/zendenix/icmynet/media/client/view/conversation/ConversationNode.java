/*
 * One hop of a conversation: an address, incoming and outgoing interface numbers, a TTL used for
 * ordering, and links to the owning Conversation and the Device the view assigns. Equality depends
 * on direction, so nodes from conversations with opposite primary flags match when their
 * interfaces are swapped. This lets Conversation.getNode find a hop seen from the other side.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

import rs.zendenix.icmynet.media.client.view.common.graphics.GraphicalAttributes;

public class ConversationNode implements Cloneable {

	protected static int autoIndex = 1;
	
	protected String address; 
	protected int intIn, intOut, ttl;
	protected boolean endpoint;
	protected Device device;
	protected Conversation conversation;
	protected boolean unknown;
	protected GraphicalAttributes graphical_schema = GraphicalAttributes.DEFAULT_SCHEMA;
	
	public ConversationNode(String address, int intIn, int intOut, int ttl) {
		this.address = address;
		this.intIn = intIn;
		this.intOut = intOut;
		this.ttl = ttl;
	}
	
	public ConversationNode(String address, int intIn, int intOut, int ttl, GraphicalAttributes graphical_schema) {
		this(address, intIn, intOut, ttl);
		setGraphicalSchema(graphical_schema);
	}
	
	/**
	 * Uses indexOf, so it returns the position of the first node equal to this one. Throws
	 * NullPointerException when no conversation is set.
	 */
	public int getNodeIndex() {
		return conversation.getNodes().indexOf(this);
	}
	
	public String getAddress() {
		return address;
	}
	
	public int getIntIn() {
		return intIn;
	}

	public void setIntIn(int intIn) {
		this.intIn = intIn;
	}

	public int getIntOut() {
		return intOut;
	}

	public void setIntOut(int intOut) {
		this.intOut = intOut;
	}
	
	public void setInterfaceNumbers(int in, int out) {
		this.intIn = in;
		this.intOut = out;
	}

	public int getTtl() {
		return ttl;
	}

	protected boolean isUnknown() {
		return unknown;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	public Conversation getConversation() {
		return conversation;
	}

	public void setConversation(Conversation conversation) {
		this.conversation = conversation;
	}	
	
	public void setDevice(Device device) {
		this.device = device;
	}

	public int getTtlGapSize() {
		return 1;
	}
	
	public Device getDevice() {
		return device;
	}

	public boolean isEndpoint() {
		return endpoint;
	}
	
	public void setEndpoint(boolean endpoint) {
		this.endpoint = endpoint;
	}

	public GraphicalAttributes getGraphicalSchema() {
		return graphical_schema;
	}
	
	public void setGraphicalSchema(GraphicalAttributes graphical_schema) {
		this.graphical_schema = graphical_schema;
	}
	
	protected void setUnknown(boolean unknown) {
		this.unknown = unknown;
	}

	public boolean equals(Object obj) {
		// Requires the exact same class, so a subclass instance never equals a plain node.
		// Example: address A with 2 => 3 in a primary conversation equals A with 3 => 2 in a
		// secondary one. If either conversation is null, the interfaces are compared directly.
		if(obj == null || !getClass().equals(obj.getClass())) return false;
		ConversationNode other = (ConversationNode) obj;
		// nodes of conversations in opposite directions have swapped in/out interfaces
		boolean reversedInts = conversation != null && other.conversation != null
				&& getConversation().isPrimary() != other.getConversation().isPrimary();
		if( reversedInts ) {
			return address.equals(other.address) && intIn == other.intOut  && intOut == other.intIn;
		} else {
			return address.equals(other.address) && intIn == other.intIn  && intOut == other.intOut;
		}
	}
	
	public String toString() {
		return "Addres:" + address + "; " + intIn + " => " + intOut + "; ttl = " + ttl;
	}
	
	/**
	 * Copies interfaces, TTL and the endpoint flag, shares device and conversation, and turns a
	 * null address into an empty string. The unknown flag and graphical schema are not copied, so
	 * the clone has false and the default schema.
	 */
	public ConversationNode clone() {
		ConversationNode clone = new ConversationNode(null, intIn, intOut, ttl);
		clone.address = (address != null) ? new String(address) : "";
		clone.endpoint = endpoint;
		clone.device = device;
		clone.conversation = conversation;
		return clone;
	}
}

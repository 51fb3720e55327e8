/*
 * A conversation node for an address, marked as an endpoint only after the superclass constructor
 * returns.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

public class EndpointConversationNode extends ConversationNode
{
    public EndpointConversationNode(String address)
    {
        super(address, 0, 0, 0);
        endpoint = true;
    }
}

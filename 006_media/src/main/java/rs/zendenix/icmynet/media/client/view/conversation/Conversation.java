/*
 * Holds the hop list of one traced path and turns it into devices and links for the view, and
 * setView must be called before checkConversation. checkConversation makes sure both ends are
 * endpoint nodes and sorts the hops by falling TTL. It then registers each hop's device with the
 * view and fills each TTL gap between neighbours with unknown-device nodes. Finally it re-sorts
 * and builds a Link between neighbouring pairs. The primary flag decides which of source and
 * destination comes first, the lane of new devices, and which way an existing chain of unknowns is
 * walked.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Conversation {
	
	private List<ConversationNode> nodes;
	private ConversationView view;
	private boolean primary;
	
	/**
	 * The given list is kept, not copied, and checkConversation later changes it in place.
	 */
	public Conversation(List<ConversationNode> nodes, boolean primary) {
		this.nodes = nodes;
		this.primary = primary;
		for(ConversationNode node : nodes) {
			node.setConversation(this);
		}
	}
	
	public List<ConversationNode> getNodes() {
		return nodes;
	}

	public ConversationView getView() {
		return view;
	}

	public void setView(ConversationView view) {
		this.view = view;
	}

	/**
	 * Matches under ConversationNode.equals, so a node from the opposite-direction conversation is
	 * found by its swapped interfaces. Returns null if no node matches.
	 */
	public ConversationNode getNode(ConversationNode node) {
		for(ConversationNode cn : nodes) {
			if(cn.equals(node)) {
				return cn;
			}
		}
		return null;
	}
	
	public void checkConversation() {
		Device source = view.getSource();
		Device destination = view.getDestination();
		HashMap<String, Device> registeredDevices = view.getRegisteredDevices();
		
		// Primary starts at -1 so its first new devices land on lane 0. A secondary conversation
		// puts its first new devices on lane 1.
		int laneIndex = (primary) ? -1 : 0;
		ConversationNode endpointNode;
		// check null interface source node or recognize it
		if(!nodes.get(0).isEndpoint()) {
			String endpointAddress = (primary) ? source.getAddress() : destination.getAddress();
			// A missing first endpoint gets interfaces -1/0 and the highest TTL, so sorting puts
			// it first. The last endpoint mirrors this with 0/-1 and the lowest TTL.
			// sortNodesByTtl then moves both next to their neighbours.
			endpointNode = new ConversationNode(endpointAddress, -1, 0, Integer.MAX_VALUE); // careful here depending of primary / secondary
			endpointNode.setConversation(this);
			endpointNode.setEndpoint(true);
			endpointNode.setDevice(primary ? source : destination);
			nodes.add(0, endpointNode);
			if(primary) {
				source.addInterface(-1);
				source.addInterface(0);
			} else {
				destination.addInterface(-1);
				destination.addInterface(0);
			}
		// endpoint already present, only normalize its interfaces and ttl
		} else {
			endpointNode = nodes.get(0);
			endpointNode.setInterfaceNumbers(-1, 0); // careful when restoring in/out WS interface association of nodes
			endpointNode.setTtl(Integer.MAX_VALUE);
		}
		
		// check null interface for destination node or recognize it
		if(!nodes.get(nodes.size()-1).isEndpoint()) {
			String endpointAddress = (primary) ? destination.getAddress() : source.getAddress();
			endpointNode = new ConversationNode(endpointAddress, 0, -1, Integer.MIN_VALUE); // careful here depending of primary / secondary
			endpointNode.setConversation(this);
			endpointNode.setEndpoint(true);
			endpointNode.setDevice(primary ? destination : source);
			nodes.add(endpointNode);
			if(primary) {
				destination.addInterface(-1);
				destination.addInterface(0);
			} else {
				source.addInterface(-1);
				source.addInterface(0);
			}
		// endpoint already present, only normalize its interfaces and ttl
		} else {
			endpointNode = nodes.get(nodes.size()-1);
			endpointNode.setInterfaceNumbers(0, -1); // careful when restoring in/out WS interface association of nodes
			endpointNode.setTtl(Integer.MIN_VALUE);
		}
		
		// sort nodes in descending order (highest ttl first)
		sortNodesByTtl();
		
		LinkedList<ConversationNode> unknowns = new LinkedList<ConversationNode>();
		// An IndexOutOfBoundsException ends the scan and is swallowed; the unknowns collected so
		// far are still merged below.
		try {
			ConversationNode currentNode = null;
			ConversationNode nextNode = null;
			boolean containsNewDevices = false;
			UnknownDevice lastUnknown = null;
			for(int i = 0; i < nodes.size(); i++) {
				currentNode = nodes.get(i);
				if(currentNode.isEndpoint()) continue;
				
				boolean newdev = view.registerDevice(currentNode);
				if(newdev) {
					if(!containsNewDevices) {
						containsNewDevices = true;
						++laneIndex;
					}
					Device dev = currentNode.getDevice();
					dev.setLaneIndex(laneIndex);
				}
				nextNode = nodes.get(i+1);
				// Counts the missing hops between neighbours. TTLs 64 and 61 give 2, so unknown
				// nodes are made at 63 and 62 (next TTL plus t, for t = 2 then 1). Consecutive
				// TTLs give 0 and are skipped.
				int ttl_diff = currentNode.getTtl() - nextNode.getTtl() - 1;
				int t = ttl_diff;
				if(ttl_diff < 1) {
					continue;
				}
				
				UnknownDevice unknownWithMarkX = null;
				// An existing unknown chain for this gap size is reused, following next links in a
				// primary conversation and previous links otherwise.
				if((unknownWithMarkX = currentNode.getDevice().getUnknownNeighbor(ttl_diff)) != null) { // unknown device is already registered
					// reuse the chain of already registered unknown devices
					for(; t >= 1; t--) {
						currentNode = new ConversationNode(unknownWithMarkX.getAddress(), -1, -2, nextNode.getTtl() + t);
						currentNode.setConversation(this);
						currentNode.setDevice(unknownWithMarkX);
						if(primary) {
							unknownWithMarkX = unknownWithMarkX.getNextUnknown();
						} else {
							unknownWithMarkX = unknownWithMarkX.getPreviousUnknown();
						}
						unknowns.add(currentNode);
					}
				} else { // unknown device unknown - the device is sitting on a place where there is unknown in the path with defined TTL_DIFF
					if(!containsNewDevices && !primary) {
						laneIndex++;
						containsNewDevices = true;
					}
					while(t >= 1) {
						// Each missing hop gets a new UnknownDevice with interfaces -1 and -2,
						// registered by address. lastUnknown lasts for the whole loop, so unknowns
						// from separate gaps are chained together too.
						UnknownDevice unknownDevice = new UnknownDevice(ttl_diff, view.getUnknownDeviceGraphicalAttributes());
						unknownDevice.setLaneIndex(laneIndex);
						ConversationNode unknownNode = new ConversationNode(unknownDevice.getAddress(), -1, -2, nextNode.getTtl() + t);
						unknownNode.setConversation(this);
						unknownNode.setDevice(unknownDevice);
						unknownNode.setUnknown(true);
						unknowns.add(unknownNode);
						registeredDevices.put(unknownDevice.getAddress(), unknownDevice);
						unknownDevice.addInterface(new Interface(-1, unknownDevice, 0));
						unknownDevice.addInterface(new Interface(-2, unknownDevice, 0));
						currentNode = unknownNode;
						
						 --t;
						if(lastUnknown != null) {
							lastUnknown.setNextUnknown(unknownDevice);
							unknownDevice.setPreviousUnknown(lastUnknown);
						}
						lastUnknown = unknownDevice;
					}					
				}
			}
		} catch (IndexOutOfBoundsException ioobe) { // do nothing
		}
		// Unknowns are merged only after the loop, since inserting them during it would shift the
		// indices being walked.
		nodes.addAll(unknowns);
		sortNodesByTtl();
		unknowns.clear();
		
		try {
			for(int i = 0; i < nodes.size()-1; i++) {
				ConversationNode node = nodes.get(i);
				ConversationNode next = nodes.get(i+1);
				// Joins each node's outgoing interface to the next node's incoming one; the Link
				// object is not kept here.
				new Link(node.getDevice(), node.intOut, next.getDevice(), next.intIn);
			}
		} catch (IndexOutOfBoundsException ioobe) { // do nothing
		}
	}
	
	/**
	 * Sorts highest TTL first; Collections.sort is stable, so equal TTLs keep their order. An
	 * endpoint at either end then gets a TTL one beyond its neighbour: hops 64..61 put endpoints
	 * at 65 and 60. Needs at least two nodes.
	 */
	public void sortNodesByTtl() {
		Collections.sort(nodes, new Comparator<ConversationNode>() {
			public int compare(ConversationNode o1, ConversationNode o2) {
				if(o1.getTtl() > o2.getTtl()) {
					return -1;
				} else if(o1.getTtl() < o2.getTtl()) {
					return 1;
				} else {
					return 0;
				}
			}				
		});
		if(nodes.get(0).isEndpoint()) {
			nodes.get(0).setTtl(nodes.get(1).getTtl() + 1);
		}
		if(nodes.get(nodes.size() - 1).isEndpoint()) {
			nodes.get(nodes.size() - 1).setTtl(nodes.get(nodes.size() - 2).getTtl() - 1);
		}
	}
	
	/**
	 * Starts at 1 and adds each neighbouring pair's TTL difference, or 1 where either node still
	 * has the MAX/MIN endpoint TTL. TTLs 65, 64, 61, 60 give 1+1+3+1 = 6. Two or fewer nodes give
	 * 1.
	 */
	public int getExpandedSize() {
		int size = 1;
		if(nodes.size() > 2) {
			for(int i = 0; i < nodes.size() - 1; i++) {
				ConversationNode n1 = nodes.get(i);
				ConversationNode n2 = nodes.get(i+1);
				if(n1.getTtl() == Integer.MAX_VALUE || n1.getTtl() == Integer.MIN_VALUE || n2.getTtl() == Integer.MAX_VALUE || n2.getTtl() == Integer.MIN_VALUE) {
					size += 1;
				} else {
					size += (n1.getTtl() - n2.getTtl());
				}
			}
		}
		return size;
	}

	public boolean isPrimary() {
		return primary;
	}
}

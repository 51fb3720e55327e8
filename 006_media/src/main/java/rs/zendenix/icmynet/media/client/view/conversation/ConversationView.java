/*
 * Lays out one or two conversations, ordered lists of nodes between a fixed source and destination
 * device, on a layered vector drawing area, and separately draws a close-up "router view" of one
 * device that fans flows out between its interfaces. Callers set source and destination, assign
 * conversations, then call render, which calls rebuildModel to empty the device registry and
 * re-check each conversation before placing devices lane by lane and attaching their links. For
 * the router view, callers pick a device, add flow data and a selection, then call
 * renderRouterView, which spreads the device's interfaces around a circle and draws one path per
 * related flow through entry points supplied by a RouterViewLinkManager. The handler registration
 * methods at the end use the same event bus that the view hands to the devices and links it
 * creates.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.ui.Composite;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.vaadin.gwtgraphics.client.Group;
import org.vaadin.gwtgraphics.client.VectorObject;

import rs.zendenix.icmynet.media.client.view.common.graphics.DrawingAreaLayer;
import rs.zendenix.icmynet.media.client.view.common.graphics.GraphicalAttributes;
import rs.zendenix.icmynet.media.client.view.common.graphics.SlicedDrawingArea;
import rs.zendenix.icmynet.media.client.view.common.util.DoublePoint;
import rs.zendenix.icmynet.media.client.view.common.util.IntPoint;
import rs.zendenix.icmynet.media.client.view.conversation.event.DeviceClickEvent;
import rs.zendenix.icmynet.media.client.view.conversation.event.DeviceClickHandler;
import rs.zendenix.icmynet.media.client.view.conversation.event.DeviceDoubleClickEvent;
import rs.zendenix.icmynet.media.client.view.conversation.event.InterfaceClickEvent;
import rs.zendenix.icmynet.media.client.view.conversation.event.InterfaceClickHandler;
import rs.zendenix.icmynet.media.shared.ExporterFlow;

public class ConversationView extends Composite {

	/**
	 * Key under which the selected-link stroke style is stored as a schema of the normal link
	 * attributes in renderRouterView.
	 */
	public final String SCHEMA_SELECTED = "SELECTED";
	public final String SCHEMA_HOVER = "HOVERED";

	private final int PADDING = 50;

	private EventBus eventBus = new SimpleEventBus();

	private HashMap<String, Device> registeredDevices;

	private Conversation primaryConversation;
	private Conversation secondaryConversation;

	private SlicedDrawingArea drawingArea;

	private Device source;
	private Device destination;

	/**
	 * Vertical distance in pixels between lanes; a device in lane n is placed at y = 50 + n *
	 * laneHeight, and the area's height grows with it.
	 */
	private int laneHeight = 50;

	private GraphicalAttributes unknownDeviceGraphicalAttributes = new GraphicalAttributes();

	private Device routerViewDevice = null;
	/**
	 * Flow records for the router view, in insertion order; that order decides the alternating
	 * sort indices given to link descriptors.
	 */
	private ArrayList<RouterViewData> routerViewData = new ArrayList<RouterViewData>();
	/**
	 * Links built by the last renderRouterView, kept so markRouterViewLink can toggle their
	 * selection without redrawing.
	 */
	private ArrayList<RouterViewLink> generatedLinks = new ArrayList<RouterViewLink>();

	/**
	 * The element of routerViewData that equals the chosen conversation; while it is null,
	 * renderRouterView draws only the device and adds no interfaces or links.
	 */
	private RouterViewData selectedRouterViewData;
	private RouterViewLinkManager routerViewLinkManager;

	/**
	 * Holds all router-view graphics; it is cleared and refilled on each renderRouterView, with a
	 * background group for links beneath a group for interfaces.
	 */
	private Group routerViewGroup = new Group();

	public ConversationView(int width) {
		this(width, null, null);
	}

	/**
	 * Creates the area with an initial height of 100, which render later recomputes; layers must
	 * be prepared before any getLayer call. Source and destination given here get null graphics,
	 * so use setSource or setDestination to pass attributes.
	 */
	public ConversationView(int width, String sourceName, String destinationName) {
		this.drawingArea = new SlicedDrawingArea(width, 100);
		this.drawingArea.prepareLayers();
		initWidget(drawingArea);

		this.eventBus = new SimpleEventBus();

		if (sourceName != null)
			setSource(sourceName, null);

		if (destinationName != null)
			setDestination(destinationName, null);

		this.registeredDevices = new HashMap<String, Device>();

		unknownDeviceGraphicalAttributes.setFillColor("#CCC").setStrokeColor("#666").setDeviceRadius(7);

		// The router-view group sits on the topmost layer so it overlays the conversation devices
		// and links.
		drawingArea.getLayer(DrawingAreaLayer.TOPMOST).add(routerViewGroup);

	}

	/**
	 * Source and destination are kept, so a later render can reuse them once new conversations are
	 * set.
	 */
	public void clear() {
		this.primaryConversation = null;
		this.secondaryConversation = null;
		this.clearRouterViewData();
		this.drawingArea.clear();
	}

	/**
	 * A null address clears the source; a non-null one always creates a fresh endpoint Device,
	 * replacing any earlier one together with its placement.
	 */
	public void setSource(String address, GraphicalAttributes graphics) {
		source = address != null ? new Device(address, graphics, true) : null;
		if (source != null)
			source.setEndpoint(true);
	}

	public void setDestination(String address, GraphicalAttributes graphics) {
		destination = address != null ? new Device(address, graphics, true) : null;
		if (destination != null)
			destination.setEndpoint(true);
	}

	public Conversation getPrimaryConversation() {
		return primaryConversation;
	}

	public Conversation getSecondaryConversation() {
		return secondaryConversation;
	}

	/**
	 * Binds the conversation to this view before storing it; null just empties the slot.
	 */
	public void setPrimaryConversation(Conversation conversation) {
		if (conversation != null)
			conversation.setView(this);
		this.primaryConversation = conversation;
	}

	public void setSecondaryConversation(Conversation conversation) {
		if (conversation != null)
			conversation.setView(this);
		this.secondaryConversation = conversation;
	}

	public Device getSource() {
		return source;
	}

	public Device getDestination() {
		return destination;
	}

	public Device getRouterViewDevice() {
		return routerViewDevice;
	}

	public ArrayList<RouterViewData> getRouterViewData() {
		return routerViewData;
	}

	public HashMap<String, Device> getRegisteredDevices() {
		return registeredDevices;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public GraphicalAttributes getUnknownDeviceGraphicalAttributes() {
		return unknownDeviceGraphicalAttributes;
	}

	protected void setUnknownDeviceGraphicalAttributes(GraphicalAttributes unknownDeviceGraphicalAttributes) {
		this.unknownDeviceGraphicalAttributes = unknownDeviceGraphicalAttributes;
	}

	public void setLaneHeight(int laneHeight) {
		this.laneHeight = laneHeight;
	}

	/**
	 * Looks the device up in the registry that rebuildModel rebuilds, so it depends on a prior
	 * render; an unknown address stores null.
	 */
	public void setRouterViewDevice(String address) {
		setRouterViewDevice(getRegisteredDevices().get(address));
	}

	/**
	 * Resets the link manager and drops all flow data, but keeps the current selection and the
	 * previously generated links until the next renderRouterView.
	 */
	public void setRouterViewDevice(Device device) {
		routerViewDevice = device;
		routerViewLinkManager = new RouterViewLinkManager();
		routerViewData.clear();
	}

	/**
	 * Also clears the flow data held by the router-view device, if one is set, and drops the
	 * selection, so a following renderRouterView draws no links.
	 */
	public void clearRouterViewData() {
		this.routerViewData.clear();
		selectedRouterViewData = null;

		if (routerViewDevice != null) {
			routerViewDevice.clearRouterViewData();
		}
	}

	public void addRouterViewData(ExporterFlow flow) {
		routerViewData.add(new RouterViewData(flow));
	}

	public void addRouterViewData(ExporterFlow flow, String color) {
		routerViewData.add(new RouterViewData(flow, color));
	}

	/**
	 * Selects exactly the generated links whose flow equals the given one and deselects the rest;
	 * null deselects all. Acts only on links from the last renderRouterView.
	 */
	public void markRouterViewLink(ExporterFlow flow) {
		for (RouterViewLink link : generatedLinks) {
			link.setSelected(flow != null && link.getRouterViewData().getFlow().equals(flow));
		}
	}

	/**
	 * Stores the matching list element rather than the argument, so later comparisons use the
	 * instance held in routerViewData; no match leaves the selection null.
	 */
	public void setRouterViewSelectedConversation(RouterViewData data) {
		selectedRouterViewData = null;
		for (RouterViewData rvd : routerViewData) {
			if (rvd.equals(data)) {
				selectedRouterViewData = rvd;
				break;
			}
		}

	}

	/**
	 * Only a primary conversation counts as having conversations, so a lone secondary conversation
	 * is bound and checked without requiring endpoints.
	 */
	public void rebuildModel() {
		if (hasConversations() && (source == null || destination == null))
			throw new IllegalStateException("Source ili destination tacka nije definisana.");

		// The registry starts empty on every call, so devices from earlier renders are not looked
		// up again.
		registeredDevices.clear();

		if (primaryConversation != null) {
			primaryConversation.setView(this);
			primaryConversation.checkConversation();
		}

		if (secondaryConversation != null) {
			secondaryConversation.setView(this);
			secondaryConversation.checkConversation();
		}

	}

	/**
	 * Binds a conversation node to the Device for its address and returns true only when a new
	 * Device had to be created. A node already bound returns false untouched; a second node with
	 * the same address reuses the first Device, whose interfaces come only from the node that
	 * created it.
	 */
	boolean registerDevice(ConversationNode cn) {

		// device already registered
		if (cn.getDevice() != null)
			return false;

		Device dev = registeredDevices.get(cn.getAddress());
		boolean newdev = false;
		if (dev == null) {
			newdev = true;
			dev = new Device(cn.getAddress(), cn.getGraphicalSchema(), false);
			// New devices get the view's bus, the same one the handler registration methods add
			// to.
			dev.setEventBus(eventBus);

			dev.addInterface(cn.getIntIn());
			dev.addInterface(cn.getIntOut());

			registeredDevices.put(cn.getAddress(), dev);
		}
		cn.setDevice(dev);

		return newdev;
	}

	/**
	 * A device counts as placed once its vector object has a parent on any layer.
	 */
	private boolean isDeviceAttached(Device device) {
		return device.getVectorObject().getParent() != null;
	}

	private boolean attachDevice(Device device) {
		if (!isDeviceAttached(device)) {
			drawingArea.getLayer(DrawingAreaLayer.DEVICES).add(device.getVectorObject());

			return true;
		}
		return false;
	}

	/**
	 * Draws each link on the device's interfaces and adds it to the links layer only the first
	 * time, so a link reached from both of its devices is added once but redrawn each time.
	 */
	private void attachLinksOf(Device device) {

		Collection<Interface> interfaces = device.getInterfaces().values();

		for (Interface i : interfaces) {
			Link l = i.getLink();
			if (l != null) {
				l.draw();
				VectorObject vo = l.getVectorObject();
				if (vo.getParent() == null)
					drawingArea.getLayer(DrawingAreaLayer.LINKS).add(vo);
			}

		}

	}

	/**
	 * Scans the node's conversation forward from the next index and returns the first node whose
	 * device is already placed, or null if none remain.
	 */
	private ConversationNode getNextAttachedNode(ConversationNode node) {

		int index = node.getNodeIndex();

		List<ConversationNode> nodes = node.getConversation().getNodes();

		for (int i = index + 1; i < nodes.size(); i++) {
			ConversationNode cn = nodes.get(i);
			if (isDeviceAttached(cn.getDevice()))
				return cn;
		}

		return null;

	}

	private boolean hasConversations() {
		return primaryConversation != null;
	}

	/**
	 * Places source at x = 50 and destination at width - 50, both in lane 0 at y = 50, then walks
	 * each conversation. Unplaced devices between two placed ones are spaced evenly: with width
	 * 600 the endpoints are 500 apart, and if the next placed node is 5 indices on, each step is
	 * 100 pixels.
	 */
	public void render() {

		rebuildModel();

		drawingArea.clear();
		drawingArea.prepareLayers();

		IntPoint xy = new IntPoint(0, 0);

		// Checked after clearing, so a view without a primary conversation renders empty.
		if (!hasConversations())
			return;

		// attach source
		source.setLaneIndex(0);
		source.setXY(50, 50);
		drawingArea.getLayer(DrawingAreaLayer.DEVICES).add(source.getVectorObject());

		// attach destination
		destination.setLaneIndex(0);
		destination.setXY(drawingArea.getWidth() - 50, 50);
		drawingArea.getLayer(DrawingAreaLayer.DEVICES).add(destination.getVectorObject());

		// Both endpoints were just added to the devices layer, so these calls find them attached
		// and return false.
		attachDevice(source);
		attachDevice(destination);

		int maxLaneIndex = 0;

		List<Conversation> conversations = new ArrayList<Conversation>();
		if (primaryConversation != null)
			conversations.add(primaryConversation);
		if (secondaryConversation != null)
			conversations.add(secondaryConversation);

		for (int ci = 0; ci < conversations.size(); ci++) {

			Conversation c = conversations.get(ci);

			List<ConversationNode> nodes = c.getNodes();

			// The walk starts from the first node's device, whose coordinates seed the running
			// position used for unplaced devices.
			ConversationNode lastAttachedNode = nodes.get(0);
			ConversationNode nextAttachedNode = null;
			Device lastAttachedDevice = lastAttachedNode.getDevice();
			int distance = 0;
			int disatanceStep = 0;

			xy.set(lastAttachedDevice.getX(), lastAttachedDevice.getY());

			for (int i = 0; i < nodes.size(); i++) {
				ConversationNode node = nodes.get(i);
				Device dev = node.getDevice();

				// Tracks the deepest lane seen across both conversations to size the area
				// afterwards.
				maxLaneIndex = Math.max(maxLaneIndex, dev.getLaneIndex());

				// set up interface outline angle
				dev.getInterface(node.getIntIn()).setShapeAngle(c.isPrimary() ? Math.PI : 0);
				// The primary conversation faces in-interfaces left (PI) and out-interfaces right
				// (0); the secondary one gets the mirrored angles.
				dev.getInterface(node.getIntOut()).setShapeAngle(c.isPrimary() ? 0 : Math.PI);

				// A placed device becomes the new anchor: the gap to the next placed device
				// divided by their index difference gives the x step for the nodes in between.
				if (isDeviceAttached(dev)) {

					lastAttachedNode = node;
					lastAttachedDevice = node.getDevice();
					nextAttachedNode = getNextAttachedNode(node);
					if (nextAttachedNode == null && node.isEndpoint())
						break;
					// The loop leaves at an endpoint with no placed node after it; otherwise
					// spacing is measured to the next placed node.
					distance = nextAttachedNode.getDevice().getX() - lastAttachedNode.getDevice().getX();
					int indexDiff = nextAttachedNode.getNodeIndex() - lastAttachedNode.getNodeIndex();

					// Integer division: a gap of 500 over 3 steps gives 166, so the last device
					// before the next anchor can sit a few pixels short of even spacing.
					disatanceStep = indexDiff != 0 ? distance / indexDiff : 0;

					xy.set(lastAttachedDevice.getX(), lastAttachedDevice.getY());

				} else {
					// Unplaced devices keep the running x but move to their own lane: lane 2 with
					// laneHeight 50 gives y = 150.
					xy.setY(50 + node.getDevice().getLaneIndex() * laneHeight);

					// Advances x by one step before placing, so the first intermediate device sits
					// one step right of the anchor.
					xy.add(disatanceStep, 0);
					dev.setXY(xy);

					attachDevice(node.getDevice());
				}

				attachLinksOf(dev);

			}
		}

		// Height covers the top margin, all lanes and 10 extra pixels: maxLaneIndex 2 with
		// laneHeight 50 gives 210.
		drawingArea.setHeight(100 + maxLaneIndex * laneHeight + 10);

	}

	public void setSelectedNode(String address, String tooltip) {
		this.setSelectedNode(address, tooltip, Device.MarkMode.CONVERSATION);
	}

	/**
	 * Only non-endpoint devices are touched: the one whose address matches gets the mark and
	 * tooltip, all others are unmarked with an empty tooltip, and a null address unmarks them all.
	 */
	public void setSelectedNode(String address, String tooltip, Device.MarkMode markMode) {
		for (Device dev : registeredDevices.values()) {
			if (!dev.isEndpoint()) {
				if (address != null && dev.getAddress().equals(address)) {
					dev.setSelected(markMode);
					dev.setTooltip(tooltip);
				} else {
					dev.setSelected(Device.MarkMode.NONE);
					dev.setTooltip("");
				}
			}
		}
	}

	/**
	 * Rebuilds the router view: interfaces tied to the selected flow are added to the device and
	 * spread on a circle, and each related flow gets a path from its in-interface through two
	 * entry points to its out-interface.
	 */
	public void renderRouterView() {

		Device device = routerViewDevice;

		// Each call starts with a fresh manager and no links, so descriptors and links from a
		// previous render never mix in.
		this.routerViewGroup.clear();
		this.generatedLinks.clear();
		this.routerViewLinkManager = new RouterViewLinkManager();

		// routerviewgroup nije dodat na dashbard
		if (routerViewGroup.getParent() == null)
			routerViewDevice.setRouterViewGraphics(routerViewGroup);

		// Adding background first keeps link paths under the interface shapes held in nodes.
		Group background = new Group();
		Group nodes = new Group();

		routerViewGroup.add(background);
		routerViewGroup.add(nodes);

		// The device is shrunk and redrawn and its router-view interfaces removed before new ones
		// are added below.
		routerViewDevice.resizeTo(25);
		routerViewDevice.draw();

		routerViewDevice.clearRouterViewInterfaces();

		HashMap<Integer, Interface> interfaces = routerViewDevice.getInterfaces();

		if (this.selectedRouterViewData != null) {

			for (RouterViewData rvd : this.routerViewData) {

				int in_index = rvd.getInterfaceIn();
				int out_index = rvd.getInterfaceOut();

				if (in_index == out_index)
					throw new IllegalStateException("IN interface cannot match OUT interface: \"" + in_index + "\"");

				// samo interfejsi povezani sa odabranom konverzacijom
				if (in_index == selectedRouterViewData.getInterfaceIn() || out_index == selectedRouterViewData.getInterfaceOut() || in_index == selectedRouterViewData.getInterfaceOut() || out_index == selectedRouterViewData.getInterfaceIn()) {

					// A flow is related when it shares any interface number with the selected
					// flow, in either role; its missing interfaces are created and tagged as
					// router-view ones.
					if (!device.hasInterface(in_index)) {
						Interface in = device.addInterface(in_index);
						in.setOrigin(Interface.Origin.ROUTER_VIEW);
					}

					if (!device.hasInterface(out_index)) {
						Interface out = device.addInterface(out_index);
						out.setOrigin(Interface.Origin.ROUTER_VIEW);
					}
				}

			}

			// raspodela uglova po interfacima
			double clipAngle = Math.PI * 2 / interfaces.values().size();
			double refAngle = Math.PI;

			// koliko ima ostalih interfejsa
			int other_interfaces_count = interfaces.values().size() - 2;
			// The selected flow's in and out interfaces are pinned at PI and 0; the other n = size
			// - 2 are split, ceil(n/2) in the first group and the rest in the second.
			int other_interface_count_half = (int) Math.ceil((double) other_interfaces_count / 2d);
			int other_interfaces_created = 0;

			// Angles follow HashMap iteration order. With 6 interfaces, n = 4 and half = 2: when
			// the pinned ones come first, the first two others get 2PI/3 and PI/3, and the next
			// two restart from 0 and get -PI/3 and -2PI/3.
			for (Interface i : interfaces.values()) {

				if (i.getInterfaceNumber() == selectedRouterViewData.getInterfaceIn()) {
					refAngle = Math.PI;
				} else if (i.getInterfaceNumber() == selectedRouterViewData.getInterfaceOut()) {
					refAngle = 0;
				} else {
					// ukoliko nisu ni ulazni ni izlazni interfejs konverzacije sabiraju se na gorenju polukruznicu

					if (other_interfaces_created == 0) {
						refAngle = Math.PI;
						clipAngle = (Math.PI / ((other_interface_count_half + 1) * 1d));
					} else if (other_interfaces_created == other_interface_count_half) {
						refAngle = 0;
						// The second group restarts from angle 0 with its own spacing, PI divided
						// by its count plus one.
						clipAngle = (Math.PI / ((other_interfaces_count - other_interface_count_half + 1) * 1d));
					}

					refAngle -= clipAngle;
					other_interfaces_created++;
				}

				// add interface to drawing area
				if (i.getVectorObject().getParent() == null)
					nodes.add(i.getVectorObject());

				i.setShapeAngle(refAngle);

			}

			// Ovde se izgenerise grupa linkova
			int sort_helper_index = 0;
			// Descriptors receive sort indices 0, 1, -1, 2, -2 and so on, one per related flow in
			// list order; phase flips after each flow to alternate the sign.
			boolean phase = true;

			for (RouterViewData rvd : this.routerViewData) {

				Interface in = interfaces.get(rvd.getInterfaceIn());
				Interface out = interfaces.get(rvd.getInterfaceOut());

				if (in == null || out == null)
					continue;

				if (in.getInterfaceNumber() == selectedRouterViewData.getInterfaceIn() || out.getInterfaceNumber() == selectedRouterViewData.getInterfaceOut() || in.getInterfaceNumber() == selectedRouterViewData.getInterfaceOut() || out.getInterfaceNumber() == selectedRouterViewData.getInterfaceIn()) {

					double distance = interfaceDistance(in, out);
					// Nearer interface pairs get larger magnitudes: interfaces 5 apart give 0.2.
					double reciprocalDistance = 1d / distance;

					double out_angle = out.getShapeAngle();
					double in_angle = in.getShapeAngle();

					// Brings the angular gap into the range below 2PI: in at PI and out at 0 gives
					// PI, which stays positive; in at PI/3 and out at 0 gives 5PI/3, which flips
					// the sign.
					double diff_angle = (out_angle - in_angle + Math.PI * 2) % (Math.PI * 2);

					if (diff_angle < 0 || diff_angle > Math.PI) {
						reciprocalDistance *= -1;
					}

					// jedan od deskriptora me zanima, drugi nije
					RouterViewLinkDescriptor auxilaryLinkDescriptor = new RouterViewLinkDescriptor(-reciprocalDistance, -sort_helper_index, rvd, routerViewDevice, null);
					// Each flow is entered twice, the auxiliary with negated values; the main
					// descriptor refers to it and alone yields a drawn path.
					RouterViewLinkDescriptor mainLinkDescriptor = new RouterViewLinkDescriptor(reciprocalDistance, sort_helper_index, rvd, routerViewDevice, auxilaryLinkDescriptor);

					routerViewLinkManager.addDescriptor(mainLinkDescriptor);
					routerViewLinkManager.addDescriptor(auxilaryLinkDescriptor);

					// Koriste se za sortiranje entry-pointa
					if (phase) {
						sort_helper_index = Math.abs(sort_helper_index) + 1;
					}
					sort_helper_index = sort_helper_index * (phase ? 1 : -1);
					phase = !phase;

				}

			}

			// Sorted once, before the keys are iterated and entry points requested below.
			routerViewLinkManager.sort();

			IntPoint center = new IntPoint(routerViewDevice.getX(), routerViewDevice.getY());

			// Normal links are thin and translucent, and the SCHEMA_SELECTED schema holds the
			// thicker opaque style; each link's own stroke is then set to width 4 and opacity 0.3.
			GraphicalAttributes linkNormal = new GraphicalAttributes();
			linkNormal.setStrokeWidth(3);
			linkNormal.setStrokeOpacity(0.6);
			GraphicalAttributes linkSelected = new GraphicalAttributes();
			linkSelected.setStrokeWidth(5);
			linkSelected.setStrokeOpacity(1.0);
			linkNormal.setSchema(SCHEMA_SELECTED, linkSelected);

			ArrayList<Long> drawnLinks = new ArrayList<Long>();

			// Pulls each bend point 40% of the vector from the interface to the device centre away
			// from its entry point: centre (200,100) and interface centre (150,100) add (20,0).
			double ENTRY_POINT_DISTANCE_FACTOR = 0.4;

			// Interfaces to move are gathered and moved only after all paths are built, so every
			// path is computed from the original interface positions.
			HashMap<Interface, IntPoint> moveInterfacesTo = new HashMap<Interface, IntPoint>();

			// Keys are interface numbers, used to look up the in-interface in the device's map.
			for (Integer key : this.routerViewLinkManager.keySet()) {

				Interface in = interfaces.get(key);
				Interface out = null;

				List<RouterViewLinkDescriptor> rvd = this.routerViewLinkManager.get(key);
				for (RouterViewLinkDescriptor ld : rvd) {

					out = ld.getInterfaceOut();

					// Packs the pair into one number, in shifted left 8 bits XOR out: in 3 and out
					// 5 gives 773.
					long hash1 = (in.getInterfaceNumber() << 8) ^ out.getInterfaceNumber();

					// Linkovi za suprotne orijentacije interfejsa se generisu preko jednog deskriptora
					if (!ld.isAuxiliary()) {
						drawnLinks.add(hash1);

						// pronadji entry point za interfejse na ovom deskriptoru
						IntPoint entry_coords[] = this.routerViewLinkManager.getLinkEntryPoint(ld);

						// linija od zadatog entry pointa do ostatka
						IntPoint diff = center.subtractAndCopy(ld.getInterfaceIn().getCenter());
						diff.multiply(ENTRY_POINT_DISTANCE_FACTOR);
						diff = diff.add(entry_coords[0]);

						IntPoint diff2 = center.subtractAndCopy(ld.getInterfaceOut().getCenter());
						diff2.multiply(ENTRY_POINT_DISTANCE_FACTOR);
						diff2 = diff2.add(entry_coords[1]);

						RouterViewLink ap = null;

						// pronadji da li postoje linkovi sa interfejsom ka susednom cvoru
						Interface selectedRouterIterface = routerViewDevice.getInterface(in.getInterfaceNumber());
						Link l = selectedRouterIterface.getLink();

						if (l != null) {

							Interface previousHopInterface = l.getOtherInterface(routerViewDevice.getInterface(in.getInterfaceNumber()));
							// When this interface links to a neighbour, the path starts three
							// quarters of the way from the neighbour's interface to this one,
							// using only that x and the interface's own y: neighbour x 100 and
							// interface x 200 give 175.
							IntPoint in_halfway = previousHopInterface.getCenter().add(selectedRouterIterface.getCenter().subtract(previousHopInterface.getCenter()).multiply(0.75));

							moveInterfacesTo.put(in, in_halfway);

							ap = new RouterViewLink(in_halfway.getX(), in.getY(), in, out, linkNormal);
						} else {

							ap = new RouterViewLink(in.getX(), in.getY(), in, out, linkNormal);

						}

						// Path order is start point, first entry point, its pulled bend, second
						// bend, second entry point, then the end at the out side.
						ap.lineTo(entry_coords[0].getX(), entry_coords[0].getY());
						ap.lineTo(diff.getX(), diff.getY());
						ap.lineTo(diff2.getX(), diff2.getY());
						ap.lineTo(entry_coords[1].getX(), entry_coords[1].getY());

						selectedRouterIterface = routerViewDevice.getInterface(out.getInterfaceNumber());
						l = selectedRouterIterface.getLink();

						if (l != null) {
							Interface previousHopInterface = l.getOtherInterface(routerViewDevice.getInterface(out.getInterfaceNumber()));
							IntPoint out_halfway = previousHopInterface.getCenter().add(selectedRouterIterface.getCenter().subtract(previousHopInterface.getCenter()).multiply(0.75));

							moveInterfacesTo.put(out, out_halfway);

							// Same three-quarter rule on the out side, again shifting only x.
							ap.lineTo(out_halfway.getX(), out.getY());

						} else {

							ap.lineTo(out.getX(), out.getY());

						}

						// Stores the flow on the link so markRouterViewLink can match it later.
						ap.setRouterViewData(ld.getRouterViewData());

						ap.setFillColor(null);
						ap.setStrokeColor(ld.getRouterViewData().getColor());

						// Sets a pointer cursor on the element and gives the link the view's bus.
						ap.getElement().setAttribute("cursor", "pointer");

						ap.setStrokeWidth(4);
						ap.setStrokeOpacity(0.3);

						ap.setBus(eventBus);

						this.generatedLinks.add(ap);
						background.add(ap);

					}

				}

			}

			// Each collected interface moves to its three-quarter point and its link is redrawn;
			// only interfaces with a link were collected, so getLink is non-null here.
			for (Interface intface : moveInterfacesTo.keySet()) {
				IntPoint xy = moveInterfacesTo.get(intface);
				intface.setXY(xy);
				intface.getLink().draw();
			}

			moveInterfacesTo.clear();
		}

	}

	/**
	 * Euclidean distance between interface positions, 0 for the same object: points (0,0) and
	 * (3,4) give 5.
	 */
	private double interfaceDistance(Interface interface1, Interface interface2) {

		if (interface1 == interface2)
			return 0;

		IntPoint p1 = new IntPoint(interface1.getX(), interface1.getY());
		IntPoint p2 = new IntPoint(interface2.getX(), interface2.getY());

		DoublePoint dp = p1.subtract(p2).abs().doubleValue();

		return Math.sqrt(Math.pow(dp.getX(), 2) + Math.pow(dp.getY(), 2));
	}

	/*
	 * Event handling
	 */

	public HandlerRegistration addDeviceClickHandler(DeviceClickHandler handler) {
		// Handlers go on the view's own bus, the one given to devices in registerDevice and to
		// router-view links.
		return eventBus.addHandler(DeviceClickEvent.TYPE, handler);
	}

	public HandlerRegistration addDeviceDoubleClickHandler(DeviceDoubleClickEvent.DeviceDoubleClickHandler handler) {
		return eventBus.addHandler(DeviceDoubleClickEvent.TYPE, handler);

	}

	public HandlerRegistration addInterfaceClickHandler(InterfaceClickHandler handler) {
		return eventBus.addHandler(InterfaceClickEvent.TYPE, handler);

	}

}

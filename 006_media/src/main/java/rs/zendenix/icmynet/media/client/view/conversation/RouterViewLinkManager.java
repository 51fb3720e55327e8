/*
 * Groups link descriptors by the interface number of their incoming interface and places each
 * link's two ends around those interfaces. Descriptors are added, optionally sorted, then queried.
 * A link's position in its list sets its sideways offset, so the list order at query time decides
 * which slot each link takes.
 */
package rs.zendenix.icmynet.media.client.view.conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import rs.zendenix.icmynet.media.client.view.common.util.DoublePoint;
import rs.zendenix.icmynet.media.client.view.common.util.IntPoint;

class RouterViewLinkManager extends HashMap<Integer, ArrayList<RouterViewLinkDescriptor>> {
	private static final long serialVersionUID = 1L;

	/**
	 * The key is the incoming interface's number, so every link leaving through one interface
	 * shares a list and is spread out against the others in it.
	 */
	public void addDescriptor(RouterViewLinkDescriptor descriptor) {
		int interface_in = descriptor.getInterfaceIn().getInterfaceNumber();

		ArrayList<RouterViewLinkDescriptor> descriptors = get(interface_in);
		if (descriptors == null) {
			descriptors = new ArrayList<RouterViewLinkDescriptor>();
			put(interface_in, descriptors);
		}

		descriptors.add(descriptor);
	}

	/**
	 * Returns the in-side point first, then the out-side point. The out side is located through
	 * the reversed descriptor in the out interface's list, so that reversed descriptor must
	 * already have been added. If either interface has no list, get returns null and the indexOf
	 * call throws.
	 */
	public IntPoint[] getLinkEntryPoint(RouterViewLinkDescriptor descriptor) {
		Interface in = descriptor.getInterfaceIn();
		Interface out = descriptor.getInterfaceOut();
		RouterViewLinkDescriptor reversed_descriptor = descriptor
				.getReversedLinkDescriptor();

		ArrayList<RouterViewLinkDescriptor> in_descriptors = get(in
				.getInterfaceNumber());
		ArrayList<RouterViewLinkDescriptor> out_descriptors = get(out
				.getInterfaceNumber());

		int in_index = in_descriptors.indexOf(descriptor);
		int out_index = out_descriptors.indexOf(reversed_descriptor);

		out_descriptors.indexOf(reversed_descriptor);

		// The end sits 3 units beyond the interface's radius, on the side opposite its shape
		// angle.
		double distance_in = in.getRadius() + 3;
		double opposite_angle_in = in.getShapeAngle() + Math.PI;
		int in_length = in_descriptors.size();
		int in_x = in.getX() + (int) (Math.cos(opposite_angle_in) * distance_in);
		int in_y = in.getY() + (int) (Math.sin(opposite_angle_in) * distance_in);

		final int LINK_DISTANCE = 6;
		int link_distance = LINK_DISTANCE;
		// Even counts skip the centre slot and use spacing 3: four links give indices -2,-1,1,2
		// and offsets -6,-3,3,6. Odd counts keep a centre link and use spacing 6: three links give
		// -1,0,1 and offsets -6,0,6.
		if (in_length % 2 == 0) {
			in_index -= in_length / 2;
			if (in_index >= 0)
				in_index++;
			link_distance = 3;
		} else
			in_index -= (int) Math.floor((double) in_length / 2);
		// Offset runs across the direction toward the interface, using -sin for x and cos for y.
		in_x -= (Math.sin(opposite_angle_in) * (in_index * link_distance));
		in_y += (Math.cos(opposite_angle_in) * (in_index * link_distance));
		IntPoint in_entry = new IntPoint(in_x, in_y);

		double distance_out = out.getRadius() + 3;
		double opposite_angle_out = out.getShapeAngle() + Math.PI;
		int out_length = out_descriptors.size();
		// Unlike the in side, which is truncated to int at each step, these stay doubles until the
		// DoublePoint conversion below.
		double out_x = out.getX() + Math.cos(opposite_angle_out) * distance_out;
		double out_y = out.getY() + Math.sin(opposite_angle_out) * distance_out;

		link_distance = LINK_DISTANCE;
		if (out_length % 2 == 0) {
			out_index -= out_length / 2;
			if (out_index >= 0)
				out_index++;
			link_distance = 3;
		} else
			out_index -= (int) Math.floor((double) out_length / 2);
		out_x -= (Math.sin(opposite_angle_out) * (out_index * link_distance));
		out_y += (Math.cos(opposite_angle_out) * (out_index * link_distance));
		IntPoint out_entry = new IntPoint(new DoublePoint(out_x, out_y));

		return new IntPoint[] { in_entry, out_entry };
	}

	public void resetDescriptiors() {
		this.clear();
	}

	/**
	 * Orders each list by distance, largest first, and breaks ties by ascending sort helper index.
	 * Collections.sort is stable, so entries equal on both keep their insertion order.
	 */
	public void sort() {
		Set<Integer> keyset = this.keySet();
		for (Integer key : keyset) {
			Collections.sort(get(key), new Comparator<RouterViewLinkDescriptor>() {
				public int compare(RouterViewLinkDescriptor o1,
						RouterViewLinkDescriptor o2) {
					if (o1.getDistance() > o2.getDistance())
						return -1;
					if (o1.getDistance() < o2.getDistance())
						return 1;
					if (o1.getSortHelperIndex() > o2.getSortHelperIndex())
						return 1;
					if (o1.getSortHelperIndex() < o2.getSortHelperIndex())
						return -1;
					return 0;
				}
			});
		}
	}
}

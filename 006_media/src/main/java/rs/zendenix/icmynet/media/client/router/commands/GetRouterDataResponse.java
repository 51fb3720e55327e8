/*
 * Response to GetRouterDataCommand carrying a list of exporter flows and a list of conversation
 * hops. Both lists start null and are created on the first add call, so the getters return null
 * when nothing was added or set. sortHops reorders the hop list in place by TTL, highest first.
 */
package rs.zendenix.icmynet.media.client.router.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rs.zendenix.icmynet.media.shared.ConversationHop;
import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;

public class GetRouterDataResponse extends Response {

	private static final long serialVersionUID = 1L;

	
	private List<ExporterFlow> list;
	private List<ConversationHop> hops;
	
	public List<ExporterFlow> getList() {
		return list;
	}
	public void setList(List<ExporterFlow> list) {
		this.list = list;
	}
	public void addExporterFlow(ExporterFlow flow) {
		if(list == null) {
			list = new ArrayList<ExporterFlow>();
		}
		list.add(flow);
	}
	public List<ConversationHop> getHops() {
		return hops;
	}
	public void setHops(List<ConversationHop> hops) {
		this.hops = hops;
	}
	public void addConversationHop(ConversationHop hop) {
		if(hops == null) {
			hops = new ArrayList<ConversationHop>();
		}
		hops.add(hop);
	}
	public void sortHops() {
		if(null != hops && hops.size()>0) {
			// Collections.sort is stable, so hops with equal TTLs, or with no TTL, keep the order
			// in which they were added.
			Collections.sort(hops, new Comparator<ConversationHop>() {
				@Override
				public int compare(ConversationHop h1, ConversationHop h2) {
					// Hops with a null TTL are placed after all hops that have a TTL.
					if(h1.getTTL()!=null && h2.getTTL()!=null) {
						// The reversed arguments give descending order; for example, TTLs 3, 10
						// and 7 sort to 10, 7, 3.
						return h2.getTTL().compareTo(h1.getTTL());
					} else if(h1.getTTL()!=null) {
						return -1;
					} else if(h2.getTTL()!=null) {
						return 1;
					} else {
						return 0;
					}
				}
			});
		}		
	}
}

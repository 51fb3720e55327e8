/*
 * Answers the top-conversations widget. It loads volume statistics for the TOP_N (10)
 * conversations in the date range, rewrites each display name so that services, protocols and IP
 * addresses appear by name, and attaches the all-traffic pattern id. DNS requests for every IP in
 * the conversation keys are fired first, service and protocol names are filled in next, and the
 * DNS results are read afterwards and substituted in. Display names are changed in place on the
 * list elements that go into the response. Any exception is logged and yields a response with
 * success false.
 */
package rs.zendenix.icmynet.dashboard.server.widgets.topconversations;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.dashboard.client.widgets.topconversations.commands.GetConversationsStatisticsCommand;
import rs.zendenix.icmynet.dashboard.client.widgets.topconversations.commands.GetConversationsStatisticsResponse;
import rs.zendenix.icmynet.flow.server.dataloader.DNSWhoisRequestProxy;
import rs.zendenix.icmynet.flow.server.dataloader.DataLoaderUtils;
import rs.zendenix.icmynet.manager.mapping.cache.ProtocolCache;
import rs.zendenix.icmynet.manager.mapping.cache.ServiceCache;
import rs.zendenix.icmynet.manager.netflow.PatternManagerImpl;
import rs.zendenix.icmynet.manager.netflow.dataloader.ConversationsStatisticsManager;
import rs.zendenix.icmynet.model.netflow.VolumeStatistics;
import rs.zendenix.icmynet.view.framework.server.rpc.EmCommandHandler;

public class GetConversationsStatisticsHandler extends
        EmCommandHandler<GetConversationsStatisticsCommand, GetConversationsStatisticsResponse> {
    private static Logger logger = LogManager.getLogger(GetConversationsStatisticsHandler.class);

    public static final int TOP_N = 10;

    public Class<GetConversationsStatisticsCommand> getCommandClass() {
        return GetConversationsStatisticsCommand.class;
    }
    
    @Override
    public GetConversationsStatisticsResponse handle(EntityManager em, GetConversationsStatisticsCommand cmd) {
        GetConversationsStatisticsResponse response = new GetConversationsStatisticsResponse();
        
        try {
            ConversationsStatisticsManager manager = new ConversationsStatisticsManager();
            manager.setEm(em);
            
            List<VolumeStatistics<String>> statistics = manager.getVolumeStatistics(cmd.getStartDate(), cmd.getEndDate(), TOP_N);
            // Copied into a LinkedList, the type the private helpers take; the copy holds the same
            // element objects, whose display names are then rewritten.
            LinkedList<VolumeStatistics<String>> statsList = new LinkedList<>(statistics);
            
            response.setStatistics(resolve(statsList)); 
            
            // If this lookup throws, the resolved statistics already set on the response stay
            // there, but the catch sets success to false.
            Long allTrafficId = getAllTrafficPattern(em);
            response.setAllTrafficId(allTrafficId);
            
            response.setSuccess(true);
            
            return response;
        }
        catch (Exception e) {
            logger.error("Error", e);
            response.setSuccess(false);
            return response;
        }
    }

    private List<VolumeStatistics<String>> resolve(LinkedList<VolumeStatistics<String>> statsList) {
        // The proxy is created and fired before the service and protocol pass, and its results are
        // read only after that pass, via a single getDns call.
        DNSWhoisRequestProxy proxy = fireDnsAsync(statsList);
        resolveServiceAndProtocol(statsList);

        Map<IPAddress, String> resolvedIps = proxy.getDns();
        replaceIpsWithResolved(statsList, resolvedIps);
        
        return statsList;
    }

    /**
     * For each entry, this extracts the IPs again from the display name that the service and
     * protocol pass has already rewritten. It looks up the first two IPs in the DNS map, where
     * Map.get yields null for an address with no answer. Both values are then handed to
     * replaceConversationIpsWithHostnames. If fewer than two IPs are extracted, List.get throws
     * IndexOutOfBoundsException, which handle catches.
     */
    private void replaceIpsWithResolved(LinkedList<VolumeStatistics<String>> statsList, Map<IPAddress, String> resolvedIps) {
        for (VolumeStatistics<String> volumeStatistics : statsList) {
            List<IPAddress> ipsInConversation = DataLoaderUtils.extractIpsFromConversationKey(volumeStatistics.getDisplayName());
            String firstMaybeResolvedIp = resolvedIps.get(ipsInConversation.get(0));
            String secondMaybeResolvedIp = resolvedIps.get(ipsInConversation.get(1));
            String resolvedDisplayName = DataLoaderUtils.replaceConversationIpsWithHostnames(firstMaybeResolvedIp, secondMaybeResolvedIp,
                    volumeStatistics.getDisplayName());
            volumeStatistics.setDisplayName(resolvedDisplayName);
        }
    }

    private DNSWhoisRequestProxy fireDnsAsync(LinkedList<VolumeStatistics<String>> statsList) {
        // The initial capacity is the entry count times 3, so 10 entries give 30. The set also
        // collapses IPs shared by several conversations, so each address is requested only once.
        Collection<IPAddress> ipsToResolve = new HashSet<IPAddress>(statsList.size() * 3);
        for (VolumeStatistics<String> volumeStatistics : statsList) {
            List<IPAddress> ipsInConversation = DataLoaderUtils.extractIpsFromConversationKey(volumeStatistics.getDisplayName());
            ipsToResolve.addAll(ipsInConversation);
        }
        DNSWhoisRequestProxy proxy = new DNSWhoisRequestProxy(ipsToResolve);
        // The fixed value 500 is passed to fireDns on every call.
        proxy.fireDns(500);
        return proxy;
    }

    /**
     * Gets the ServiceCache and ProtocolCache instances once, then replaces each display name with
     * the version DataLoaderUtils.resolveServiceAndProtocol returns.
     */
    private void resolveServiceAndProtocol(LinkedList<VolumeStatistics<String>> statsList) {
        ServiceCache serviceCache = ServiceCache.getInstance();
        ProtocolCache protocolCache = ProtocolCache.getInstance();
        for (VolumeStatistics<String> volumeStatistics : statsList) {
            String displayName = volumeStatistics.getDisplayName();
            String displayNameWithResolvedServiceAndProtocol = DataLoaderUtils.resolveServiceAndProtocol(serviceCache, protocolCache, displayName);
            volumeStatistics.setDisplayName(displayNameWithResolvedServiceAndProtocol);
        }
    }

    /**
     * Binds a new PatternManagerImpl to em for this lookup only. The finally block clears it even
     * when getAllTrafficPattern throws, and the exception still propagates to handle's catch. A
     * null pattern makes getId throw NullPointerException, which is caught the same way.
     */
    private Long getAllTrafficPattern(EntityManager em) {
        PatternManagerImpl manager = new PatternManagerImpl();
        try {
            manager.setEm(em);
            return manager.getAllTrafficPattern().getId();
        }
        finally {
            manager.setEm(null);
        }
        
    }
}

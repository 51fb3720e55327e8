/*
 * Answers a router data request for one conversation. It gathers the exporters that saw the
 * conversation and the other conversations recorded by the command's exporter in the same time
 * window. One query loads samples from that exporter between start and end, excluding flows with
 * the command's exact addresses, ports and protocol. Another query loads the conversation's own
 * samples, keeping the first sample per exporter as a hop. The window samples are grouped by
 * conversation. Groups sharing an interface with the command are colored, sorted by time, named by
 * port and protocol, and added to the response.
 */
package rs.zendenix.icmynet.media.server.router;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.mapping.ProtocolManager;
import rs.zendenix.icmynet.manager.mapping.ServiceManager;
import rs.zendenix.icmynet.media.client.router.commands.GetRouterDataCommand;
import rs.zendenix.icmynet.media.client.router.commands.GetRouterDataResponse;
import rs.zendenix.icmynet.media.server.Colors;
import rs.zendenix.icmynet.media.shared.ConversationHop;
import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.model.flow.Flow;
import rs.zendenix.icmynet.model.flow.FlowSerializer;
import rs.zendenix.icmynet.model.mapping.ProtocolInfo;
import rs.zendenix.icmynet.model.mapping.ServiceInfo;
import rs.zendenix.icmynet.model.media.MediaSample;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

public class RouterDataHandler implements CommandHandler<GetRouterDataCommand, GetRouterDataResponse> {

    private static Logger logger = Logger.getLogger(RouterDataHandler.class);

    public Class<GetRouterDataCommand> getCommandClass() {
        return GetRouterDataCommand.class;
    }

    /**
     * Success stays false until every step finishes. An exception is logged, and the response is
     * returned with success false, possibly already holding some hops or flows. The entity manager
     * is closed in all cases.
     */
    @Override
    public GetRouterDataResponse handle(GetRouterDataCommand cmd) {
        GetRouterDataResponse response = new GetRouterDataResponse();
        response.setSuccess(false);

        EntityManager em = null;
        try {
            em = EntityManagerProvider.empInstance.getEmf().createEntityManager();

            Long convId = cmd.getConversationId();
            // Keeps flows from the command's exporter that lie entirely inside the start and end.
            // Only a flow equal on all five of source, destination, both ports and protocol is
            // left out; a difference in any one keeps it.
            List<MediaSample> samples = em.createQuery(
                    "SELECT s FROM MediaSample s WHERE s.sample.id IN (SELECT f.id FROM Flow f WHERE f.expAddr = :expAddr AND f.flowStart >= :flowStart AND f.flowEnd <= :flowEnd AND NOT(f.srcAddr = :srcAddr AND f.dstAddr = :dstAddr AND f.srcPort = :srcPort AND f.dstPort = :dstPort AND f.protocol = :protocol))",
                    MediaSample.class
            )
                .setParameter("expAddr", cmd.getExporter())
                .setParameter("flowStart", cmd.getStart())
                .setParameter("flowEnd", cmd.getEnd())
                .setParameter("srcAddr", cmd.getSource())
                .setParameter("dstAddr", cmd.getDestination())
                .setParameter("srcPort", cmd.getSourcePort())
                .setParameter("dstPort", cmd.getDestinationPort())
                .setParameter("protocol", cmd.getProtocol())
                .getResultList();

            // This query is untyped, so its result list is used unchecked. These samples describe
            // the hops of the requested conversation.
            List<MediaSample> hopSamples = em.createQuery(
                    "SELECT s FROM MediaSample s WHERE s.conversation.id = :id"
            )
                .setParameter("id", convId)
                .getResultList();

            HashSet<String> hopSet = new HashSet<String>();
            Colors colorPalette = Colors.getInstance();
            FlowSerializer serializer = new FlowSerializer();
            for (MediaSample hopSample: hopSamples) {
                Flow flow = hopSample.getSample();
                // Hops are deduplicated by the text of the exporter address. Only the first sample
                // returned for each exporter becomes a hop; later ones from the same exporter are
                // ignored.
                if (!hopSet.contains(flow.getExpAddr().toString())) {
                    hopSet.add(flow.getExpAddr().toString());
                    // Flow values are deserialized here, before the hop constructor reads
                    // interface and TTL values through getLongFor.
                    serializer.deserializeToMap(flow);
                    response.addConversationHop(new ConversationHop(
                        flow, colorPalette.getColorForExporter(flow.getExpAddr())
                    ));
                }
            }
            response.sortHops();

            if (samples != null && samples.size() > 0) {
                // Keyed by conversation id, so the samples of one conversation collect into a
                // single ExporterFlow in query order.
                HashMap<Long, ExporterFlow> conversations = new HashMap<Long, ExporterFlow>();

                for (MediaSample sample: samples) {
                    // With a conversation id, the samples of that conversation are skipped;
                    // without one, every sample in the window is grouped.
                    if (convId != null) {
                        if (convId.equals(sample.getConversation().getId())) {
                            continue;
                        }
                    }

                    Flow flow = sample.getSample();
                    serializer.deserializeToMap(flow);

                    ExporterFlow conversation = conversations.get(sample.getConversation().getId());
                    if (conversation == null) {
                        conversation = new ExporterFlow();
                        conversation.setConversationId(sample.getConversation().getId());
                        conversations.put(sample.getConversation().getId(), conversation);
                    }

                    conversation.addSample(flow);
                }

                // Both managers share the request's entity manager for the name lookups below.
                ProtocolManager protocols = new ProtocolManager();
                ServiceManager services = new ServiceManager();
                protocols.setEm(em);
                services.setEm(em);

                for (ExporterFlow conversation: conversations.values()) {
                    // Conversations that share neither an input nor an output interface with the
                    // command are dropped and never reach the response.
                    if (isCommon(conversation, cmd.getIn(), cmd.getOut())) {
                        conversation.setColor(Colors.getInstance().getColorForConversation(
                            conversation.getSourceAddress(),
                            conversation.getDestinationAddress(),
                            conversation.getSourcePort(),
                            conversation.getDestinationPort()
                        ));

                        // Sorted by ascending flow start, since grouping kept only query order.
                        Collections.sort(conversation.getSamples(), new Comparator<Flow>() {

                            @Override
                            public int compare(Flow o1, Flow o2) {
                                return new Long(o1.getFlowStart()).compareTo(new Long(o2.getFlowStart()));
                            }
                        });

                        // Port and protocol names are set only when a mapping is found; otherwise
                        // those fields are left untouched.
                        ServiceInfo service = services.getServiceByPort(conversation.getSourcePort());
                        if (service != null) {
                            conversation.setSourcePortMapping(service.getServiceName());
                        }

                        service = services.getServiceByPort(conversation.getDestinationPort());
                        if (service != null) {
                            conversation.setDestinationPortMapping(service.getServiceName());
                        }

                        ProtocolInfo protocol = protocols.getProtocolByNumber(conversation.getProtocol());
                        if (protocol != null) {
                            conversation.setProtocolMapping(protocol.getProtocolName());
                        }

                        response.addExporterFlow(conversation);
                    }
                }
            }

            response.setSuccess(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            if (em != null) {
                em.close();
            }
        }

        return response;
    }

    /**
     * True when the command's input interface equals the flow's, or its output interface does. For
     * example, command in 3 and out 7 against flow in 3 and out 9 gives true. A null on the
     * command side gives false.
     */
    private boolean isCommon(ExporterFlow flow, Long in, Long out) {
        if (in == null || out == null) {
            return false;
        }

        Long flowIn = flow.getIn();
        Long flowOut = flow.getOut();

        if (in.equals(flowIn) || out.equals(flowOut)) {
            return true;
        } else {
            return false;
        }
    }

}

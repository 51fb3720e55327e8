/*
 * Answers a request for the opposite direction of a media conversation by finding the stored
 * conversation whose source and destination endpoints are swapped relative to the active one. It
 * then collects port and protocol names, one flow record per exporter built from the
 * conversation's samples, and alarm details built from its events. One entity manager serves the
 * whole call: the protocol and service lookups share it, and it is closed at the end. Samples are
 * processed before events because event counts attach only to exporters that samples created, and
 * the highest sample TTL sets every exporter's hop. Alarm conditions and thresholds come from
 * walking each alarm's criterion tree recursively.
 */
package rs.zendenix.icmynet.media.server.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.log4j.Logger;
import org.apache.openjpa.persistence.OpenJPAEntityManager;
import org.apache.openjpa.persistence.OpenJPAPersistence;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.JpaUtils;
import rs.zendenix.icmynet.manager.mapping.ProtocolManager;
import rs.zendenix.icmynet.manager.mapping.ServiceManager;
import rs.zendenix.icmynet.media.client.chart.commands.GetReverseConversationCommand;
import rs.zendenix.icmynet.media.client.chart.commands.GetReverseConversationResponse;
import rs.zendenix.icmynet.media.server.Colors;
import rs.zendenix.icmynet.media.shared.ExporterFlow;
import rs.zendenix.icmynet.media.shared.MapCategory;
import rs.zendenix.icmynet.media.shared.MapKey;
import rs.zendenix.icmynet.media.shared.conversation.AlarmDetails;
import rs.zendenix.icmynet.media.shared.conversation.ConversationAlarmDetails;
import rs.zendenix.icmynet.media.shared.conversation.ValueThreshold;
import rs.zendenix.icmynet.model.event.Event;
import rs.zendenix.icmynet.model.filter.CompositeCriterion;
import rs.zendenix.icmynet.model.filter.Criterion;
import rs.zendenix.icmynet.model.filter.SimpleCriterion;
import rs.zendenix.icmynet.model.flow.FlowSerializer;
import rs.zendenix.icmynet.model.mapping.ProtocolInfo;
import rs.zendenix.icmynet.model.mapping.ServiceInfo;
import rs.zendenix.icmynet.model.media.MediaAlarm;
import rs.zendenix.icmynet.model.media.MediaConversation;
import rs.zendenix.icmynet.model.media.MediaEvent;
import rs.zendenix.icmynet.model.media.MediaFlowType;
import rs.zendenix.icmynet.model.media.MediaSample;
import rs.zendenix.icmynet.model.media.MediaThresholdFieldKeys;
import rs.zendenix.icmynet.view.commons.display.severity.EventLevels;
import rs.zendenix.icmynet.view.framework.server.rpc.CommandHandler;

/**
 * Registered as the handler for GetReverseConversationCommand; getCommandClass tells the RPC
 * framework which command type it serves.
 */
public class ReverseConversationHandler implements CommandHandler<GetReverseConversationCommand, GetReverseConversationResponse> {

    private Logger logger = Logger.getLogger(ReverseConversationHandler.class);

    public Class<GetReverseConversationCommand> getCommandClass() {
        return GetReverseConversationCommand.class;
    }

    @SuppressWarnings("unchecked")
    @Override
    public GetReverseConversationResponse handle(GetReverseConversationCommand cmd) {
        GetReverseConversationResponse response = new GetReverseConversationResponse();
        // The response stays unsuccessful unless every step below completes, so an early return or
        // a caught exception both reach the caller with success false.
        response.setSuccess(false);

        // A fresh entity manager is created per request and closed in the finally block, whether
        // the lookup succeeds, returns early or throws.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();

        try {
            OpenJPAEntityManager jpaEm = OpenJPAPersistence.cast(em);
            // Parameters are deliberately crossed: the active conversation's destination fills the
            // source slots and its source fills the destination slots, with the protocol
            // unchanged. An active flow from port 5004 to port 6000 therefore matches a stored
            // flow from port 6000 to port 5004 between the same two addresses.
            List<MediaConversation> candidates = jpaEm.createQuery("SELECT c FROM MediaConversation c WHERE c.srcAddr = :srcAddr AND c.srcPort = :srcPort AND c.dstAddr = :dstAddr AND c.dstPort = :dstPort AND c.protocol = :protocol", MediaConversation.class).setParameter(
                    "srcAddr", cmd.getActive().getDstAddr()).setParameter("srcPort", cmd.getActive().getDstPort()).setParameter("dstAddr", cmd.getActive().getSrcAddr()).setParameter("dstPort", cmd.getActive().getSrcPort()).setParameter("protocol", cmd.getActive()
                    .getProtocol()).getResultList();
            // No reverse conversation means an unsuccessful response with nothing logged.
            if (candidates == null || candidates.size() == 0) {
                return response;
            }

            // When several rows match, only the first in result order is used.
            MediaConversation conversation = candidates.get(0);

            ProtocolManager protocols = new ProtocolManager();
            ServiceManager services = new ServiceManager();
            // Both managers query through this call's entity manager, so they read the same
            // persistence context and need no closing of their own.
            protocols.setEm(jpaEm);
            services.setEm(jpaEm);

            // A port or protocol with no known name is simply left out of the map.
            ServiceInfo service = services.getServiceByPort(conversation.getSrcPort());
            if (service != null) {
                response.addToMap(new MapKey(MapCategory.PORT, conversation.getSrcPort()), service.getServiceName());
            }
            service = services.getServiceByPort(conversation.getDstPort());
            if (service != null) {
                response.addToMap(new MapKey(MapCategory.PORT, conversation.getDstPort()), service.getServiceName());
            }
            ProtocolInfo protocol = protocols.getProtocolByNumber(conversation.getProtocol().intValue());
            if (protocol != null) {
                response.addToMap(new MapKey(MapCategory.PROTOCOL, Integer.valueOf(conversation.getProtocol().intValue())), protocol.getProtocolName());
            }

            response.setReverse(JpaUtils.removeProxiesFor(conversation));
            List<MediaEvent> events = jpaEm.createNamedQuery("MEDIAEVENT.getForConversation").setParameter("conversation", conversation).getResultList();
            List<MediaSample> samples = jpaEm.createNamedQuery("MEDIASAMPLE.getForConversation").setParameter("conversation", conversation).getResultList();
            HashMap<IPAddress, ExporterFlow> exporters = new HashMap<IPAddress, ExporterFlow>();
            FlowSerializer serializer = new FlowSerializer();
            Long maxTTL = null;
            // process samples
            for (MediaSample sample : samples) {
                // Each sample's flow is deserialized before its exporter address and fields are
                // read below.
                serializer.deserializeToMap(sample.getSample());

                // Exporters are keyed by exporter address, so all samples from one exporter
                // accumulate in a single ExporterFlow.
                ExporterFlow exporter = exporters.get(sample.getSample().getExpAddr());
                if (exporter == null) {
                    exporter = new ExporterFlow();
                    exporters.put(sample.getSample().getExpAddr(), exporter);
                }
                exporter.addSample(sample.getSample());

                // maxTTL holds the largest TTL seen across exporters after each sample is added;
                // it stays null if no exporter reports one.
                if (exporter.getTTL() != null && (maxTTL == null || exporter.getTTL() > maxTTL)) {
                    maxTTL = exporter.getTTL();
                }
            }

            // process events
            HashMap<String, List<Event>> uniqueEvents = new HashMap<String, List<Event>>();
            for (MediaEvent mediaEvent : events) {
                // Events are matched to exporters by the event's source IP. An event from an
                // address that sent no samples raises no exporter's count but still appears in the
                // alarm list.
                ExporterFlow exporter = exporters.get(mediaEvent.getEvent().getSourceIP());
                if (exporter != null) {
                    exporter.increaseAlarmCount(mediaEvent.getEvent().getLevel());
                }
                // Events are grouped by activator description, and that same text is used below as
                // the alarm name to look up.
                List<Event> list = uniqueEvents.get(mediaEvent.getEvent().getActivatorDescription());
                if (list == null) {
                    list = new ArrayList<Event>();
                    uniqueEvents.put(mediaEvent.getEvent().getActivatorDescription(), list);
                }
                list.add(mediaEvent.getEvent());
            }

            // find alarm details
            ConversationAlarmDetails alarmDetails = null;
            // HashMap iteration order is arbitrary, which is why the alarms are sorted before they
            // go into the response.
            for (String key : uniqueEvents.keySet()) {
                List<Event> list = uniqueEvents.get(key);

                // find alarmed media alarm
                List<MediaAlarm> alarms = em.createQuery("SELECT a FROM MediaAlarm a WHERE a.name = :name").setParameter("name", key).getResultList();
                // A dash is shown as the condition when no MediaAlarm carries this name.
                String condition = "-";
                if (alarms != null && alarms.size() > 0) {
                    // Only the first alarm with this name is used. Its thresholds take the colour
                    // of its severity level.
                    List<ValueThreshold> thresholds = getThresholds(alarms.get(0).getCriterion());
                    for (ValueThreshold threshold : thresholds) {
                        threshold.setColor(EventLevels.getColorFor(alarms.get(0).getLevel()));
                    }
                    condition = getCondition(alarms.get(0).getCriterion());

                    // The details object is created lazily, so a conversation with no events gets
                    // no alarm details at all.
                    if (alarmDetails == null) {
                        alarmDetails = new ConversationAlarmDetails();
                    }
                    alarmDetails.addThresholds(thresholds);
                }

                AlarmDetails details = new AlarmDetails();
                details.setCount(list.size());
                // Each group holds at least one event because a list is only created while adding
                // one. Name and level come from its first event.
                details.setName(list.get(0).getActivatorDescription());
                details.setLevel(list.get(0).getLevel());
                details.setCondition(condition);

                if (alarmDetails == null) {
                    alarmDetails = new ConversationAlarmDetails();
                }
                alarmDetails.addAlarm(details);
            }

            if (alarmDetails != null) {
                alarmDetails.sortAlarms();
                response.setAlarmDetails(alarmDetails);
            }

            // This second pass runs only after all samples are read, so maxTTL is final when hops
            // are computed.
            for (ExporterFlow exporter : exporters.values()) {
                service = services.getServiceByPort(exporter.getSourcePort());
                if (service != null) {
                    exporter.setSourcePortMapping(service.getServiceName());
                }
                service = services.getServiceByPort(exporter.getDestinationPort());
                if (service != null) {
                    exporter.setDestinationPortMapping(service.getServiceName());
                }
                protocol = protocols.getProtocolByNumber(exporter.getProtocol());
                if (protocol != null) {
                    exporter.setProtocolMapping(protocol.getProtocolName());
                }
                exporter.setConversationId(conversation.getId());
                // The placeholders "none" for application and "unknown" for NBAR are both shown as
                // a dash.
                exporter.setApplication(conversation.getApplication().equals("none") ? "-" : conversation.getApplication());
                exporter.setNBAR(conversation.getNBAR().equals("unknown") ? "-" : conversation.getNBAR());
                // Hop counts from the exporter with the highest TTL, which gets hop 1. With a max
                // TTL of 64, an exporter seeing TTL 62 gets 64 - 62 + 1 = 3. An exporter without a
                // TTL gets no hop.
                if (exporter.getTTL() != null) {
                    exporter.setHop(maxTTL.intValue() - exporter.getTTL().intValue() + 1);
                }
                // Colours come from a shared Colors instance keyed by exporter address.
                exporter.setColor(Colors.getInstance().getColorForExporter(exporter.getExporterAddress()));
                response.addExporter(exporter);
            }

            response.setSuccess(true);
        } catch (Exception e) {
            // Any failure is logged and the response goes back unsuccessful, possibly already
            // holding map entries or the reverse conversation added before the failure.
            logger.error(e.getMessage(), e);
        } finally {
            em.close();
        }

        return response;
    }

    /**
     * Renders a criterion tree as readable text. A simple criterion becomes field, sign and
     * parameters, so field JITTER with NUMBER_GREATER_THAN and first parameter 30 gives "JITTER >
     * 30". A composite wraps each child in spaces and puts its operator between children, so two
     * children joined by AND give " c1 AND c2 ".
     */
    private String getCondition(Criterion criterion) {
        StringBuffer condition = new StringBuffer();
        if (criterion instanceof SimpleCriterion) {
            SimpleCriterion simple = (SimpleCriterion) criterion;
            condition.append(simple.getFieldName());
            condition.append(" ");
            condition.append(getSign(simple.getOp()));
            condition.append(" ");
            // With both parameters present they are joined by a comma, as in "5, 10". With neither
            // present, the text ends after the sign and a space.
            if (simple.getFieldParam1() != null || simple.getFieldParam2() != null) {
                if (simple.getFieldParam1() != null) {
                    condition.append(simple.getFieldParam1());
                    if (simple.getFieldParam2() != null) {
                        condition.append(", ");
                    }
                }
                if (simple.getFieldParam2() != null) {
                    condition.append(simple.getFieldParam2());
                }
            }
        } else {
            CompositeCriterion composite = (CompositeCriterion) criterion;
            int i = 0;
            for (Criterion simple : composite.getCriterions()) {
                if (i > 0) {
                    condition.append(composite.getOp().toString());
                }
                condition.append(" ");
                condition.append(getCondition(simple));
                condition.append(" ");
                i++;
            }
        }
        return condition.toString();
    }

    /**
     * Turns an operator name into a short symbol for display; the number, address, string and
     * field variants of one comparison share a symbol.
     */
    private String getSign(String op) {
        if (op.equals("NUMBER_EQUALS")
                || op.equals("ADDRESS_EQUALS")
                || op.equals("STRING_EQUALS")
                || op.equals("FIELD_EQUALS")) {
            return "=";
        }
        if (op.equals("NUMBER_NOT_EQUAL")
                || op.equals("ADDRESS_NOT_EQUAL")
                || op.equals("STRING_NOT_EQUAL")
                || op.equals("FIELD_NOT_EQUAL")) {
            return "!=";
        }
        if (op.equals("NUMBER_BETWEEN")
                || op.equals("ADDRESS_IN_RANGE")
                || op.equals("ADDRESS_IN_SUBNET")) {
            // Between, range and subnet tests all display as "<>".
            return "<>";
        }
        if (op.equals("NUMBER_LESS_THAN")
                || op.equals("FIELD_LESS")) {
            return "<";
        }
        if (op.equals("NUMBER_LESS_THAN_OR_EQUAL")
                || op.equals("FIELD_LESS_OR_EQUAL")) {
            return "<=";
        }
        if (op.equals("NUMBER_GREATER_THAN")
                || op.equals("FIELD_GREATER")) {
            return ">";
        }
        if (op.equals("NUMBER_GREATER_THAN_OR_EQUAL")
                || op.equals("FIELD_GREATER_OR_EQUAL")) {
            return ">=";
        }
        // An operator name not listed here is shown unchanged.
        return op;
    }

    /**
     * Collects one threshold per simple criterion leaf, recursing into composites so the
     * thresholds follow the leaves in list order.
     */
    private List<ValueThreshold> getThresholds(Criterion criterion) {
        List<ValueThreshold> result = new ArrayList<ValueThreshold>();
        if (criterion instanceof SimpleCriterion) {
            try {
                ValueThreshold threshold = new ValueThreshold();
                // The field name must equal the name of a MediaThresholdFieldKeys constant. Keys
                // that getTypeFor does not map leave the type null, and their value is then parsed
                // as a whole number.
                threshold.setType(getTypeFor(MediaThresholdFieldKeys.valueOf(((SimpleCriterion) criterion).getFieldName())));
                if (threshold.getType() != null && threshold.getType().equals(MediaFlowType.TRANS_PKTS_LOST_RATE.type())) {
                    // A loss rate parameter is read as a decimal percentage and stored as a
                    // fraction, so "2.5" becomes 0.025. Other types parse as a long, so "2.5"
                    // there throws and the criterion is skipped.
                    threshold.setValue(Double.parseDouble(((SimpleCriterion) criterion).getFieldParam1()) / 100);
                } else {
                    threshold.setValue(new Double(Long.parseLong(((SimpleCriterion) criterion).getFieldParam1())));
                }

                // A threshold is added only when its parameter parses; a NumberFormatException
                // drops just this leaf and the rest of the tree is still collected.
                result.add(threshold);
            } catch (NumberFormatException e) {
                // ignore
            }
        } else {
            List<Criterion> list = ((CompositeCriterion) criterion).getCriterions();
            for (Criterion crit : list) {
                result.addAll(getThresholds(crit));
            }
        }
        return result;
    }

    /**
     * Maps the four threshold keys shown to their media flow types, packets dropped, packets lost,
     * loss rate and maximum jitter; any other key yields null.
     */
    private Short getTypeFor(MediaThresholdFieldKeys key) {
        if (key.equals(MediaThresholdFieldKeys.PKTS_DROPPED)) {
            return MediaFlowType.CNTR_PKTS_DROPPED.type();
        }
        if (key.equals(MediaThresholdFieldKeys.PKTS_LOST)) {
            return MediaFlowType.TRANS_PKTS_LOST.type();
        }
        if (key.equals(MediaThresholdFieldKeys.PKTS_LOST_RATE)) {
            return MediaFlowType.TRANS_PKTS_LOST_RATE.type();
        }
        if (key.equals(MediaThresholdFieldKeys.JITTER)) {
            return MediaFlowType.RTP_JITTER_MAX.type();
        }
        return null;
    }
}

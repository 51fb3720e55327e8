/*
 * Builds the detail view of one media conversation for a chart request. A new OpenJPA entity
 * manager, shared by the protocol and service managers and by every query, loads the conversation
 * by id. The handler then adds port and protocol names, checks whether a conversation in the
 * opposite direction exists, groups the conversation's samples by exporter address and its events
 * by activator description, and turns each matching MediaAlarm criterion into a readable condition
 * and numeric thresholds. The entity manager is closed in the finally block on every path, and
 * success is set true only when the whole build finishes.
 */
package rs.zendenix.icmynet.media.server.chart;

import java.util.ArrayList;
import java.util.Date;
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
import rs.zendenix.icmynet.media.client.chart.commands.GetConversationDataCommand;
import rs.zendenix.icmynet.media.client.chart.commands.GetConversationDataResponse;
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

public class ConversationDataHandler implements CommandHandler<GetConversationDataCommand, GetConversationDataResponse> {

    private Logger logger = Logger.getLogger(ConversationDataHandler.class);

    public Class<GetConversationDataCommand> getCommandClass() {
        return GetConversationDataCommand.class;
    }

    @Override
    public GetConversationDataResponse handle(GetConversationDataCommand cmd) {
        
        // make sure the OpenJPA entity manager class is loaded
        try {
            Class.forName("org.apache.openjpa.persistence.EntityManagerImpl");
        } catch (ClassNotFoundException ex) {
            // do nothing.
        }
        
        GetConversationDataResponse response = new GetConversationDataResponse();
        // Success stays false on every early exit: a missing conversation returns at once, and any
        // exception falls through to the log below.
        response.setSuccess(false);

        // One entity manager is used per request. The finally block closes it on every path,
        // including the early return when the conversation is not found.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();

        try {
            @SuppressWarnings("unchecked")
            OpenJPAEntityManager jpaEm = OpenJPAPersistence.cast(em);

            MediaConversation conversation = jpaEm.find(MediaConversation.class, cmd.getConversationId());
            if (conversation == null) {
                //conversation not found!
                return response;
            }

            // Both managers get the same entity manager, so their lookups and the queries below
            // share one persistence context, which is closed once at the end.
            ProtocolManager protocols = new ProtocolManager();
            ServiceManager services = new ServiceManager();
            protocols.setEm(jpaEm);
            services.setEm(jpaEm);

            // Port and protocol names go into the response map only when a mapping exists; an
            // unknown port or protocol number simply adds no entry.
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
            
            response.setActive(JpaUtils.removeProxiesFor(conversation));
            // Start and end times are read as millisecond epoch values, the unit that
            // java.util.Date takes.
            response.setStart(new Date(conversation.getStartTime()));
            response.setEnd(new Date(conversation.getEndTime()));
            
            // Looks for the same flow in the opposite direction by swapping source and destination
            // address and port while keeping the protocol. For example, a conversation from A port
            // 5000 to B port 6000 is matched by one from B port 6000 to A port 5000, and any such
            // row marks the response bidirectional.
            List<MediaConversation> reverse = jpaEm
                    .createQuery("SELECT c FROM MediaConversation c WHERE c.srcAddr = :srcAddr AND c.srcPort = :srcPort AND c.dstAddr = :dstAddr AND c.dstPort = :dstPort AND c.protocol = :protocol", MediaConversation.class)
                    .setParameter("srcAddr", conversation.getDstAddr())
                    .setParameter("srcPort", conversation.getDstPort())
                    .setParameter("dstAddr", conversation.getSrcAddr())
                    .setParameter("dstPort", conversation.getSrcPort())
                    .setParameter("protocol", conversation.getProtocol())
                    .getResultList();

            if (reverse != null && reverse.size() > 0) {
                response.setBidirectional(true);
            } else {
                response.setBidirectional(false);
            }

            // get conversation events
            List<MediaEvent> events = jpaEm.createNamedQuery("MEDIAEVENT.getForConversation")
                    .setParameter("conversation", conversation).getResultList();

            // get conversation samples
            List<MediaSample> samples = jpaEm.createNamedQuery("MEDIASAMPLE.getForConversation")
                    .setParameter("conversation", conversation).getResultList();

            // Samples are grouped into one ExporterFlow per exporter address, so several samples
            // from the same exporter build up a single flow.
            HashMap<IPAddress, ExporterFlow> exporters = new HashMap<>();
            // Largest TTL over all exporters; it stays null when no sample carries a TTL, and
            // exporters without a TTL get no hop.
            Long maxTTL = null;

            FlowSerializer serializer = new FlowSerializer();
            for (MediaSample sample: samples) {
                // Each sample is passed to deserializeToMap before its exporter address is read
                // and before it is added to an ExporterFlow.
                serializer.deserializeToMap(sample.getSample());
                ExporterFlow exporter = exporters.get(sample.getSample().getExpAddr());
                if (exporter == null) {
                    exporter = new ExporterFlow();
                    exporters.put(sample.getSample().getExpAddr(), exporter);
                }
                exporter.addSample(sample.getSample());
                // The largest TTL seen is kept for the hop count below; with exporters reporting
                // TTL 60 and 62, maxTTL ends at 62.
                if (exporter.getTTL() != null && (maxTTL == null || exporter.getTTL() > maxTTL)) {
                    maxTTL = exporter.getTTL();
                }
            }
            
            // Events are grouped by activator description, which is also the alarm name searched
            // for below; all events with an equal description share one list.
            HashMap<String, List<Event>> uniqueEvents = new HashMap<>();

            for (MediaEvent mediaEvent: events) {
                // Only an event whose source IP equals an exporter address raises that exporter's
                // alarm count, by the event level. Every event is grouped regardless.
                ExporterFlow exporter = exporters.get(mediaEvent.getEvent().getSourceIP());
                if (exporter != null) {
                    exporter.increaseAlarmCount(mediaEvent.getEvent().getLevel());
                }
                
                List<Event> list = uniqueEvents.get(mediaEvent.getEvent().getActivatorDescription());
                if (list == null) {
                   list = new ArrayList<>();
                   uniqueEvents.put(mediaEvent.getEvent().getActivatorDescription(), list);
                }
                list.add(mediaEvent.getEvent());
            }
            
            // Alarm details are created on first use, so a conversation without events gets no
            // alarm details in the response.
            ConversationAlarmDetails alarmDetails = null;
            for (String key: uniqueEvents.keySet()) {
                List<Event> list = uniqueEvents.get(key);
                // The alarm is found by a name equal to the activator description, and only the
                // first result supplies the criterion and the level.
                List<MediaAlarm> alarms = em.createQuery("SELECT a FROM MediaAlarm a WHERE a.name = :name").setParameter("name", key).getResultList();
                
                // The condition shows as a dash when no alarm with that name exists, but the event
                // group is still listed with its count.
                String condition = "-";
                if (alarms != null && alarms.size() > 0) {
                    List<ValueThreshold> thresholds = getThresholds(alarms.get(0).getCriterion());
                    for (ValueThreshold threshold: thresholds) {
                        // Every threshold of the alarm takes the colour of the alarm's level.
                        threshold.setColor(EventLevels.getColorFor(alarms.get(0).getLevel()));
                    }
                    condition = getCondition(alarms.get(0).getCriterion());
                    if (alarmDetails == null) {
                        alarmDetails = new ConversationAlarmDetails();
                    }
                    alarmDetails.addThresholds(thresholds);
                }
                
                AlarmDetails details = new AlarmDetails();
                // The count is the number of events in the group, and the name and level come from
                // its first event. A list here always holds at least one event, because each list
                // is created together with its first event.
                details.setCount(list.size());
                details.setName(list.get(0).getActivatorDescription());
                details.setLevel(list.get(0).getLevel());
                details.setCondition(condition);
                if (alarmDetails == null) {
                    alarmDetails = new ConversationAlarmDetails();
                }
                alarmDetails.addAlarm(details);
            }
            
            if (alarmDetails != null) {
                // The alarms are sorted before the details are attached to the response.
                alarmDetails.sortAlarms();
                response.setAlarmDetails(alarmDetails);
            }
            
            for (ExporterFlow exporter: exporters.values()) {
                // Exporter port and protocol numbers get their names the same way as the
                // conversation's own, through the shared managers.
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
                // An application of none and an NBAR of unknown are shown as a dash.
                exporter.setApplication(conversation.getApplication().equals("none") ? "-" : conversation.getApplication());
                exporter.setNBAR(conversation.getNBAR().equals("unknown") ? "-" : conversation.getNBAR());
                // Hop is maxTTL minus the exporter's TTL plus one: with maxTTL 62, an exporter at
                // TTL 62 is hop 1 and one at TTL 60 is hop 3. Exporters without a TTL get no hop.
                if (exporter.getTTL() != null) {
                    exporter.setHop(maxTTL.intValue() - exporter.getTTL().intValue() + 1);
                }
                // The colour is chosen per exporter address from the shared Colors instance.
                exporter.setColor(Colors.getInstance().getColorForExporter(exporter.getExporterAddress()));
                response.addExporter(exporter);
            }
            
            // Exporters are sorted once all of them are added, and only then is the response
            // marked successful.
            response.sortExporters();
            response.setSuccess(true);
            

        } catch (Exception ex) {
            // A failure anywhere is logged, and the response returns with success false and
            // whatever parts were already filled in.
            logger.error(ex.getMessage(), ex);
        } finally {

            em.close();
        }

        return response;
    }

    /**
     * Renders a criterion as text, recursing into composites. A simple criterion becomes field,
     * sign, then its one or two parameters joined by a comma, for example JITTER > 30; with no
     * parameters it ends after the sign and a space. In a composite, each child is wrapped in
     * spaces and every child after the first is preceded by the op text, so if the op prints as
     * AND, two children give JITTER > 30 AND PKTS_LOST >= 5 with a space at each end. Any
     * criterion that is not a SimpleCriterion is cast to CompositeCriterion.
     */
    private String getCondition(Criterion criterion) {
        StringBuffer condition = new StringBuffer();

        if (criterion instanceof SimpleCriterion) {
            SimpleCriterion simple = (SimpleCriterion) criterion;
            condition.append(simple.getFieldName());
            condition.append(" ");
            condition.append(getSign(simple.getOp()));
            condition.append(" ");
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
     * Maps operator names to symbols: the equal kinds to =, the not-equal kinds to !=, between,
     * address range and subnet to <>, and the less and greater kinds to <, <=, > and >=. Any other
     * name comes back unchanged as text.
     */
    private String getSign(String op) {
        if (op.equals("NUMBER_EQUALS")
                || op.equals("ADDRESS_EQUALS")
                || op.equals("STRING_EQUALS")
                || op.equals("FIELD_EQUALS")) {
            return "=";
        } else {
            if (op.equals("NUMBER_NOT_EQUAL")
                    || op.equals("ADDRESS_NOT_EQUAL")
                    || op.equals("STRING_NOT_EQUAL")
                    || op.equals("FIELD_NOT_EQUAL")) {
                return "!=";
            } else {
                if (op.equals("NUMBER_BETWEEN")
                        || op.equals("ADDRESS_IN_RANGE")
                        || op.equals("ADDRESS_IN_SUBNET")) {
                    return "<>";
                } else {
                    if (op.equals("NUMBER_LESS_THAN")
                            || op.equals("FIELD_LESS")) {
                        return "<";
                    } else {
                        if (op.equals("NUMBER_LESS_THAN_OR_EQUAL")
                                || op.equals("FIELD_LESS_OR_EQUAL")) {
                            return "<=";
                        } else {
                            if (op.equals("NUMBER_GREATER_THAN")
                                    || op.equals("FIELD_GREATER")) {
                                return ">";
                            } else {
                                if (op.equals("NUMBER_GREATER_THAN_OR_EQUAL")
                                        || op.equals("FIELD_GREATER_OR_EQUAL")) {
                                    return ">=";
                                }
                            }
                        }
                    }
                }
            }
        }
        return op;
    }

    /**
     * Collects numeric thresholds from a criterion tree. A simple criterion yields at most one,
     * and a composite yields all of its children's thresholds in order.
     */
    private List<ValueThreshold> getThresholds(Criterion criterion) {
        List<ValueThreshold> result = new ArrayList<>();

        if (criterion instanceof SimpleCriterion) {
            try {
                ValueThreshold threshold = new ValueThreshold();
                // valueOf throws IllegalArgumentException for a field with no key; it is caught
                // below and yields no threshold.
                threshold.setType(getTypeFor(MediaThresholdFieldKeys.valueOf(((SimpleCriterion)criterion).getFieldName())));
                // Keys with no mapped type leave the type null and yield no threshold.
                if (threshold.getType() == null) {
                    return result;
                }
                if (threshold.getType().equals(MediaFlowType.TRANS_PKTS_LOST_RATE.type())) {
                    // The packet loss rate parameter is divided by 100, so a parameter of 5 gives
                    // 0.05.
                    threshold.setValue((Double.parseDouble(((SimpleCriterion) criterion).getFieldParam1())/100) );
                } else {
                    // Other parameters must be whole numbers: 30 gives 30.0, while 30.5 throws
                    // NumberFormatException, a subclass of IllegalArgumentException, and so yields
                    // no threshold.
                    threshold.setValue(new Double(Long.parseLong(((SimpleCriterion) criterion).getFieldParam1() )) );
                }
                result.add(threshold);
            } catch (IllegalArgumentException e) {
                // non-numeric parameter or unknown field, no threshold for this criterion
            }
        } else {
            List<Criterion> list = ((CompositeCriterion) criterion).getCriterions();
            for (Criterion crit: list) {
                result.addAll(getThresholds(crit));
            }
        }

        return result;
    }

    /**
     * Maps a field key to a flow type. Dropped packets, lost packets, lost packet rate and jitter
     * map to their flow types, with jitter using the maximum jitter type.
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

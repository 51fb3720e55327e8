/*
 * Runs a standalone SNMP agent for tests on top of SNMP4J's BaseAgent. main builds it with
 * temporary boot-counter and config files, then calls init, loadConfig and finishInit in that
 * order, and only then run. The base class calls the overridden hooks below while it sets itself
 * up: they bind the three loopback addresses, create the community and the v3 user, and map both
 * to one read-only view. The notification and managed-object hooks are empty, so only the MIBs
 * BaseAgent registers itself are served.
 */
package rs.zendenix.icmynet.media;

import java.io.File;
import java.io.IOException;

import org.snmp4j.TransportMapping;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.io.ImportModes;
import org.snmp4j.agent.mo.snmp.RowStatus;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.agent.security.MutableVACM;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP agent of a test exporter, run in its own JVM: it answers the system group (sysName
 * "router") on 127.0.0.2, .3 and .4 at the port given as the first argument, to community "public"
 * (v1, v2c) and to v3 user "media" (SHA "authpass1", AES128 "privpass1"). It prints "READY" when it
 * listens.
 */
public class SnmpTestAgent extends BaseAgent {

	/**
	 * One UDP port shared by all three loopback bindings.
	 */
	private final int port;

	SnmpTestAgent(int port, File boots, File config) {
		// MPv3 makes a fresh local engine ID, and the CommandProcessor uses it as the context
		// engine ID that addCommunities reads back.
		super(boots, config, new CommandProcessor(new OctetString(MPv3.createLocalEngineID())));
		this.port = port;
	}

	public static void main(String[] args) throws Exception {
		File boots = File.createTempFile("snmp-agent", ".boots");
		File config = File.createTempFile("snmp-agent", ".config");
		// Deletes the empty file createTempFile made, so the agent gets only a path for its
		// configuration.
		config.delete();
		boots.deleteOnExit();
		config.deleteOnExit();
		// args[0] must be present and numeric, or startup fails here.
		SnmpTestAgent agent = new SnmpTestAgent(Integer.parseInt(args[0]), boots, config);
		agent.init();
		agent.loadConfig(ImportModes.REPLACE_CREATE);
		// sysName is set after init, which builds the agent's MIBs, and before finishInit.
		agent.snmpv2MIB.setName(new OctetString("router"));
		agent.finishInit();
		agent.run();
		// Printed only after run(), so a test that waits for this line knows the agent is
		// listening; the flush pushes it through a piped stdout at once.
		System.out.println("READY");
		System.out.flush();
		// ends when the test ends this process
		Thread.sleep(Long.MAX_VALUE);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initTransportMappings() throws IOException {
		transportMappings = new TransportMapping[3];
		for (int i = 0; i < 3; i++) {
			transportMappings[i] = new DefaultUdpTransportMapping(new UdpAddress("127.0.0." + (i + 2) + "/" + port));
		}
	}

	@Override
	protected void addCommunities(SnmpCommunityMIB communityMIB) {
		// Columns of SNMP-COMMUNITY-MIB: community name, security name "cpublic" (used by
		// addViews), context engine ID, empty context name, empty transport tag, storage type and
		// row status.
		Variable[] row = { new OctetString("public"), new OctetString("cpublic"), getAgent().getContextEngineID(), new OctetString(), new OctetString(),
				new Integer32(StorageType.nonVolatile), new Integer32(RowStatus.active) };
		// The row is indexed by the community name as an implied-length sub-index.
		SnmpCommunityMIB.SnmpCommunityEntryRow entry = communityMIB.getSnmpCommunityEntry().createRow(new OctetString("public").toSubIndex(true), row);
		communityMIB.getSnmpCommunityEntry().addRow(entry);
	}

	@Override
	protected void addUsmUser(USM usm) {
		UsmUser user = new UsmUser(new OctetString("media"), AuthSHA.ID, new OctetString("authpass1"), PrivAES128.ID, new OctetString("privpass1"));
		// Registered under the local engine ID, so its keys are localized to this agent.
		usm.addUser(user.getSecurityName(), usm.getLocalEngineID(), user);
	}

	@Override
	protected void addViews(VacmMIB vacm) {
		vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString("cpublic"), new OctetString("readers"), StorageType.nonVolatile);
		vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString("cpublic"), new OctetString("readers"), StorageType.nonVolatile);
		vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString("media"), new OctetString("readers"), StorageType.nonVolatile);
		// noAuthNoPriv is the lowest level accepted, so authPriv v3 requests pass too. The read
		// view is "all", and the write and notify views are empty, which makes the access
		// read-only.
		vacm.addAccess(new OctetString("readers"), new OctetString(), SecurityModel.SECURITY_MODEL_ANY, SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT,
				new OctetString("all"), new OctetString(), new OctetString(), StorageType.nonVolatile);
		// Includes the whole 1.3 subtree, which covers the system group.
		vacm.addViewTreeFamily(new OctetString("all"), new OID("1.3"), new OctetString(), VacmMIB.vacmViewIncluded, StorageType.nonVolatile);
	}

	@Override
	protected void addNotificationTargets(SnmpTargetMIB targetMIB, SnmpNotificationMIB notificationMIB) {
	}

	@Override
	protected void registerManagedObjects() {
	}

	@Override
	protected void unregisterManagedObjects() {
	}
}

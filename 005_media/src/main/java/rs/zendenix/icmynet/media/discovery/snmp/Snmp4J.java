/*
 * Wraps one SNMP4J session aimed at a single agent. init(ip, policy) copies port, community,
 * retries, timeout and SNMPv3 credentials from the policy and maps the policy's enums onto the int
 * codes below. It then opens a UDP transport and builds either a community target or a user
 * target. Each request method builds a fresh PDU, sends it synchronously to that target, and
 * stores the request, response event and reply in fields, so one instance serves one caller at a
 * time. Requests need the target set by a successful init, and close releases the session.
 */
package rs.zendenix.icmynet.media.discovery.snmp;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import rs.zendenix.icmynet.model.core.policy.SnmpPolicy;
import rs.zendenix.icmynet.model.core.policy.SnmpVersion;
import rs.zendenix.icmynet.model.core.policy.Snmpv3AuthenticationProtocol;
import rs.zendenix.icmynet.model.core.policy.Snmpv3PrivacyProtocol;

/**
 * Helper class which hides SNMP4J API.
 * 
 */
public class Snmp4J {
	/**
	 * These values are passed unchanged to CommunityTarget.setVersion, so they must match SNMP4J's
	 * own version constants.
	 */
	public static final int SNMP_VERSION1 = 0;
	public static final int SNMP_VERSION2C = 1;
	public static final int SNMP_VERSION3 = 3;

	/**
	 * These codes select AuthSHA or AuthMD5 when init builds an SNMPv3 user; any value other than
	 * HASH_SHA means MD5.
	 */
	public static final int HASH_MD5 = 0;
	public static final int HASH_SHA = 1;

	/**
	 * These codes select the privacy protocol for an SNMPv3 user with authentication and privacy;
	 * any unlisted value falls back to DES.
	 */
	public static final int ENC_DES = 0;
	public static final int ENC_3DES = 1;
	public static final int ENC_AES128 = 2;
	public static final int ENC_AES192 = 3;
	public static final int ENC_AES256 = 4;

	private String deviceIP;

	private String deviceCommunity;
	private String deviceUserName;
	private String deviceUserPass;
	private String devicePassPhrase;
	/**
	 * These defaults hold only until init(ip, policy) overwrites them; snmpNonRepeaters is not
	 * taken from the policy.
	 */
	private int snmpVersion = SNMP_VERSION2C;
	private int hashMode = HASH_MD5;
	private int encMode = ENC_DES;
	private int snmpPort = 161;
	private int snmpBulkRepeaters = 20;
	private int snmpNonRepeaters = 1;
	private int snmpRetries = 1;
	/**
	 * The timeout is in milliseconds, as the SNMP4J targets take it, and applies per try; retries
	 * add further tries.
	 */
	private long snmpTimeout = 2000;

	private Snmp snmp;
	private UdpAddress snmpAddress;
	/**
	 * Every request overwrites these fields, so after a call they hold that call's exchange.
	 */
	private PDU requestPDU;
	private PDU responsePDU;
	private TransportMapping<UdpAddress> transport;
	private AbstractTarget target;
	private ResponseEvent response;


	public List<SnmpVariable> getMultipleVariables(String oid) {
		return null;
	}

	public SnmpVariable getSingleVariable(String oid) {
		return null;
	}

	/**
	 * Returns whatever init() returns. A null version or SNMPv2c both give SNMPv2c, a null or
	 * non-SHA auth protocol gives MD5, and a null or unlisted privacy protocol gives DES.
	 */
	public boolean init(String ip, SnmpPolicy policy) {
		this.deviceIP = ip;
		this.snmpPort = policy.getPort();
		this.snmpBulkRepeaters = policy.getMaxBulkRepetitions();
		this.deviceCommunity = policy.getCommunity();
		this.snmpRetries = policy.getRetries();
		this.snmpTimeout = policy.getTimeout();
		this.deviceUserName = policy.getSnmpv3Username();
		this.deviceUserPass = policy.getSnmpv3AuthPassword();
		this.devicePassPhrase = policy.getSnmpv3PrivPassword();

		SnmpVersion version = policy.getSnmpVersion();
		if (version == SnmpVersion.SNMPv1) {
			this.setVersion(Snmp4J.SNMP_VERSION1);
		} else if (version == SnmpVersion.SNMPv3) {
			this.setVersion(Snmp4J.SNMP_VERSION3);
		} else {
			this.setVersion(Snmp4J.SNMP_VERSION2C);
		}

		Snmpv3AuthenticationProtocol authProtocol = policy.getSnmpv3AuthenticationProtocol();
		if (authProtocol == Snmpv3AuthenticationProtocol.SHA) {
			this.setHash(Snmp4J.HASH_SHA);
		} else {
			this.setHash(Snmp4J.HASH_MD5);
		}

		Snmpv3PrivacyProtocol privProtocol = policy.getSnmpv3PrivacyProtocol();
		if (privProtocol == Snmpv3PrivacyProtocol.TRIPLE_DES) {
			this.setEncryption(Snmp4J.ENC_3DES);
		} else if (privProtocol == Snmpv3PrivacyProtocol.AES128) {
			this.setEncryption(Snmp4J.ENC_AES128);
		} else if (privProtocol == Snmpv3PrivacyProtocol.AES192) {
			this.setEncryption(Snmp4J.ENC_AES192);
		} else if (privProtocol == Snmpv3PrivacyProtocol.AES256) {
			this.setEncryption(Snmp4J.ENC_AES256);
		} else {
			this.setEncryption(Snmp4J.ENC_DES);
		}

		return this.init();
	}

	public boolean init() {
		try {

			// SNMP4J parses the address in "host/port" form.
			this.snmpAddress = new UdpAddress(this.deviceIP + "/" + this.snmpPort);
			this.transport = new DefaultUdpTransportMapping();
			// The transport must be listening before the synchronous sends, or replies could not
			// be received.
			this.transport.listen();
			this.snmp = new Snmp(transport);

			// SNMPv1 and SNMPv2c both use a community target; only SNMPv3 uses a user target.
			if (this.snmpVersion != Snmp4J.SNMP_VERSION3) {
				CommunityTarget communityTarget = new CommunityTarget();
				communityTarget.setVersion(this.snmpVersion);
				// Without a community init returns false with the transport already listening;
				// close still releases it, since snmp is already set.
				if (this.deviceCommunity != null) {
					communityTarget.setCommunity(new OctetString(this.deviceCommunity));
				} else {
					return false;
				}

				communityTarget.setAddress(this.snmpAddress);
				communityTarget.setTimeout(this.snmpTimeout);
				communityTarget.setRetries(this.snmpRetries);
				this.target = communityTarget;
				return true;
			} else {
				UserTarget userTarget = new UserTarget();
				userTarget.setAddress(this.snmpAddress);
				// SNMPv3 always sets the library's version3 constant here, not snmpVersion.
				userTarget.setVersion(SnmpConstants.version3);
				userTarget.setTimeout(this.snmpTimeout);
				userTarget.setRetries(this.snmpRetries);
				OID authOID;

				// The security level follows which of username, auth password and privacy
				// passphrase are set. None gives noAuthNoPriv with no security name and no user
				// added. User and password give authNoPriv, and all three give authPriv. Any other
				// mix makes init return false.
				if ((this.deviceUserName == null) && (this.deviceUserPass == null)
						&& (this.devicePassPhrase == null)) {
					userTarget.setSecurityLevel(SecurityLevel.NOAUTH_NOPRIV);
				} else if ((this.deviceUserName != null) && (this.deviceUserPass != null)
						&& (this.devicePassPhrase == null)) {
					userTarget.setSecurityLevel(SecurityLevel.AUTH_NOPRIV);
					userTarget.setSecurityName(new OctetString(this.deviceUserName));
					// The USM is registered with this session's own MPv3 model, so sessions set
					// up in this process do not share it.
					USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
					this.snmp.getMessageDispatcher().removeMessageProcessingModel(this.snmp.getMessageProcessingModel(MPv3.ID));
					this.snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));

					if (this.hashMode == Snmp4J.HASH_SHA) {
						authOID = AuthSHA.ID;
					} else {
						authOID = AuthMD5.ID;
					}

					// There is no privacy protocol or passphrase, which matches authNoPriv; the
					// user is registered under its own name.
					UsmUser usmUser = new UsmUser(new OctetString(this.deviceUserName), authOID, new OctetString(
							this.deviceUserPass), null, null);
					// getUSM reads the USM from the MPv3 model registered just above, so the user
					// lands in this session's new USM.
					this.snmp.getUSM().addUser(new OctetString(this.deviceUserName), usmUser);
				} else if ((this.deviceUserName != null) && (this.deviceUserPass != null)
						&& (this.devicePassPhrase != null)) {
					userTarget.setSecurityLevel(SecurityLevel.AUTH_PRIV);
					userTarget.setSecurityName(new OctetString(this.deviceUserName));
					// This is the same fresh USM and MPv3 setup as in the authNoPriv branch.
					USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
					this.snmp.getMessageDispatcher().removeMessageProcessingModel(this.snmp.getMessageProcessingModel(MPv3.ID));
					this.snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));

					if (this.hashMode == Snmp4J.HASH_SHA) {
						authOID = AuthSHA.ID;
					} else {
						authOID = AuthMD5.ID;
					}

					OID privOID;
					// Maps encMode to a privacy OID; for example ENC_AES192 (3) gives PrivAES192,
					// while an unlisted code such as 7 gives PrivDES.
					if (this.encMode == Snmp4J.ENC_3DES) {
						privOID = Priv3DES.ID;
					} else if (this.encMode == Snmp4J.ENC_AES128) {
						privOID = PrivAES128.ID;
					} else if (this.encMode == Snmp4J.ENC_AES192) {
						privOID = PrivAES192.ID;
					} else if (this.encMode == Snmp4J.ENC_AES256) {
						privOID = PrivAES256.ID;
					} else {
						privOID = PrivDES.ID;
					}

					UsmUser usmUser = new UsmUser(new OctetString(this.deviceUserName), authOID, new OctetString(
							this.deviceUserPass), privOID, new OctetString(this.devicePassPhrase));
					this.snmp.getUSM().addUser(new OctetString(this.deviceUserName), usmUser);
				} else {
					return false;
				}
				
				this.target = userTarget;
				return true;
			}
		} catch (Exception e) {
			// Any exception during setup is printed and reported as false rather than thrown.
			System.err.println("Error initializing SNMP sesssion");
			e.printStackTrace();
			return false;
		}
	}

	public String getIPAddress() {
		return this.deviceIP;
	}

	public void setIPAddress(String ip) {
		this.deviceIP = ip;
	}

	public int getSnmpPort() {
		return this.snmpPort;
	}

	public void setSnmpPort(int snmpPort) {
		this.snmpPort = snmpPort;
	}

	public String getCommunity() {
		return this.deviceCommunity;
	}

	public void setCommunity(String community) {
		this.deviceCommunity = community;
	}

	public String getUsername() {
		return this.deviceUserName;
	}

	public void setUsername(String username) {
		this.deviceUserName = username;
	}

	public String getPassword() {
		return this.deviceUserPass;
	}

	public void setPassword(String pass) {
		this.deviceUserPass = pass;
	}

	public String getPassphrase() {
		return this.devicePassPhrase;
	}

	public void setPassphrase(String passphrase) {
		this.devicePassPhrase = passphrase;
	}

	public long getTimeout() {
		return this.snmpTimeout;
	}

	public void setTimeout(long timeout) {
		this.snmpTimeout = timeout;
	}

	public int getBulkRepeaters() {
		return this.snmpBulkRepeaters;
	}

	public void setBulkRepeaters(int repeaters) {
		this.snmpBulkRepeaters = repeaters;
	}

	public int getNonRepeaters() {
		return this.snmpNonRepeaters;
	}

	public void setNonRepeaters(int repeaters) {
		this.snmpNonRepeaters = repeaters;
	}

	public int getRetries() {
		return this.snmpRetries;
	}

	public void setRetries(int retries) {
		this.snmpRetries = retries;
	}

	/**
	 * The version is read by init() to pick the target type, and by each request to use a
	 * ScopedPDU for SNMPv3.
	 */
	public void setVersion(int version) {
		this.snmpVersion = version;
	}

	public int getVersion() {
		return this.snmpVersion;
	}

	public void setHash(int hash) {
		this.hashMode = hash;
	}

	public int getHash() {
		return this.hashMode;
	}

	public void setEncryption(int encryption) {
		this.encMode = encryption;
	}

	public int getEncryption() {
		return this.encMode;
	}

	/**
	 * Sends a single GETBULK and returns the bindings in reply order, each OID with a leading dot.
	 * It does not walk further, so callers repeat from the last OID returned. Bindings beyond the
	 * requested subtree are returned too. An empty list means no response or an IO error.
	 */
	public LinkedList<SnmpVariable> getBulkRequest(String startOid) {
		// The leading dot is stripped before parsing; for example ".1.2.3" becomes "1.2.3".
		if (startOid.startsWith(".")) {
			startOid = startOid.substring(1);
		}

		LinkedList<SnmpVariable> responseList = new LinkedList<SnmpVariable>();

		try {
			if (this.snmpVersion == Snmp4J.SNMP_VERSION3) {
				this.requestPDU = new ScopedPDU();
			} else {
				this.requestPDU = new PDU();
			}

			// PDU type GETBULK
			this.requestPDU.setType(PDU.GETBULK);

			this.requestPDU.add(new VariableBinding(new OID(startOid)));

			// With no non-repeaters, the one start binding is repeated up to snmpBulkRepeaters
			// times; for example 20 gives at most 20 bindings back.
			this.requestPDU.setNonRepeaters(0);
			this.requestPDU.setMaxRepetitions(this.snmpBulkRepeaters);

			// The send blocks until a reply arrives or the timeout and retries run out, in which
			// case getResponse yields null.
			this.response = this.snmp.send(this.requestPDU, this.target);
			this.responsePDU = this.response.getResponse();

			if (this.responsePDU == null) {
				return responseList;
			}

			Iterator<? extends VariableBinding> responseIterator = this.responsePDU.getVariableBindings().iterator();

			while (responseIterator.hasNext()) {
				VariableBinding item = responseIterator.next();

				String oid = item.getOid().toString();
				// A missing leading dot is added, so returned OIDs share the dotted form that
				// callers pass in and compare by prefix.
				if (!oid.startsWith(".")) {
					oid = "." + oid;
				}

				SnmpVariable variable = new SnmpVariable(oid, item.getVariable().toString());
				responseList.addLast(variable);
			}
		} catch (IOException e) {
			System.err.println("Error while performing GET_BULK execute " + e.getMessage());
			responseList.clear();
		}

		return responseList;
	}

	/**
	 * Sends a GETNEXT, so the result is the first object after oid rather than oid itself. For
	 * example, asking for a column OID returns that column's first instance. Returns null on no
	 * response or an IO error.
	 */
	public SnmpVariable getRequest(String oid) {
		if (oid.startsWith(".")) {
			oid = oid.substring(1);
		}

		SnmpVariable result = null;

		try {
			if (this.snmpVersion == Snmp4J.SNMP_VERSION3) {
				this.requestPDU = new ScopedPDU();
			} else {
				this.requestPDU = new PDU();
			}

			// PDU type GETNEXT
			this.requestPDU.setType(PDU.GETNEXT);

			this.requestPDU.add(new VariableBinding(new OID(oid)));

			this.response = this.snmp.send(this.requestPDU, this.target);
			this.responsePDU = this.response.getResponse();

			if (this.responsePDU != null) {
				// Only the first binding is read, since the request carries exactly one.
				VariableBinding item = this.responsePDU.get(0);

				String varOid = item.getOid().toString();
				if (!varOid.startsWith(".")) {
					varOid = "." + varOid;
				}

				result = new SnmpVariable(varOid, item.getVariable().toString());
			}
		} catch (IOException e) {
			System.err.println("Error while performing GETNEXT execute " + e.getMessage());
			result = null;
		}

		return result;
	}

	/**
	 * Sends a SET with an OctetString value. Returns null on success, "No response" on timeout,
	 * the agent's error status text when the agent reports an error, or a message on IO failure.
	 */
	public String setString(String oid, String value) {
		if (oid.startsWith(".")) {
			oid = oid.substring(1);
		}

		try {
			if (this.snmpVersion == Snmp4J.SNMP_VERSION3) {
				this.requestPDU = new ScopedPDU();
			} else {
				this.requestPDU = new PDU();
			}

			// PDU type SET
			this.requestPDU.setType(PDU.SET);

			VariableBinding vb = new VariableBinding(new OID(oid));
			Variable var = new OctetString(value);
			vb.setVariable(var);

			this.requestPDU.add(vb);

			this.response = this.snmp.send(this.requestPDU, this.target);

			this.responsePDU = this.response.getResponse();

			if (this.responsePDU == null) {
				return "No response";
			} else {
				// Any error status other than noError marks a failed SET, whatever the error
				// index says.
				if (this.responsePDU.getErrorStatus() != PDU.noError) {
					return this.responsePDU.getErrorStatusText();
				} else {
					return null;
				}
			}
		} catch (IOException e) {
			return "Error while performing SET execute " + e.getMessage();
		}
	}

	/**
	 * Works like setString but sends the value as an Integer32.
	 */
	public String setInteger(String oid, int value) {
		if (oid.startsWith(".")) {
			oid = oid.substring(1);
		}

		try {
			if (this.snmpVersion == Snmp4J.SNMP_VERSION3) {
				this.requestPDU = new ScopedPDU();
			} else {
				this.requestPDU = new PDU();
			}

			// PDU type SET
			this.requestPDU.setType(PDU.SET);

			VariableBinding vb = new VariableBinding(new OID(oid));
			Variable var = new Integer32(value);
			vb.setVariable(var);

			this.requestPDU.add(vb);

			this.response = this.snmp.send(this.requestPDU, this.target);

			this.responsePDU = this.response.getResponse();

			if (this.responsePDU == null) {
				return "No response";
			} else {
				if (this.responsePDU.getErrorStatus() != PDU.noError) {
					return this.responsePDU.getErrorStatusText();
				} else {
					return null;
				}
			}
		} catch (IOException e) {
			return "Error while performing SET execute " + e.getMessage();
		}
	}

	/**
	 * Tolerates a session that was never opened; errors while closing are printed, not thrown.
	 */
	public void close() {
		try {
			if (this.snmp != null) {
				this.snmp.close();
			}
		} catch (IOException e) {
			System.err.println("Error while closing SNMP Session - " + e);
			e.printStackTrace();
		}
	}

}

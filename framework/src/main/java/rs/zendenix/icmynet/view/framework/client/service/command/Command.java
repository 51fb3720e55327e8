package rs.zendenix.icmynet.view.framework.client.service.command;

import java.io.Serializable;

import com.google.gwt.user.client.rpc.IsSerializable;

import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;

/**
 * A request sent to the secure service; the server dispatches it to the handler registered for
 * its class. Write commands set {@link ActionType#WRITE} and the level the server logs them at.
 */
public abstract class Command<R extends Response> implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	public enum ActionType implements IsSerializable {
		READ, WRITE
	}

	public enum LogLevel implements IsSerializable {
		DEBUG, INFO, WARN, ERROR
	}

	/**
	 * Null for commands that need no permission, such as sign-in.
	 */
	private SecureSession session;

	/**
	 * Defaults to READ. The service logs only commands set to WRITE.
	 */
	private ActionType actionType = ActionType.READ;

	/**
	 * The service turns the name into a log4j level with Level.toLevel, so names must match
	 * log4j's.
	 */
	private LogLevel logLevel = LogLevel.DEBUG;

	/**
	 * GWT-RPC needs the no-argument constructor to deserialize subclasses.
	 */
	public Command() {
	}

	public Command(SecureSession session) {
		this.session = session;
	}

	public SecureSession getSession() {
		return session;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}
}

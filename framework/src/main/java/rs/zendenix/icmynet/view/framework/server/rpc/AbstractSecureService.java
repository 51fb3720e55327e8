/*
 * Servlet side of the command service. Subclasses register one handler per command class in
 * initialize, which init calls once the servlet's own setup is done. execute looks the handler up
 * by the command's exact runtime class, finds the level that handler asks for and checks it
 * against the session held on the server. Only then does it hand the command over, and write
 * commands are logged with the user's name first.
 */
package rs.zendenix.icmynet.view.framework.server.rpc;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.service.SecureService;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureMethod;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.client.service.command.Response;
import rs.zendenix.icmynet.view.framework.client.service.exceptions.InsufficientPriviledgesException;

/**
 * The GWT-RPC command service: each command goes to the handler registered for its class, after
 * its session is checked against the level the handler's {@link SecureMethod} asks for.
 */
public abstract class AbstractSecureService extends RemoteServiceServlet implements SecureService {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(AbstractSecureService.class);

	/**
	 * Keyed by exact class, so a subclass of a registered command finds no handler unless it is
	 * registered itself.
	 */
	private final Map<Class<?>, CommandHandler<?, ?>> handlers = new ConcurrentHashMap<Class<?>, CommandHandler<?, ?>>();

	/** Registers the handlers; called once, when the servlet starts. */
	public abstract void initialize();

	@Override
	public void init() throws ServletException {
		super.init();
		initialize();
	}

	protected void registerHandler(CommandHandler<?, ?> handler) {
		handlers.put(handler.getCommandClass(), handler);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Response execute(Command<?> command) throws InsufficientPriviledgesException {
		CommandHandler handler = handlers.get(command.getClass());
		if (handler == null) {
			throw new IllegalArgumentException("No handler for " + command.getClass().getName());
		}
		SecurityLevel required = requiredLevel(handler);
		SessionStore.Entry session = SessionStore.get(command.getSession());
		// Only a handler whose handle carries SecurityLevel.NONE runs without a session. At any
		// other level, a session not issued by SessionStore, or one whose stored level is lower
		// than required, is refused.
		if (required != SecurityLevel.NONE) {
			if (session == null) {
				throw new InsufficientPriviledgesException("No valid session");
			}
			// The level compared here is the one the store kept at sign-in, not the one inside the
			// client's SecureSession.
			if (required.getLevel() > session.getLevel().getLevel()) {
				throw new InsufficientPriviledgesException();
			}
		}
		if (command.getActionType() == Command.ActionType.WRITE) {
			// The command's LogLevel name is mapped to the log4j level of the same name; for
			// example, WARN becomes Level.WARN.
			logger.log(Level.toLevel(command.getLogLevel().name()), (session == null ? "?" : session.getUsername()) + " "
					+ command.getClass().getSimpleName() + " on " + command.getSession().getModule());
		}
		return handler.handle(command);
	}

	private static SecurityLevel requiredLevel(CommandHandler<?, ?> handler) {
		try {
			// The lookup uses the concrete command class as the parameter type, so it finds only a
			// handle declared for that exact type.
			Method method = handler.getClass().getMethod("handle", handler.getCommandClass());
			SecureMethod secure = method.getAnnotation(SecureMethod.class);
			if (secure != null) {
				return secure.value();
			}
		} catch (NoSuchMethodException e) {
			// a handler typed only through its generic base keeps the default
		}
		return SecurityLevel.READ;
	}
}

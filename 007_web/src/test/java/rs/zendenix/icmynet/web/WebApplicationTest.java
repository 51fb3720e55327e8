/*
 * Runs the web application from its web.xml in an embedded Jetty on a free port, after committing
 * a user whose password is the hash of "secret" and who has READ on module "misc", and while
 * copying the root logger's messages into a StringWriter. One test reads the scheduler and entity
 * manager factory that start-up created and checks the log. It then stops the server itself,
 * checks that both are shut down, and leaves server null so that undeploy has nothing to stop. The
 * other test sends GWT-RPC bodies, built by encode and writeObject, to SecureService through post,
 * and checks whether each answer starts with //OK or //EX.
 */
package rs.zendenix.icmynet.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;

import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;

import rs.zendenix.icmynet.commons.filteraction.client.commands.GetFilterActionSetCommand;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.login.LoginManagerImpl;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.ModulePermission;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;
import rs.zendenix.icmynet.view.framework.client.command.LoginCommand;
import rs.zendenix.icmynet.view.framework.client.command.SystemPropertiesPerUserCommand;
import rs.zendenix.icmynet.view.framework.client.service.SecureService;
import rs.zendenix.icmynet.view.framework.client.service.aa.SecureSession;
import rs.zendenix.icmynet.view.framework.client.service.command.Command;
import rs.zendenix.icmynet.view.framework.server.scheduling.FrameworkScheduler;

/**
 * The web application deployed in Jetty from its web.xml: start-up, GWT-RPC over HTTP, shutdown.
 */
public class WebApplicationTest {

	/**
	 * A new name each run, so the user persisted in deploy does not clash with an existing row of
	 * the same name.
	 */
	private static final String USER = "web-" + UUID.randomUUID();

	/**
	 * Receives every root-logger message once deploy has attached its appender; the pattern "%m%n"
	 * keeps only the message text, one per line, which the contains checks then match.
	 */
	private static final StringWriter log = new StringWriter();

	private static Server server;

	@BeforeClass
	public static void deploy() throws Exception {
		// The appender must be attached before server.start, or the start-up messages checked in
		// the first test would not be captured; updateLoggers makes the loggers take up the
		// changed configuration.
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		WriterAppender appender = WriterAppender.createAppender(PatternLayout.newBuilder().withPattern("%m%n").build(), null, log, "test", false, true);
		appender.start();
		context.getConfiguration().getRootLogger().addAppender(appender, null, null);
		context.updateLoggers();

		// The user and the permission are committed before the server starts, so the login command
		// can find them; the row holds the hash, while requests send plain "secret".
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		User user = new User();
		user.setUsername(USER);
		user.setPassword(LoginManagerImpl.hash("secret"));
		em.persist(user);
		em.persist(new ModulePermission(USER, "misc", SecurityLevel.READ));
		em.getTransaction().commit();
		em.close();

		// Port 0 lets Jetty pick a free port, which post reads back from the first connector.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/");
		// the compiled browser module beside the pages, for its serialization policy files
		webapp.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "target/elrerio" }));
		// Parent-first loading takes the classes on the test classpath from the test's own loader,
		// so the FrameworkScheduler and EntityManagerProvider statics that the tests read are the
		// ones the application uses.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
	}

	@AfterClass
	public static void undeploy() throws Exception {
		// Null after the shutdown test, which has already stopped the server.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void startStopsTheSchedulerAndClosesTheDatabase() throws Exception {
		Scheduler scheduler = FrameworkScheduler.get().scheduler();
		// The first trigger of job systemCheck in group elrerio; the Quartz expression fires at
		// second 0, minute 0, hour 8 of every day.
		CronTrigger trigger = (CronTrigger) scheduler.getTriggersOfJob(new JobKey("systemCheck", "elrerio")).get(0);
		assertEquals("0 0 8 ? * *", trigger.getCronExpression());
		assertTrue(log.toString().contains("NetFlow module not licensed, service NOT started"));
		assertTrue(log.toString().contains("Eventlog module not licensed, service NOT started"));
		assertTrue(log.toString().contains("MediaNet module not licensed, service NOT started"));

		// Kept before stopping, so the same factory can be checked after the application has shut
		// down.
		EntityManagerFactory emf = EntityManagerProvider.empInstance.getEmf();
		server.stop();
		// From here on, post has no server to reach, and undeploy skips the stop.
		server = null;
		assertTrue(scheduler.isShutdown());
		assertFalse(emf.isOpen());
	}

	@Test
	public void commandsTravelOverGwtRpc() throws Exception {
		// The strong name "none" matches no deployed policy file, so even with correct credentials
		// the answer does not start with //OK.
		String unknown = post(encode("none", new LoginCommand(USER, "secret")));
		assertFalse(unknown, unknown.startsWith("//OK"));

		// With the compiled module's strong name the login succeeds, and the answer names the
		// user's module "misc".
		String signedIn = post(encode(new LoginCommand(USER, "secret")));
		assertTrue(signedIn, signedIn.startsWith("//OK") && signedIn.contains("\"misc\""));
		// This command, for the same user, comes back as a GWT exception answer (//EX) carrying
		// InsufficientPriviledgesException, not as an HTTP failure.
		String refused = post(encode(new SystemPropertiesPerUserCommand("misc", null, false)));
		assertTrue(refused, refused.startsWith("//EX") && refused.contains("InsufficientPriviledgesException"));

		// a response of Serializable (not IsSerializable) model objects
		Matcher id = Pattern.compile("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}").matcher(signedIn);
		// The first UUID-shaped text in the login answer is passed as the first argument of the
		// SecureSession.
		assertTrue(id.find());
		String set = post(encode(new GetFilterActionSetCommand(new SecureSession(id.group(), "misc", null), "MEDIA")));
		assertTrue(set, set.startsWith("//OK") && set.contains("FilterActionSet"));
	}

	/**
	 * Posts the body to the secure service path and returns the response body as UTF-8 text,
	 * whatever the status.
	 */
	private static String post(String body) throws Exception {
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/elrerio/secure").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
		// GWT's RPC servlet expects this header, which compiled clients send; the policy file is
		// picked by the strong name in the payload, not by this value.
		connection.setRequestProperty("X-GWT-Permutation", "test");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws for status 400 and above, so the error stream is read instead and
		// the caller gets the body either way.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString(StandardCharsets.UTF_8);
		}
	}

	/** A GWT-RPC request from the compiled module, with the strong name of its deployed policy file. */
	private static String encode(Command<?> command) throws Exception {
		// A policy file is named as its strong name plus ".gwt.rpc". The first file whose text
		// mentions LoginCommand is used, so a file X.gwt.rpc gives the strong name X.
		File[] policies = new File("target/elrerio/elrerio").listFiles((dir, name) -> name.endsWith(".gwt.rpc"));
		for (File policy : policies) {
			if (Files.readString(policy.toPath()).contains(LoginCommand.class.getName())) {
				return encode(policy.getName().replace(".gwt.rpc", ""), command);
			}
		}
		// Reached when no policy file in target/elrerio/elrerio mentions LoginCommand.
		throw new AssertionError("no serialization policy of the compiled module");
	}

	/** A GWT-RPC request (stream version 7) calling SecureService.execute(command), as the browser sends it. */
	private static String encode(String strongName, Command<?> command) throws Exception {
		// The body is a string table followed by tokens that refer to it by 1-based index. On this
		// call the table grows to module URL, strong name, SecureService, execute and Command, so
		// the tokens start "1|2|3|4|1|5|".
		List<String> strings = new ArrayList<String>();
		StringBuilder tokens = new StringBuilder();
		for (String header : new String[] { "http://localhost/elrerio/", strongName, SecureService.class.getName(), "execute" }) {
			tokens.append(index(strings, header)).append('|');
		}
		// One parameter, declared as Command; writeObject records the command's concrete class as
		// part of the value.
		tokens.append("1|").append(index(strings, Command.class.getName())).append('|');
		writeObject(command, strings, tokens);
		// Version 7, flags 0, then the table size, which tells the reader where the table ends and
		// the tokens begin.
		StringBuilder request = new StringBuilder("7|0|").append(strings.size()).append('|');
		for (String string : strings) {
			request.append(string).append('|');
		}
		return request.append(tokens).toString();
	}

	/**
	 * A null value is the single token 0; any other value starts with the index of its type
	 * signature.
	 */
	private static void writeObject(Object value, List<String> strings, StringBuilder tokens) throws Exception {
		if (value == null) {
			tokens.append("0|");
			return;
		}
		// The signature is the class name with its CRC under the default serialization policy,
		// kept in the table like any other string.
		tokens.append(index(strings, SerializabilityUtil.encodeSerializedInstanceReference(value.getClass(), RPC.getDefaultSerializationPolicy()))).append('|');
		// An enum is written as its ordinal alone, with no fields.
		if (value instanceof Enum) {
			tokens.append(((Enum<?>) value).ordinal()).append('|');
			return;
		}
		// The class's own fields come before those of each superclass, up to Object.
		for (Class<?> type = value.getClass(); type != Object.class; type = type.getSuperclass()) {
			for (Field field : SerializabilityUtil.applyFieldSerializationPolicy(type)) {
				field.setAccessible(true);
				Object fieldValue = field.get(value);
				// Only String, boolean and List fields have forms of their own; every other field
				// goes through writeObject as an object.
				if (field.getType() == String.class) {
					// A string is written as its table index; 0 can stand for null because index
					// never returns less than 1.
					tokens.append(fieldValue == null ? 0 : index(strings, (String) fieldValue)).append('|');
				} else if (field.getType() == boolean.class) {
					tokens.append((Boolean) fieldValue ? 1 : 0).append('|');
				} else if (fieldValue instanceof List) {
					// A list is written as its runtime class signature and its size, then each
					// element as an object.
					tokens.append(index(strings, SerializabilityUtil.encodeSerializedInstanceReference(fieldValue.getClass(), RPC.getDefaultSerializationPolicy())))
							.append('|').append(((List<?>) fieldValue).size()).append('|');
					for (Object element : (List<?>) fieldValue) {
						writeObject(element, strings, tokens);
					}
				} else {
					writeObject(fieldValue, strings, tokens);
				}
			}
		}
	}

	/**
	 * Returns the string's 1-based position and appends it when absent, so repeated strings share
	 * one entry; with the table [a, b], index(b) gives 2, while index(c) appends c and gives 3.
	 */
	private static int index(List<String> strings, String string) {
		int index = strings.indexOf(string);
		if (index < 0) {
			strings.add(string);
			index = strings.size() - 1;
		}
		return index + 1;
	}
}

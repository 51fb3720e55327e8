/*
 * Starts the web application in Jetty on a free port, and a headless Chromium driven through
 * /usr/bin/chromedriver, both lazily in the first @Before and kept in static fields for later
 * tests in the JVM. Subclasses write users and properties straight through the entity manager
 * factory, then drive the page with signIn, find and waitForText, all of which wait through the
 * shared 20-second WebDriverWait.
 */
package rs.zendenix.icmynet.web.browser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.UUID;

import javax.persistence.EntityManager;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;
import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.login.LoginManagerImpl;
import rs.zendenix.icmynet.model.common.SystemProperty;
import rs.zendenix.icmynet.model.login.User;
import rs.zendenix.icmynet.model.login.module.ModulePermission;
import rs.zendenix.icmynet.model.login.module.SecurityLevel;

/**
 * The compiled application (web.xml, host page and the GWT output of this build) in Jetty, and
 * headless Chromium on its page; both are started once for all browser tests.
 */
public abstract class BrowserTestBase {

	/**
	 * Null until the first test starts everything, so it doubles as the started flag; being static
	 * in the base class, it is shared by every subclass.
	 */
	protected static String base;

	protected static WebDriver driver;

	protected static WebDriverWait wait;

	@Before
	public void deployAndOpen() throws Exception {
		// A @Before guarded by base, rather than a @BeforeClass, so one server and one browser
		// serve every test class.
		if (base == null) {
			Server server = new Server(0);
			WebAppContext webapp = new WebAppContext();
			webapp.setContextPath("/");
			webapp.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "target/elrerio" }));
			webapp.setParentLoaderPriority(true);
			server.setHandler(webapp);
			server.start();
			base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
			ChromeOptions options = new ChromeOptions();
			options.setBinary("/usr/bin/chromium");
			options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
					"--disable-component-update", "--disable-sync", "--no-first-run", "--window-size=1280,900");
			driver = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
			wait = new WebDriverWait(driver, Duration.ofSeconds(20));
			// The browser is quit by a shutdown hook when the JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(driver::quit));
		}
	}

	/** A new user with the password "secret" and the given level on each module ("misc", "READ", "medianet", "WRITE", ...). */
	protected static String createUser(String... moduleLevels) {
		// "ui-" followed by the first eight characters of a random UUID.
		String username = "ui-" + UUID.randomUUID().toString().substring(0, 8);
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		User user = new User();
		user.setUsername(username);
		user.setPassword(LoginManagerImpl.hash("secret"));
		em.persist(user);
		// Arguments are read in pairs of module and level name, so createUser("misc", "READ",
		// "dashboard", "WRITE") writes two permissions; SecurityLevel.valueOf throws for a name
		// that is not one of its constants.
		for (int i = 0; i < moduleLevels.length; i += 2) {
			em.persist(new ModulePermission(username, moduleLevels[i], SecurityLevel.valueOf(moduleLevels[i + 1])));
		}
		em.getTransaction().commit();
		em.close();
		return username;
	}

	/** A property of the user in module "misc" (TIMEWINDOW, DATE_FORMAT). */
	protected static void setUserProperty(String username, String key, String value) {
		EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
		em.getTransaction().begin();
		em.persist(new SystemProperty("misc", username, key, value));
		em.getTransaction().commit();
		em.close();
	}

	/** Opens the page afresh (with the token, if any) and signs in. */
	protected static void signIn(String username, String token) {
		// A URL that differs only in its fragment may load within the same document, so the
		// refresh makes the page start afresh with an empty sign-in form.
		driver.get(base + "ElreRio.html" + (token != null ? "#" + token : ""));
		driver.navigate().refresh();
		find(By.id("username")).sendKeys(username);
		find(By.id("password")).sendKeys("secret");
		find(By.id("signin")).click();
		// Waiting for the sign-out control to become visible confirms that the sign-in went
		// through.
		find(By.id("signout"));
	}

	/**
	 * Waits up to the shared timeout for the element to become visible, and throws
	 * TimeoutException if it never does.
	 */
	protected static WebElement find(By by) {
		return wait.until(ExpectedConditions.visibilityOfElementLocated(by));
	}

	protected static void waitForText(By by, String text) {
		wait.until(ExpectedConditions.textToBePresentInElementLocated(by, text));
	}

	/**
	 * Saved as target/screenshots/<name>.png, replacing any earlier file of that name.
	 */
	protected static void screenshot(String name) throws Exception {
		File shot = ((TakesScreenshot) driver).getScreenshotAs(OutputType.FILE);
		new File("target/screenshots").mkdirs();
		Files.copy(shot.toPath(), new File("target/screenshots/" + name + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}

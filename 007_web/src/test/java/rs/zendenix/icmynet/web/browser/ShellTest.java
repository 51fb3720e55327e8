/*
 * Drives the web shell in a browser through the helpers of BrowserTestBase: each test creates a
 * user with module rights, signs in and checks what the page shows. The tests cover refused
 * sign-ins, which tabs appear, start-up state taken from user properties, opening modules by tab
 * or by token, sign-out, and the reload that follows a change of time window.
 */
package rs.zendenix.icmynet.web.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.support.ui.Select;

/**
 * ElreRio on the framework's shell, in the browser: sign-in, start-up state, modules, time.
 */
public class ShellTest extends BrowserTestBase {

	@Test
	public void signInShowsOneTabPerModuleWithRights() throws Exception {
		// The arguments pair a module with its right.
		String user = createUser("misc", "READ", "medianet", "READ", "dashboard", "READ");
		driver.get(base);
		// A real user name and an empty one must both be refused with the same message, and no
		// sign-out control may appear.
		for (String name : new String[] { user, "" }) {
			find(By.id("username")).clear();
			find(By.id("username")).sendKeys(name);
			find(By.id("password")).sendKeys("wrong");
			find(By.id("signin")).click();
			waitForText(By.id("messages"), "Wrong user name or password.");
			assertTrue(driver.findElements(By.id("signout")).isEmpty());
			// Reloads the form before the next try, since only the user name field is cleared
			// above.
			driver.navigate().refresh();
		}
		// The second argument is the module token to open; null opens none.
		signIn(user, null);
		find(By.id("tab-medianet"));
		screenshot("shell-signed-in");
		// No NetFlow right was given, so its tab must be missing.
		assertTrue(driver.findElements(By.id("tab-netflow")).isEmpty());
		// the dashboard has no tab: it is opened by its token
		assertTrue(driver.findElements(By.id("tab-dashboard")).isEmpty());
	}

	@Test
	public void startUpStateComesFromTheUsersProperties() throws Exception {
		String user = createUser("misc", "READ", "medianet", "READ");
		// A TIMEWINDOW of "0" must show as "Last hour" in the time window list.
		setUserProperty(user, "TIMEWINDOW", "0");
		setUserProperty(user, "DATE_FORMAT", "yyyy/MM/dd HH:mm");
		signIn(user, "medianet");
		assertEquals("Last hour", new Select(find(By.className("framework-time-window"))).getFirstSelectedOption().getText());
		// Both ends of the range must follow the DATE_FORMAT pattern set above.
		assertTrue(find(By.className("framework-time-range")).getText().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d - \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));

		// A user with medianet but without misc gets the no-privileges message and no tabs.
		signIn(createUser("medianet", "READ"), null);
		waitForText(By.id("messages"), "You have no privileges set.");
		assertTrue(driver.findElements(By.id("tab-medianet")).isEmpty());
	}

	@Test
	public void modulesOpenByTabAndTokenAndSignOutReturnsToTheForm() throws Exception {
		String user = createUser("misc", "READ", "medianet", "WRITE");
		// A token for a module the program lacks shows a message instead of failing.
		signIn(user, "netflow");
		waitForText(By.tagName("body"), "The NetFlow module is not part of this program.");
		find(By.id("tab-medianet")).click();
		waitForText(By.tagName("body"), "Overview");
		find(By.id("tab-settings")).click();
		waitForText(By.tagName("body"), "Properties");
		screenshot("shell-settings");
		find(By.id("signout")).click();
		find(By.id("username"));
		assertTrue(driver.findElements(By.id("tab-medianet")).isEmpty());
	}

	@Test
	public void anotherTimeWindowReloadsTheOpenModule() throws Exception {
		signIn(createUser("misc", "READ", "medianet", "READ"), "medianet");
		String before = find(By.className("framework-time-range")).getText();
		JavascriptExecutor js = (JavascriptExecutor) driver;
		// Wraps XMLHttpRequest.send so each request body is kept in window.sent for the check
		// below.
		js.executeScript("window.sent = []; var send = XMLHttpRequest.prototype.send;"
				+ "XMLHttpRequest.prototype.send = function(body) { window.sent.push(String(body)); return send.apply(this, arguments); };");
		new Select(find(By.className("framework-time-window"))).selectByVisibleText("Last 7 days");
		// Waits for the new range first, then for a request naming GetAllEventsCommand.
		wait.until(d -> !find(By.className("framework-time-range")).getText().equals(before));
		wait.until(d -> (Boolean) js.executeScript("return window.sent.some(function(b) { return b.indexOf('GetAllEventsCommand') >= 0; });"));
	}
}

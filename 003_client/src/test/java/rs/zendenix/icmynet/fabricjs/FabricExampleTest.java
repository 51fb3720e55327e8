package rs.zendenix.icmynet.fabricjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.WebDriverWait;

/** The example page, compiled by the build, in headless Chromium: what it draws and the events of a click and a drag. */
public class FabricExampleTest {

	/** Whether anything is drawn in a box of a layer's canvas. */
	private static final String PAINTED = "var d = document.getElementById(arguments[0]).getContext('2d')"
			+ ".getImageData(arguments[1], arguments[2], arguments[3], arguments[4]).data;"
			+ "for (var i = 3; i < d.length; i += 4) if (d[i]) return true; return false;";

	@Test
	public void examplePageDrawsAndReportsEvents() throws Exception {
		// Fixed paths: chromedriver and chromium must be installed under /usr/bin.
		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
		ChromeOptions options = new ChromeOptions().setBinary("/usr/bin/chromium").addArguments("--headless", "--no-sandbox",
				"--disable-gpu", "--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--no-first-run", "--window-size=800,700");
		ChromeDriver driver = new ChromeDriver(options);
		try {
			// The page is read from the file the build writes, so the build must run first.
			driver.get(new File("target/fabric-example/example/index.html").toURI().toString());
			// layers fabricLayer-1 (line, path, text) and -3 (rectangles); -2 is removed again
			WebElement front = new WebDriverWait(driver, Duration.ofSeconds(20))
					.until(d -> d.findElement(By.cssSelector("#fabricLayer-3 + .upper-canvas")));
			assertEquals("1", driver.executeScript("return document.getElementById('fabricLayer-3').parentNode.style.zIndex"));
			assertEquals(false, driver.executeScript("return document.getElementById('fabricLayer-2') != null"));
			// The line lies at y 260 with width 2, the path's apex is at (140, 120), and the text
			// moved to (300, 20).
			assertTrue(painted(driver, 1, 300, 255, 10, 10)); // line
			assertTrue(painted(driver, 1, 135, 125, 10, 10)); // path's top
			assertTrue(painted(driver, 1, 300, 20, 100, 20)); // text, moved
			assertFalse(painted(driver, 1, 20, 20, 100, 20)); // not where it was
			// The red rectangle covers 320..440 by 100..180; the removed one covered 480..560 by
			// 100..180.
			assertTrue(painted(driver, 3, 370, 130, 10, 10)); // red rectangle
			assertFalse(painted(driver, 3, 500, 120, 40, 40)); // removed rectangle

			// offsets from the canvas' centre (300, 150): the rectangle's centre is (380, 140)
			new Actions(driver).moveToElement(front, 80, -10).click().perform();
			new Actions(driver).moveToElement(front, 80, -10).clickAndHold().moveByOffset(30, 30).moveByOffset(30, 30)
					.release().perform();
			String events = driver.findElement(By.id("events")).getText();
			// click (2) counts the plain click and the drag; object:modified comes once, for the
			// drag.
			assertTrue(events, events.contains("mouse:down at ") && events.contains("click (2)")
					&& events.contains("object:moving") && events.contains("object:modified (1)"));
			// The rectangle now covers 380..500 by 160..240; (430, 190) lay below it before the
			// drag.
			assertTrue(painted(driver, 3, 430, 190, 10, 10)); // dragged by 60,60
			Files.write(Paths.get("target/fabric-example.png"), driver.getScreenshotAs(OutputType.BYTES));
		} finally {
			// Quit in finally, so a failed assertion doesn't leave the browser running.
			driver.quit();
		}
	}

	private static boolean painted(JavascriptExecutor driver, int layer, int x, int y, int w, int h) {
		return (Boolean) driver.executeScript(PAINTED, "fabricLayer-" + layer, x, y, w, h);
	}
}

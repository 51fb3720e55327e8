/*
 * Calls start on the controller returned by ElreRioController.get() when the servlet container
 * initializes the web application, and calls stop when the container destroys it.
 */
package rs.zendenix.icmynet.web.listener;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import rs.zendenix.icmynet.web.server.ElreRioController;

/**
 * Ties the ElreRioController lifecycle to the web application context.
 */
public class ElreRioFrameworkContextListener implements ServletContextListener {

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		ElreRioController.get().stop();
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		ElreRioController.get().start();
	}

}

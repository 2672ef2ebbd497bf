/*
 * At web application start-up, sets the system path to the webapp root's real path; shutdown does
 * nothing.
 */
package com.eldero.jis.expansion.webservice;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 应用启动时设置系统路径，读取WEB-INF/config/jis.xml
 */
public class JisContextListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		Constants.setSysPath(event.getServletContext().getRealPath("/"));
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}

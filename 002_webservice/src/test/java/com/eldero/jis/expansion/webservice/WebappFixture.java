package com.eldero.jis.expansion.webservice;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A temporary copy of the shipped webapp's jis.xml, made the system path as the listener does.
 */
class WebappFixture {

	static final String APPMARK = "demoapp";
	static final String ENCKEY = "demo-enckey";

	static File start() throws Exception {
		File root = Files.createTempDirectory("webapp").toFile();
		File config = new File(root, "WEB-INF/config/jis.xml");
		config.getParentFile().mkdirs();
		// The path is relative to the working directory, so tests must run from the module folder.
		Files.copy(new File("src/main/webapp/WEB-INF/config/jis.xml").toPath(), config.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Services then read and write the copy, never the shipped file.
		Constants.setSysPath(root.getPath());
		return config;
	}
}

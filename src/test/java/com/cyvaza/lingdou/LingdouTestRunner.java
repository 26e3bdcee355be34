package com.cyvaza.lingdou;

import java.io.File;
import java.nio.file.Files;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.LingdouServer;

/**
 * Runs the app under Robolectric with the replacement server of stubs/ started once for the JVM,
 * outside the sandboxes, and the app pointed at it through the system property lingdou.server.
 */
public class LingdouTestRunner extends RobolectricTestRunner {

	public static LingdouServer server;

	public LingdouTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		synchronized (LingdouTestRunner.class) {
			if (server == null) {
				try {
					File dir = Files.createTempDirectory("lingdou-server").toFile();
					server = new LingdouServer(dir);
					System.setProperty("lingdou.server", server.start(0));
				} catch (Exception e) {
					throw new InitializationError(e);
				}
			}
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").doNotAcquireClass(LingdouTestRunner.class.getName()).build();
	}
}

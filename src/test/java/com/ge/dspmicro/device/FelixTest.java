/*
 * Integration tests that boot Apache Felix from conf/config.properties and check the registered
 * services: configuration edits picked up from a watched folder, console enable and disable with
 * or without restart, auto-disable armed by enrollment, command dispatch by handler type, watchdog
 * detection and XML file listeners. Before each test the configuration/machine folder is copied to
 * a temporary folder; a test may write .cfg files there before or after start(), and the @After
 * hook stops the framework. A restart is seen as the framework stopping with STOPPED_UPDATE and
 * coming back ACTIVE.
 */
package com.ge.dspmicro.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ge.dspmicro.device.api.frameworkcomm.ICommandDispatcher;
import com.ge.dspmicro.device.api.frameworkcomm.ICommandHandler;
import com.ge.dspmicro.device.api.techconsole.ITechconsole;
import com.ge.dspmicro.device.api.xmlmonitor.IXmlListener;
import com.ge.predixmachine.datamodel.commandcomm.EdgeCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.felix.framework.FrameworkFactory;
import org.apache.felix.main.AutoProcessor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Starts the packaged bundle in Felix with conf/config.properties, as the README's start does, on a
 * temporary copy of the watched folder.
 */
public class FelixTest {

	/**
	 * File names in the watched folder; fileinstall takes the part before .cfg as the
	 * configuration's PID.
	 */
	private static final String TECHCONSOLE_CFG = "com.ge.dspmicro.device.techconsole.cfg";
	private static final String CLIENTIDENTITY_CFG = "com.ge.dspmicro.device.clientidentity.cfg";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Null until start(), so stop() can skip tests that fail before the framework exists.
	 */
	Framework framework;
	File watched;

	@Before
	public void copyWatchedFolder() throws Exception {
		// A fresh copy for each test, so files written by tests never touch the project's
		// configuration/machine folder.
		watched = temp.newFolder("machine");
		// Relative paths resolve against the working directory, so the tests must run from the
		// project root, or listFiles gives null.
		for (File cfg : new File("configuration/machine").listFiles()) {
			Files.copy(cfg.toPath(), new File(watched, cfg.getName()).toPath());
		}
	}

	void start() throws Exception {
		Properties conf = new Properties();
		try (FileInputStream in = new FileInputStream("conf/config.properties")) {
			conf.load(in);
		}
		Map<String, String> props = new HashMap<String, String>();
		for (String key : conf.stringPropertyNames()) {
			props.put(key, conf.getProperty(key));
		}
		// A cache folder per test, so no installed bundle or configuration state carries over
		// between tests.
		props.put("org.osgi.framework.storage", temp.newFolder("cache").getPath());
		props.put("felix.fileinstall.dir", watched.getPath());
		// Polls the watched folder every 100 ms, so file writes become configuration updates
		// quickly.
		props.put("felix.fileinstall.poll", "100");
		props.put("gosh.args", "--nointeractive");
		// The API classes come from the test's class path, so the test can call the services.
		props.put("org.osgi.framework.bundle.parent", "app");
		// Every bundle loads these packages from the parent loader, so the test and the bundles
		// share the same Class objects and casts of tracked services succeed.
		props.put("org.osgi.framework.bootdelegation", "com.ge.dspmicro.device.api.*,com.ge.predixmachine.*");
		framework = new FrameworkFactory().newFramework(props);
		// init() gives a bundle context before start, so AutoProcessor can install and mark
		// bundles to start from the properties first.
		framework.init();
		AutoProcessor.process(props, framework.getBundleContext());
		framework.start();
	}

	@After
	public void stop() throws Exception {
		if (framework != null) {
			framework.stop();
			// Waits up to 10 s for the stop to finish, so frameworks of successive tests do not
			// overlap.
			framework.waitForStop(10000);
		}
	}

	BundleContext context() {
		return framework.getBundleContext();
	}

	<T> T service(Class<T> type) throws InterruptedException {
		ServiceTracker<T, T> tracker = new ServiceTracker<T, T>(context(), type, null);
		// open(true) tracks all services of the type, whatever class space their registering
		// bundle uses.
		tracker.open(true);
		// Yields null if no service appears within 10 s.
		return tracker.waitForService(10000);
	}

	ITechconsole console() throws InterruptedException {
		return service(ITechconsole.class);
	}

	void write(String name, String text) throws Exception {
		Files.write(new File(watched, name).toPath(), text.getBytes("UTF-8"));
	}

	void techconsoleCfg(boolean enabled, long seconds) throws Exception {
		// Keys carry the tech console PID as prefix; each call rewrites the whole file, which
		// fileinstall's poll turns into a configuration update.
		write(TECHCONSOLE_CFG, ITechconsole.SERVICE_PID + ".console.enabled = " + enabled + "\n"
				+ ITechconsole.SERVICE_PID + ".console.autodisable = true\n"
				+ ITechconsole.SERVICE_PID + ".console.autodisable.time = " + seconds + "\n");
	}

	/** A bundle that stands for the web console. */
	Bundle installWebconsole() throws Exception {
		// An installable jar with only a manifest and no classes, carrying the web console's
		// symbolic name.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", "org.apache.felix.webconsole");
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		// Closing the JarOutputStream writes the manifest and ends the archive before its bytes
		// are installed.
		new JarOutputStream(jar, manifest).close();
		Bundle webconsole = context().installBundle("webconsole", new ByteArrayInputStream(jar.toByteArray()));
		webconsole.start();
		return webconsole;
	}

	/** Waits for the restart that the "Machine" handler asks for, and for the restarted tech console. */
	ITechconsole restarted() throws Exception {
		// A stop caused by a system bundle update reports STOPPED_UPDATE; a plain stop, or
		// WAIT_TIMEDOUT after 10 s, fails here.
		assertEquals(FrameworkEvent.STOPPED_UPDATE, framework.waitForStop(10000).getType());
		// The same Framework object starts again after the update, so poll until it is ACTIVE
		// before looking up the new console.
		eventually(() -> framework.getState() == Bundle.ACTIVE);
		return console();
	}

	static void eventually(Callable<Boolean> condition) throws Exception {
		// Checks the condition, then sleeps 50 ms between checks; the assertion fails once 10 s
		// pass with the condition still false.
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(50)) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
		}
	}

	@Test
	public void editedConfigurationReachesComponent() throws Exception {
		start();
		final ITechconsole console = console();
		// Expects the copied configuration to start the console enabled.
		assertTrue(console.isConsoleEnabled());
		techconsoleCfg(false, 43200);
		eventually(() -> !console.isConsoleEnabled());
	}

	@Test
	public void disableAndEnableAreStoredAndWrittenBack() throws Exception {
		start();
		final ITechconsole console = console();
		final File cfg = new File(watched, TECHCONSOLE_CFG);
		console.disableConsole(false);
		// Waits until both the service and the .cfg file in the watched folder show the console
		// disabled, since the change is written back to the file.
		eventually(() -> !console.isConsoleEnabled() && new String(Files.readAllBytes(cfg.toPath()), "UTF-8").contains("false"));
		console.enableConsole(false);
		eventually(() -> console.isConsoleEnabled());
	}

	@Test
	public void enrollingArmsAutoDisableWhichStopsWebconsoleAndRestarts() throws Exception {
		start();
		long webconsole = installWebconsole().getBundleId();
		// Arms auto-disable with a time of 1 and then enrolls, which is expected to disable the
		// console, stop the web console and restart the framework.
		techconsoleCfg(true, 1);
		write(CLIENTIDENTITY_CFG, "enrolled = true\n");
		assertFalse(restarted().isConsoleEnabled());
		// Bundle ids survive the restart, so the same web console bundle is checked and must no
		// longer be ACTIVE.
		assertNotEquals(Bundle.ACTIVE, context().getBundle(webconsole).getState());
	}

	@Test
	public void disableWithRestartStopsWebconsoleAndRestarts() throws Exception {
		start();
		long webconsole = installWebconsole().getBundleId();
		console().disableConsole(true);
		assertFalse(restarted().isConsoleEnabled());
		assertNotEquals(Bundle.ACTIVE, context().getBundle(webconsole).getState());
	}

	@Test
	public void enableWithRestartRestarts() throws Exception {
		// Written before start, so the console comes up disabled and enabling must trigger the
		// restart.
		techconsoleCfg(false, 43200);
		start();
		console().enableConsole(true);
		assertTrue(restarted().isConsoleEnabled());
	}

	@Test
	public void dispatcherRoutesByHandlerType() throws Exception {
		start();
		final List<String> handled = Collections.synchronizedList(new ArrayList<String>());
		for (final String key : new String[] { "Machine", "Other" }) {
			// Registered through the framework's context, so the dispatcher's dynamic reference
			// binds both handlers.
			context().registerService(ICommandHandler.class, new ICommandHandler() {
				public void processCommand(EdgeCommand command) {
					handled.add(key + " " + command.getCommand());
				}

				public String getKey() {
					return key;
				}
			}, null);
		}
		ICommandDispatcher dispatcher = service(ICommandDispatcher.class);
		dispatcher.dispatchCommand(EdgeCommand.newBuilder().setCommand("status").setCommandHandlerType("Other").build());
		dispatcher.dispatchCommand(EdgeCommand.newBuilder().setCommand("status").setCommandHandlerType("None").build());
		// Only "Other" ran, once; the "None" command found no handler and was dropped without
		// throwing.
		assertEquals(Collections.singletonList("Other status"), handled);
	}

	@Test
	public void enrolledDeviceIsArmedAtActivation() throws Exception {
		// Written before start: an enrollment already true at activation must still arm
		// auto-disable.
		techconsoleCfg(true, 1);
		write(CLIENTIDENTITY_CFG, "enrolled = true\n");
		start();
		assertFalse(restarted().isConsoleEnabled());
	}

	@Test
	public void unenrollingCancelsAutoDisable() throws Exception {
		start();
		ITechconsole console = console();
		techconsoleCfg(true, 2);
		write(CLIENTIDENTITY_CFG, "enrolled = true\n");
		// Half a second lets fileinstall deliver the enrollment; unenrolling and then waiting 3 s,
		// past the armed time of 2, shows the pending disable was cancelled.
		Thread.sleep(500);
		write(CLIENTIDENTITY_CFG, "enrolled = false\n");
		Thread.sleep(3000);
		assertTrue(console.isConsoleEnabled());
	}

	@Test
	public void watchdogIsActiveWhenPropertySaysStarted() throws Exception {
		start();
		ITechconsole console = console();
		// Read from the system property at call time: unset gives false, "watchdog started" makes
		// both checks true; finally clears it for later tests in the same JVM.
		assertFalse(console.isWatchdogActive());
		System.setProperty("predix.machine.watchdog", "watchdog started");
		try {
			assertTrue(console.isWatchdogActive());
			assertTrue(console.isMbsaActive());
		} finally {
			System.clearProperty("predix.machine.watchdog");
		}
	}

	@Test
	public void xmlListenerHearsOnlyItsFiles() throws Exception {
		final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		start();
		// The listener names only machine.xml, so the writes to other.xml and machine.txt must
		// produce no call.
		context().registerService(IXmlListener.class, new IXmlListener() {
			public String[] getXmlFilesList() {
				return new String[] { "machine.xml" };
			}

			public void xmlFileAdded(String fileName) {
				heard.add("added " + fileName);
			}

			public void xmlFileUpdated(String fileName) {
				heard.add("updated " + fileName);
			}

			public void xmlFileDeleted(String fileName) {
				heard.add("deleted " + fileName);
			}
		}, null);
		write("other.xml", "<other/>");
		write("machine.txt", "text");
		write("machine.xml", "<machine/>");
		// Waiting for each event before the next change keeps added, updated and deleted separate;
		// the final assert shows the other files were ignored and the order held.
		eventually(() -> heard.size() == 1);
		write("machine.xml", "<machine version=\"2\"/>");
		eventually(() -> heard.size() == 2);
		new File(watched, "machine.xml").delete();
		eventually(() -> heard.size() == 3);
		assertEquals(java.util.Arrays.asList("added machine.xml", "updated machine.xml", "deleted machine.xml"), heard);
	}
}

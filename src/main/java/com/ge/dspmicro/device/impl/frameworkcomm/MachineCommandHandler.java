/*
 * Acts on commands routed under the "Machine" key: "restart" updates the system bundle, which
 * makes the OSGi framework stop and start again, and any other command is logged and ignored. The
 * restart reaches the system bundle through the bundle context saved at activation.
 */
package com.ge.dspmicro.device.impl.frameworkcomm;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;

import com.ge.dspmicro.device.api.frameworkcomm.ICommandHandler;
import com.ge.predixmachine.datamodel.commandcomm.EdgeCommand;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the "Machine" commands: "restart" restarts the framework by updating the system bundle.
 */
@Component(name = "com.ge.dspmicro.device.command.machine", provide = ICommandHandler.class)
public class MachineCommandHandler implements ICommandHandler {

	private static Logger _logger = LoggerFactory.getLogger(MachineCommandHandler.class);

	private BundleContext context;

	@Activate
	public void activate(BundleContext bundleContext) {
		context = bundleContext;
	}

	@Override
	public void processCommand(final EdgeCommand command) {
		// Written constant first, so a null command counts as unknown instead of throwing.
		if (!"restart".equals(command.getCommand())) {
			_logger.warn("Unknown machine command " + command.getCommand() + " ignored.");
			return;
		}
		try {
			// Updating bundle 0 restarts the whole framework, so this component is itself
			// deactivated and activated again; a failure is only logged.
			context.getBundle(Constants.SYSTEM_BUNDLE_ID).update();
		} catch (BundleException e) {
			_logger.error("Could not restart the framework.", e);
		}
	}

	@Override
	public String getKey() {
		return "Machine";
	}
}

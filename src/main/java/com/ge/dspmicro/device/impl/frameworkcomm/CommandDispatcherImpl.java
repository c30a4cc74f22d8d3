/*
 * Routes each command to the first bound handler whose key equals the command's handler type, and
 * logs a warning when none matches. Handlers are added and removed through the component
 * framework's bind and unbind calls, which can run on other threads while a dispatch is looping.
 */
package com.ge.dspmicro.device.impl.frameworkcomm;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Reference;

import com.ge.dspmicro.device.api.frameworkcomm.ICommandDispatcher;
import com.ge.dspmicro.device.api.frameworkcomm.ICommandHandler;
import com.ge.predixmachine.datamodel.commandcomm.EdgeCommand;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands each command to the command handler whose key is the command's handler type.
 */
@Component(name = ICommandDispatcher.SERVICE_PID, provide = ICommandDispatcher.class)
public class CommandDispatcherImpl implements ICommandDispatcher {

	private static Logger _logger = LoggerFactory.getLogger(CommandDispatcherImpl.class);

	/**
	 * Copy-on-write, so a dispatch iterates a snapshot while handlers are bound or unbound.
	 */
	private List<ICommandHandler> handlers = new CopyOnWriteArrayList<ICommandHandler>();

	@Override
	public void dispatchCommand(final EdgeCommand command) {
		for (ICommandHandler handler : handlers) {
			// With duplicate keys only the earliest bound handler runs; a null handler type never
			// equals a key, so that command falls through to the warning.
			if (handler.getKey().equals(command.getCommandHandlerType())) {
				handler.processCommand(command);
				return;
			}
		}
		_logger.warn("No command handler for type " + command.getCommandHandlerType() + "; command " + command.getCommand() + " dropped.");
	}

	/**
	 * Type '*' binds any number of handlers, none included, dynamically.
	 */
	@Reference(type = '*')
	public void addCommandHandler(ICommandHandler handler) {
		handlers.add(handler);
	}

	public void removeCommandHandler(ICommandHandler handler) {
		handlers.remove(handler);
	}
}

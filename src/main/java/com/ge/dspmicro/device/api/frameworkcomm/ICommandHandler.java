package com.ge.dspmicro.device.api.frameworkcomm;

import com.ge.predixmachine.datamodel.commandcomm.EdgeCommand;

/**
 * Implementations act on one kind of Edge Command; getKey names the command type the handler is
 * selected by.
 */
public interface ICommandHandler {

	/**
	 * This is the main process method for the class. This method should take action on the Command.
	 * 
	 * @param command 
	 */
	public void processCommand(final EdgeCommand command);

	/**
	 * Used to get the key based on the Command Type.
	 * 
	 * @return The Command Type Key
	 */
	public String getKey();

}

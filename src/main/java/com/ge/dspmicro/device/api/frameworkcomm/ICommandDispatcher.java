package com.ge.dspmicro.device.api.frameworkcomm;

import com.ge.predixmachine.datamodel.commandcomm.EdgeCommand;
import com.ge.predixmachine.datamodel.gateway.TaskType;

/**
 * The Command Dispatcher is responsible for letting any registered Command Handler service know that an Edge Command is being dispatched to the system.
 */
public interface ICommandDispatcher {
	
	// Service Component Name
	public final static String SERVICE_PID = "com.ge.dspmicro.device.command.dispatcher";

	// Standard Command Task Capability Key
	public final static String COMMAND_CAPABILITY_KEY = TaskType.COMMAND.toString();
	
	// Current version of the Command capability.
    public final static String COMMAND_CAPABILITY_VERSION = "2.0.0";


    
    // COMMAND Event Topics
    public final static String COMMAND_STATUS_TOPIC = "com/ge/dspmicro/device/api/frameworkcomm/ICommandDispatcher/COMMAND_STATUS";
    /**
     * Property key under which a status change is carried in events on COMMAND_STATUS_TOPIC.
     */
    public final static String COMMAND_STATUS_CHANGE_EVENT_PROPERTY_KEY = "status";    
    	
	
	/**
	 * Dispatch an Edge Command
	 * 
	 * @param command Edge Command object
	 */
	public void dispatchCommand(final EdgeCommand command);

}

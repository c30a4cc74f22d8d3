package com.ge.dspmicro.device.api.frameworkpkg;

import com.ge.predixmachine.datamodel.gateway.TaskType;
import com.ge.predixmachine.datamodel.packagecomm.EdgePackage;

/**
 * Capability keys are the TaskType names, so each key matches the task type passed to
 * dispatchPackage.
 */
public interface IPackageDispatcher {
	
	// Service Component Name
	public final static String SERVICE_PID = "com.ge.dspmicro.device.package.dispatcher";

	// Standard Config Task Capability Key
	public final static String CONFIGURATION_CAPABILITY_KEY = TaskType.CONFIGURATION.toString();
	
	// Current version of the Config Packages.
    public final static String CONFIGURATION_CAPABILITY_VERSION = "1.0.0";

    /**
     * Application packages use their own key and version, separate from configuration packages.
     */
    public final static String APPLICATION_CAPABILITY_KEY = TaskType.APPLICATION.toString();
    
    // Current version of the Application Packages.
    public final static String APPLICATION_CAPABILITY_VERSION = "1.0.0";

    /**
     * Container packages use their own key and version as well.
     */
    public final static String CONTAINER_CAPABILITY_KEY = TaskType.CONTAINER.toString();
    
    // Current version of the Container Packages.
    public final static String CONTAINER_CAPABILITY_VERSION = "1.0.0";

	
	/**
	 * Dispatch a package.
	 * 
	 * @param packageInfo Package Info containing the metadata of the Job
	 * @param packageType Type of package to handle
	 */
	public void dispatchPackage(final EdgePackage packageInfo, final TaskType packageType);

}

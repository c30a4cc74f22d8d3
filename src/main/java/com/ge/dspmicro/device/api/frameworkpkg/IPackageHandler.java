package com.ge.dspmicro.device.api.frameworkpkg;

import com.ge.predixmachine.datamodel.gateway.TaskType;
import com.ge.predixmachine.datamodel.packagecomm.EdgePackage;

import java.nio.file.Path;

/**
 * Receives package files of the types it handles; getInstallPath gives where the framework
 * installs them.
 */
public interface IPackageHandler {

	/**
	 * Get the framework's defined install path.
	 * 
	 * @return Path object of the defined framework's install directory
	 */
	public Path getInstallPath();


	/**
	 * Method used to identify the handler.
	 * 
	 * @return String Defined handler name
	 */
	public String getHandlerName();

	/**
	 * Called when a package is available for this handler to act on.
	 * 
	 * @param filePath Path object of the file being handled
	 * @param packageInfo Package Info containing the metadata of the Job
	 * @param packageType Type of package to handle
	 */
	public void packageAvailable(final Path filePath, final EdgePackage packageInfo, final TaskType packageType);

}

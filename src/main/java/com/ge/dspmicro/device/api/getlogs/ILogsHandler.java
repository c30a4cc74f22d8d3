package com.ge.dspmicro.device.api.getlogs;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Serves log files by name, giving the content as a stream that the caller reads and closes.
 */
public interface ILogsHandler {

	/**
	 * Method used to get the handler name 
	 * 
	 * @return handler name
	 */
	public String getHandlerName();
	
	/**
	 * Method used to get the log file names
	 * 
	 * @return File Names
	 */
	public String[] getLogFileNames();

	/**
	 * Method used to get the log file content.
	 * 
	 * @param filepath of the log file
	 * @return Log file Data
	 */
	public InputStream getLogContent(String filepath) throws FileNotFoundException;

	
}

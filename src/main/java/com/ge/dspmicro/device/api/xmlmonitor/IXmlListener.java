package com.ge.dspmicro.device.api.xmlmonitor;

/**
 * Told of changes to the XML files it names, by bare file name, in the watched folder.
 */
public interface IXmlListener {

	/**
	 * Only the names returned here are reported; other files are not.
	 */
	public String[] getXmlFilesList();

	public void xmlFileAdded(String fileName);

	public void xmlFileUpdated(String fileName);

	public void xmlFileDeleted(String fileName);
}

/*
 * Watches for XML files on behalf of other services. It is an OSGi component that Felix
 * FileInstall calls, and it claims only files whose names end in ".xml". For each install, update
 * or uninstall event it passes the file's bare name to every registered IXmlListener whose
 * getXmlFilesList contains that exact name. Listeners come and go through a dynamic reference.
 * They live in the callbacks list, which the notification and bind paths both touch only while
 * holding that list's lock.
 */
package com.ge.dspmicro.device.impl.xmlmonitor;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;
import aQute.bnd.annotation.component.Deactivate;
import aQute.bnd.annotation.component.Reference;

import com.ge.dspmicro.device.api.xmlmonitor.IXmlListener;
import com.ge.dspmicro.security.admin.api.ISecurityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.felix.fileinstall.ArtifactInstaller;
import org.apache.felix.fileinstall.ArtifactListener;
import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The component is published as both ArtifactListener and ArtifactInstaller so that FileInstall
 * picks it up, and any configuration for this PID is ignored.
 */
@Component(name=XmlConfigMonitorImpl.SERVICE_PID, provide={ArtifactListener.class, ArtifactInstaller.class}, configurationPolicy=ConfigurationPolicy.ignore)
public class XmlConfigMonitorImpl implements ArtifactInstaller {
	
	protected final static String SERVICE_PID = "com.ge.dspmicro.device.xmlconfigmonitor";
	
	private static Logger _logger = LoggerFactory.getLogger(XmlConfigMonitorImpl.class);

	// Reference bind and unbind threads and FileInstall notification threads share this list, so
	// every access synchronizes on the list object itself.
	private List<IXmlListener> callbacks = new ArrayList<IXmlListener>();
	private ISecurityUtils securityUtils;

	@Activate
	public void activate(ComponentContext ctx) {
		
		// securityUtils is a static mandatory reference, so it is bound before activation runs.
		// This ties the configuration for SERVICE_PID to this bundle's location.
		securityUtils.bindConfigurationToBundle(SERVICE_PID, ctx.getBundleContext().getBundle().getLocation());

		if (_logger.isDebugEnabled()) {

			_logger.debug("XmlConfigMonitor service activated."); //$NON-NLS-1$			

		}		
	}	

	@Deactivate
	public void deactivate(ComponentContext ctx) {		

		if (_logger.isDebugEnabled()) {

			_logger.debug("XmlConfigMonitor service deactivated."); //$NON-NLS-1$			

		}		
	}
	
	
	@Override
	public boolean canHandle(File artifact) {				
		// Matching is case-sensitive, so "a.XML" is not claimed, and a null file is rejected.
		if (null != artifact)
			return artifact.getName().endsWith(".xml");
		else
			return false;
	}

	@Override
	public void install(File artifact) throws Exception {

		if (_logger.isDebugEnabled()) {
			_logger.debug("XML install notification for  file: " + artifact.getName()); //$NON-NLS-1$			
		}
		
		synchronized (callbacks) {
			for (IXmlListener listener : callbacks) {												
				// Only the name without its directory is compared, so "/opt/cfg/a.xml" reaches a
				// listener whose list holds "a.xml". Listeners returning null are skipped.
				// Callbacks run under the lock, so a slow listener also delays add and remove.
				if((null != listener.getXmlFilesList()) && Arrays.asList(listener.getXmlFilesList()).contains(artifact.getName()))
				{
					listener.xmlFileAdded(artifact.getName());
				}					
			}
		}					
	}

	@Override
	public void update(File artifact) throws Exception {
		if (_logger.isDebugEnabled()) {
			_logger.debug("XML update notification for  file: " + artifact.getName()); //$NON-NLS-1$			
		}
		
		synchronized (callbacks) {
			 for (IXmlListener listener : callbacks) {
				 // Uses the same name match as install, but calls the updated callback.
				 if((null != listener.getXmlFilesList()) && Arrays.asList(listener.getXmlFilesList()).contains(artifact.getName()))
				{
					listener.xmlFileUpdated(artifact.getName());
				}								
			}
		}	
	}

	@Override
	public void uninstall(File artifact) throws Exception {
		if (_logger.isDebugEnabled()) {
			_logger.debug("XML uninstall notification for  file: " + artifact.getName()); //$NON-NLS-1$			
		}
		synchronized (callbacks) {
			for (IXmlListener listener : callbacks) {

				if((null != listener.getXmlFilesList()) && Arrays.asList(listener.getXmlFilesList()).contains(artifact.getName()))
				{
					// Fires only for listeners that list the name, so a file nobody listed is
					// deleted silently.
					listener.xmlFileDeleted(artifact.getName());
				}				

			}
		}		
	}
	
	// type '*' makes this an optional, multiple, dynamic reference: any number of listeners, added
	// at runtime. removeXmlConfigListener is its unbind counterpart.
	@Reference(type='*')
	public void addXmlConfigListener(IXmlListener xmlListener) {
		
		if (_logger.isDebugEnabled()) {
			_logger.debug("Adding an XML Listener instance of class: " + xmlListener.getClass().getName()); //$NON-NLS-1$			
		}

		if (null != xmlListener)
			synchronized (callbacks) {

				callbacks.add(xmlListener);
			}
	}
	
	public void removeXmlConfigListener(IXmlListener xmlListener) {

		if (_logger.isDebugEnabled()) {
			_logger.debug("Removing an XML Listener instance of class: " + xmlListener.getClass().getName()); //$NON-NLS-1$			
		}

		if (null != xmlListener)
			synchronized (callbacks) {


				// Removal uses equals and drops only the first matching entry.
				callbacks.remove(xmlListener);
			}	
	}
	
	@Reference
	public void setSecurityUtils(ISecurityUtils securityUtils) {
		this.securityUtils = securityUtils;
	}

	public void unsetSecurityUtils(ISecurityUtils securityUtilsService) {
		// The field is cleared whatever instance is passed in.
		this.securityUtils = null;
	}
 

}

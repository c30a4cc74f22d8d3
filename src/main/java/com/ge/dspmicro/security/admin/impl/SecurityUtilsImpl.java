/*
 * Offers two configuration helpers as a component: binding a PID's configuration to one bundle
 * location through Config Admin, and copying a properties dictionary into a new Hashtable. Config
 * Admin is set by setConfigAdmin and cleared by unsetConfigAdmin, so binding only works while that
 * reference is bound.
 */
package com.ge.dspmicro.security.admin.impl;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Reference;

import com.ge.dspmicro.security.admin.api.ISecurityUtils;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds trusted configurations to their bundles through Config Admin.
 */
@Component(name = "com.ge.dspmicro.security.admin.securityutils", provide = ISecurityUtils.class)
public class SecurityUtilsImpl implements ISecurityUtils {

	private static Logger _logger = LoggerFactory.getLogger(SecurityUtilsImpl.class);

	private ConfigurationAdmin configAdmin;

	@Override
	public void bindConfigurationToBundle(String pid, String bundleLocation) {
		try {
			// A null location fetches the configuration, or creates it unbound if none exists,
			// without binding it; setBundleLocation then ties it to the given bundle.
			configAdmin.getConfiguration(pid, null).setBundleLocation(bundleLocation);
		} catch (IOException e) {
			_logger.error("Could not bind configuration " + pid + " to " + bundleLocation, e);
		}
	}

	@Override
	public Dictionary<String, Object> cloneConfigurationsProperties(Dictionary<String, Object> properties) {
		Dictionary<String, Object> copy = new Hashtable<String, Object>();
		// Walks every key of the source, so the copy has the same size and entries.
		for (Enumeration<String> keys = properties.keys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			// Only the dictionary is copied: each value object is shared with the original.
			copy.put(key, properties.get(key));
		}
		return copy;
	}

	@Reference
	public void setConfigAdmin(ConfigurationAdmin configAdminService) {
		configAdmin = configAdminService;
	}

	public void unsetConfigAdmin(ConfigurationAdmin configAdminService) {
		configAdmin = null;
	}
}

package com.ge.dspmicro.security.admin.api;

import java.util.Dictionary;

/**
 * Helpers for Config Admin configurations: binding one to a bundle and copying its properties.
 */
public interface ISecurityUtils {

	/**
	 * Binds the configuration of the PID to the bundle location, so only that bundle receives it.
	 */
	public void bindConfigurationToBundle(String pid, String bundleLocation);

	/**
	 * Returns a copy of the properties that can be changed without touching the original.
	 */
	public Dictionary<String, Object> cloneConfigurationsProperties(Dictionary<String, Object> properties);
}

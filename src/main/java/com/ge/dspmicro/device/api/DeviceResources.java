package com.ge.dspmicro.device.api;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages of the device components, read from the messages properties bundle beside this class.
 */
public class DeviceResources {

	private static final DeviceResources INSTANCE = new DeviceResources();

	/**
	 * Looked up once, for the default locale when the class loads; a later locale change is not
	 * seen.
	 */
	private final ResourceBundle bundle = ResourceBundle.getBundle("com.ge.dspmicro.device.api.messages",
			Locale.getDefault(), DeviceResources.class.getClassLoader());

	public static DeviceResources getInstance() {
		return INSTANCE;
	}

	public String getString(String key) {
		// A missing key throws MissingResourceException.
		return bundle.getString(key);
	}

	public String getString(String key, Object... args) {
		// Arguments fill {0}, {1} and so on in order; a literal single quote must be doubled in
		// the text.
		return MessageFormat.format(bundle.getString(key), args);
	}
}

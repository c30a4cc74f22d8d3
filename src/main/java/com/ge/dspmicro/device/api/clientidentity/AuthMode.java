/*
 * Declares a single authentication mode, certificate based, as an enum.
 */
package com.ge.dspmicro.device.api.clientidentity;

public enum AuthMode {
	CERTIFICATE_BASED
}

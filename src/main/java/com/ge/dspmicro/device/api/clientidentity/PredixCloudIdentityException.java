/*
 * A checked exception carrying only a message; callers must catch or declare it.
 */
package com.ge.dspmicro.device.api.clientidentity;

public class PredixCloudIdentityException extends Exception {

	private static final long serialVersionUID = 1L;

	public PredixCloudIdentityException(String message) {
		super(message);
	}
}

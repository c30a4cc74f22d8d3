/*
 * Stand-in for the device's enrollment with the cloud's sign-in service, which is not rebuilt here.
 * The enrolled flag comes from this component's own configuration (key "enrolled"); a change of it
 * posts ENROLLED_EVENT or UNENROLLED_EVENT. Enrolling, renewing and the cloud URLs are not served.
 */
package com.ge.dspmicro.device.impl.clientidentity;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.Modified;
import aQute.bnd.annotation.component.Reference;

import com.ge.dspmicro.device.api.clientidentity.AuthMode;
import com.ge.dspmicro.device.api.clientidentity.IClientIdentity;
import com.ge.dspmicro.device.api.clientidentity.PredixCloudIdentityException;
import com.ge.dspmicro.device.api.clientidentity.PredixIdentityEvents;

import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

@Component(name = "com.ge.dspmicro.device.clientidentity", provide = IClientIdentity.class, immediate = true)
public class ClientIdentityImpl implements IClientIdentity {

	private static final String NOT_SERVED = "Enrollment with the cloud is not available in this stand-in.";

	private volatile boolean enrolled;
	private EventAdmin eventAdmin;

	@Activate
	@Modified
	public void configure(Map<String, Object> properties) {
		boolean nowEnrolled = Boolean.parseBoolean(String.valueOf(properties.get("enrolled")));
		if (nowEnrolled != enrolled) {
			enrolled = nowEnrolled;
			eventAdmin.postEvent(enrolled
					? new Event(PredixIdentityEvents.ENROLLED_EVENT, Collections.singletonMap(ENROLLED_EVENT_AUTH_MODE_KEY, AuthMode.CERTIFICATE_BASED))
					: new Event(PredixIdentityEvents.UNENROLLED_EVENT, Collections.<String, Object>emptyMap()));
		}
	}

	@Reference
	public void setEventAdmin(EventAdmin eventAdminService) {
		eventAdmin = eventAdminService;
	}

	public void unsetEventAdmin(EventAdmin eventAdminService) {
		eventAdmin = null;
	}

	@Override
	public boolean isEnrolled() {
		return enrolled;
	}

	@Override
	public AuthMode getAuthMode() {
		return enrolled ? AuthMode.CERTIFICATE_BASED : null;
	}

	@Override
	public void enroll(String enrollCode, Map<String, String> enrollAttributes, URI cloudEnrollRestServer, URL enrollUrlPath) throws PredixCloudIdentityException {
		throw new PredixCloudIdentityException(NOT_SERVED);
	}

	@Override
	public void enrollCertificateBased() throws PredixCloudIdentityException {
		throw new PredixCloudIdentityException(NOT_SERVED);
	}

	@Override
	public void enrollCertificateBased(String clientId, String macId, char[] clientSecret, URL cloudAuthRestServer) throws PredixCloudIdentityException {
		throw new PredixCloudIdentityException(NOT_SERVED);
	}

	@Override
	public void renewCertificateBased() throws PredixCloudIdentityException {
		throw new PredixCloudIdentityException(NOT_SERVED);
	}

	@Override
	public String constructJWTBearerToken() {
		return null;
	}

	@Override
	public URL getAuthorizeUrl() {
		return null;
	}

	@Override
	public URL getOAuthTokenURL() {
		return null;
	}

	@Override
	public String getDeviceId() {
		return null;
	}

	@Override
	public String getMacAddress() {
		return null;
	}

	@Override
	public String getClientId() {
		return null;
	}

	@Override
	public char[] getClientSecret() {
		return null;
	}

	@Override
	public URL getEnrollUrl() {
		return null;
	}

	@Override
	public URL getCloudUploadURL() {
		return null;
	}

	@Override
	public URL getYetiSignatureURL() {
		return null;
	}

	@Override
	public URI getCloudURI(String endpoint) {
		return null;
	}

	@Override
	public boolean autoEnrollParamsDefined() {
		return false;
	}

	@Override
	public String getDeviceUUID() {
		return null;
	}
}

package com.ge.dspmicro.device.api.clientidentity;

import java.net.URI;
import java.net.URL;
import java.util.Map;

/**
 * Contract for a device's identity with the cloud: enrollment, credentials, auth mode and the
 * service URLs derived from them. Enrollment state changes are reported as events under
 * PredixIdentityEvents.ENROLL_TOPIC.
 */
public interface IClientIdentity {

	/*
	 * R E S T - Predix Cloud Related Info
	 */
    public final static String CLOUD_TASKS_ENDPOINT = "/svc/gateway/v1/sync";
    /**
     * Format string with one %s placeholder; pass it through String.format with a single argument
     * before use as a path.
     */
    public final static String CLOUD_EVENTS_ENDPOINT = "/svc/gateway/v1/sseconnect/%s";
	/**
	 * Paths here are relative and start with a slash, so they are meant to be resolved against the
	 * cloud server, for example through getCloudURI.
	 */
	public final static String CLOUD_CERT_RENEW_ENDPOINT = "/svc/device/v1/certificate/renew";

    
	/*
	 * R E S T - Predix UAA
	 */
    public final static String DEVICE_UUID_KEY = "Predix-Device-UUID";

    
	/*
	 * ClientIdentity Events
	 */
    public final static String ENROLLED_EVENT_AUTH_MODE_KEY = "authMode";

	/**
	 * Enroll a new machine with Predix Cloud
	 * 
	 * @param enrollCode
	 * @param enrollAttributes
	 * @param cloudEnrollRestServer
	 * @param enrollUrlPath
	 * @throws PredixCloudIdentityException
	 */
	public void enroll(String enrollCode, Map<String, String> enrollAttributes, URI cloudEnrollRestServer, URL enrollUrlPath) throws PredixCloudIdentityException;

	/**
	 * With the client certificate and associated
	 * information obtained previously, authenticate
	 * with Predix Cloud
	 * 
	 * @throws PredixCloudIdentityException
	 */
	public void enrollCertificateBased() throws PredixCloudIdentityException;

	/**
	 * With the client certificate and associated
	 * information obtained previously, authenticate
	 * with Predix Cloud
	 * 
	 * @param clientId the UAA client id for the account being used
	 * @param macId the mac address for the device
	 * @param clientSecret the account secret string
	 * @param cloudAuthRestServer the remote Predix Cloud REST server
	 * @throws PredixCloudIdentityException
	 */
	public void enrollCertificateBased(String clientId, String macId, char[] clientSecret, URL cloudAuthRestServer) throws PredixCloudIdentityException;


    /**
     * Replace old CA and Signed Certificate with new ones for
     * certificate based authentication
     * 
     * @throws PredixCloudIdentityException
     */
	public void renewCertificateBased() throws PredixCloudIdentityException;

    /**
     * What is the present Auth Mode of the device?
     * 
     * @return
     */
    public AuthMode getAuthMode();


	/**
	 * JsonWebToken (JWT) is a JSON-based security token encoding that enables identity and security information to be shared across security domains.
	 * 
	 * @return
	 */
	public String constructJWTBearerToken();

    /**
	 * Is this device already enrolled with Predix Cloud?
	 * 
	 * @return
	 */
	public boolean isEnrolled();


    /**
	 * Returns the cloud authorize URL of the device
	 * 
	 * @return
	 */
	public URL getAuthorizeUrl();


    /**
	 * Returns the cloud OAuth token acquisition URL of the device
	 * 
	 * @return
	 */
	public URL getOAuthTokenURL();


	/**
	 * Returns the unique device Id (given by the cloud provider) associated to the devices gateway
	 * 
	 * @return String
	 */
	public String getDeviceId();
	
	
	/**
	 * Returns the unique MAC address for this device
	 * 
	 * @return String
	 */
	public String getMacAddress();
	
	
    /**
	 * Returns the client Id associated with this device
	 * 
	 * @return
	 */
	public String getClientId();


    /**
	 * Returns the client secret associated with this device
	 * 
	 * @return
	 */
	public char[] getClientSecret();


	/**
	 * Returns the enroll URL.
	 * 
	 * @return URL
	 */
	public URL getEnrollUrl();
	
	
	/**
	 * Returns the cloud upload URL for the gateway.
	 * 
	 * @return URL
	 */
	public URL getCloudUploadURL();

	
	/**
	 * Returns the signature/identity service URL for the gateway
	 * 
	 * @return URL
	 */
	public URL getYetiSignatureURL();
	
	
	/**
	 * Construct a URI object holding the RESTful endpoints to Predix Cloud
	 * 
	 * @param endpoint
	 * @return
	 */
	public URI getCloudURI(String endpoint);
	
	
	/**
	 * Are the auto enroll parameters defined?
	 * 
	 * @return
	 */
	public boolean autoEnrollParamsDefined();
    
    
	
	/**
	 * Return the UUID of the device
	 * 
	 * @return String containing UUID
	 */
	public String getDeviceUUID();

}

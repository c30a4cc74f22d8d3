package com.ge.dspmicro.device.api.clientidentity;

/**
 * Topic names for identity events, so publishers and subscribers share the same strings.
 */
public class PredixIdentityEvents {

	/*
	 * Identity Events
	 */
	
	// NOTE - As new Events are defined, extend from the ENROLL_TOPIC
	public final static String ENROLL_TOPIC = "com/ge/dspmicro/device/ClientIdentity/";
	/**
	 * Every topic shares the ENROLL_TOPIC prefix, so a subscription to ENROLL_TOPIC + "*" receives
	 * all of them.
	 */
	public final static String ENROLLED_EVENT = ENROLL_TOPIC + "ENROLLED";
	public final static String ENROLL_FAILED = ENROLL_TOPIC + "ENROLLMENT_FAILED";
	public final static String UNENROLLED_EVENT = ENROLL_TOPIC + "UNENROLLED";
	public final static String AUTOENROLL_READY = ENROLL_TOPIC + "READY_TO_ENROLL_CERT_BASED";
}

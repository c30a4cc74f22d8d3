package com.ge.predixmachine.datamodel.gateway;

/**
 * Lists four task kinds: command, configuration, application and container.
 */
public enum TaskType {
	COMMAND, CONFIGURATION, APPLICATION, CONTAINER
}

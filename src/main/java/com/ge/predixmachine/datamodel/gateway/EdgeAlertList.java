/*
 * An empty class: nothing but its name and default constructor.
 */
package com.ge.predixmachine.datamodel.gateway;

public class EdgeAlertList {
}

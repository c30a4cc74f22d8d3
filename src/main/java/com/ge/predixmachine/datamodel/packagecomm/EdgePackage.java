/*
 * Declares an empty class: no fields, no methods, only the default constructor.
 */
package com.ge.predixmachine.datamodel.packagecomm;

public class EdgePackage {
}

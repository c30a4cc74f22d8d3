package com.ge.dspmicro.machinegateway.types;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * One machine data value: the data point's address, its value (a number, string or boolean) and
 * its timestamp in milliseconds. toString() gives its JSON object.
 */
public class PDataValue {

	/**
	 * One mapper shared by all values; it is never reconfigured, so concurrent writes are allowed.
	 */
	private static ObjectMapper _mapper = new ObjectMapper();

	private String address;
	private Object value;
	private long timestamp;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		try {
			// Written from the getters, so the keys are address, value and timestamp.
			return _mapper.writeValueAsString(this);
		} catch (IOException e) {
			// A failure is turned into an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Tests PDataUtil's JSON round trip for lists of PDataValue: serializing and reading back keeps
 * each address, value and timestamp in order, and an empty list serializes to zero bytes. The
 * second test checks that the string-returning variant keeps the raw payload both when it parses
 * as a value list and when it does not, giving null values in that case, while the plain
 * deserializer throws IOException.
 */
package com.ge.dspmicro.machinegateway.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PDataUtilTest {

	/**
	 * Builds a value through its setters, as deserialization would.
	 */
	static PDataValue value(String address, Object value, long timestamp) {
		PDataValue dataValue = new PDataValue();
		dataValue.setAddress(address);
		dataValue.setValue(value);
		dataValue.setTimestamp(timestamp);
		return dataValue;
	}

	@Test
	public void serializedValuesReadBack() throws IOException {
		byte[] bytes = PDataUtil.serializeDataValue(Arrays.asList(value("pump.speed", 21.5, 1000L), value("pump.on", true, 2000L)));
		List<PDataValue> values = PDataUtil.deserializeDataValue(new ByteArrayInputStream(bytes));
		assertEquals(2, values.size());
		assertEquals("pump.speed", values.get(0).getAddress());
		// 21.5 is boxed to a Double and compared with the value read back.
		assertEquals(21.5, values.get(0).getValue());
		assertEquals(1000L, values.get(0).getTimestamp());
		assertEquals("pump.on", values.get(1).getAddress());
		assertEquals(true, values.get(1).getValue());
		assertEquals(2000L, values.get(1).getTimestamp());
		// An empty list gives no bytes at all rather than an empty JSON array.
		assertEquals(0, PDataUtil.serializeDataValue(Collections.<PDataValue>emptyList()).length);
	}

	@Test
	public void rawTextIsKeptWhetherOrNotItParses() throws IOException {
		String json = "[{\"address\":\"tank.level\",\"value\":\"high\",\"timestamp\":5}]";
		PDataUtil.PDataDeserializationResult result = PDataUtil.deserializeDataValueReturnString(new ByteArrayInputStream(json.getBytes()));
		assertEquals(json, result.getPayLoadData());
		assertEquals("high", result.getValues().get(0).getValue());

		// A JSON object where a list of values is expected.
		String notValues = "{\"status\":\"ok\"}";
		result = PDataUtil.deserializeDataValueReturnString(new ByteArrayInputStream(notValues.getBytes()));
		assertNull(result.getValues());
		assertEquals(notValues, result.getPayLoadData());
		assertThrows(IOException.class, () -> PDataUtil.deserializeDataValue(new ByteArrayInputStream(notValues.getBytes())));
	}
}

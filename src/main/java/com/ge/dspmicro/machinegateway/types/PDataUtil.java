/*
 * Converts PData values between JSON bytes and PDataValue lists with one shared Jackson
 * ObjectMapper. Both readers drain the whole stream into memory, decode it as UTF-8 and parse a
 * JSON array. The variant that returns a string tolerates parse failure and keeps the raw text.
 * The writer builds the array by hand from each value's toString.
 */
package com.ge.dspmicro.machinegateway.types;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class PDataUtil {

	/**
	 * Pairs the parsed values, which are null when parsing failed, with the exact decoded JSON
	 * text.
	 */
	public static class PDataDeserializationResult {
		private List<PDataValue> values;
		private String payLoadData;

		public PDataDeserializationResult(List<PDataValue> values, String jsonString) {
			this.values = values;
			this.payLoadData = jsonString;
		}

		public List<PDataValue> getValues() {
			return values;
		}

		public void setValues(List<PDataValue> values) {
			this.values = values;
		}

		public String getPayLoadData() {
			return payLoadData;
		}

		public void setPayLoadData(String payLoadData) {
			this.payLoadData = payLoadData;
		}
		

	}

	private static ObjectMapper _mapper = new ObjectMapper();

	public static List<PDataValue> deserializeDataValue(InputStream inputStream) throws IOException {

		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    byte[] buffer = new byte[1024];
		    int length = 0;
		    // Reads until end of stream in 1 KB chunks and does not close the stream, so the
		    // caller owns it.
		    while ((length = inputStream.read(buffer)) != -1) {
		        baos.write(buffer, 0, length);
		    }
		    // Bytes are decoded as UTF-8, the JSON encoding.
		    String jsonString = new String(baos.toByteArray(), StandardCharsets.UTF_8);
		    		    
   	  		    
		// The anonymous subclass keeps the generic element type, so Jackson builds PDataValue
		// objects instead of maps.
		TypeReference<List<PDataValue>> typeRef = new TypeReference<List<PDataValue>>() {
		};
		

		// Malformed JSON surfaces as an IOException from Jackson.
		return _mapper.readValue(jsonString, typeRef);
	}
	
	public static PDataDeserializationResult deserializeDataValueReturnString(InputStream inputStream) throws IOException {

		 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    byte[] buffer = new byte[1024];
		    int length = 0;
		    while ((length = inputStream.read(buffer)) != -1) {
		        baos.write(buffer, 0, length);
		    }
		    String jsonString = new String(baos.toByteArray(), StandardCharsets.UTF_8);

		    		    	  		    
		TypeReference<List<PDataValue>> typeRef = new TypeReference<List<PDataValue>>() {
		};
		
		List<PDataValue> values = null; 
		try{
		 // Any parse failure is swallowed, so callers must check getValues for null.
		 values = _mapper.readValue(jsonString, typeRef);
		}catch(Exception e){
			// not a list of data values; values stay null and the raw payload is still returned
		}

		return new PDataDeserializationResult(values,jsonString);
	}

	
	public static byte[] serializeDataValue(List<PDataValue> pdataValueList) throws IOException {

		// An empty list yields zero bytes rather than "[]".
		if(pdataValueList.isEmpty())
			return new byte[0];

		 StringBuffer jsonString = new StringBuffer();
		    
		    jsonString.append('[');
		    for(PDataValue pdataValue : pdataValueList){
		    	
		    	// Element text is inserted verbatim from toString, with no escaping or Jackson
		    	// involvement.
		    	jsonString.append(pdataValue.toString());
		    	jsonString.append(',');
		    	
		    }
		    
		    // Drops the trailing comma. For values A and B, "[A,B," becomes "[A,B", and the next
		    // line appends "]".
		    jsonString.deleteCharAt(jsonString.length()-1);
		    
		    
		    jsonString.append(']');
		    
		    // Encoded as UTF-8, the JSON encoding.
		    return jsonString.toString().getBytes(StandardCharsets.UTF_8);
		
	}

}

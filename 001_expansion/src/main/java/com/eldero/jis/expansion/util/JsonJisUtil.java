/*
 * Static Jackson helpers that turn objects into JSON text, turn JSON text into an object or a
 * list, and read one field's text. Every call builds a new lenient mapper from getObjectMapper.
 * Every parse or write failure is logged and gives a null result instead of an exception, so
 * callers must check for null.
 */
package com.eldero.jis.expansion.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Json工具类
 */
public class JsonJisUtil {

	private static final Log LOGGER = LogFactory.getLog(JsonJisUtil.class);

	private static ObjectMapper getObjectMapper() {
		ObjectMapper objectMapper = new ObjectMapper();
		// Unknown JSON properties are ignored rather than failing, and unquoted field names and
		// single-quoted strings are accepted, so input like {name:'a'} still parses.
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		objectMapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		return objectMapper;
	}

	/**
	 * object change Json
	 * 
	 * @param object
	 * @return string
	 */
	public static String objectToString(Object object) {
		if (object == null)
			return null;
		ObjectMapper objectMapper = getObjectMapper();
		String jsonStr = null;
		try {
			jsonStr = objectMapper.writeValueAsString(object);
		} catch (Exception e) {
			LOGGER.error("ObjectToString error", e);
		}
		return jsonStr;
	}

	/**
	 * Json change to java object
	 * 
	 * @param json
	 * @param clazz
	 * @return object
	 */
	public static <T> T StringToObject(String json, Class<T> clazz) {
		// Null or empty text returns null without parsing; JSON that does not fit clazz is logged
		// and also gives null.
		if (json == null || json.length() == 0)
			return null;
		ObjectMapper objectMapper = getObjectMapper();
		T t = null;
		try {
			t = objectMapper.readValue(json, clazz);
		} catch (Exception e) {
			LOGGER.error("StringToObject error", e);
		}
		return t;
	}

	/**
	 * json to object
	 * 
	 * @param json
	 * @param clazz
	 * @return List<T>
	 */
	public static <T> List<T> StringToList(String json, Class<?>... clazz) {
		if (json == null || json.length() == 0)
			return null;
		ObjectMapper objectMapper = getObjectMapper();
		// The given classes become ArrayList's type parameters, so passing Foo.class describes
		// ArrayList<Foo> and each element of the JSON array is bound to Foo.
		JavaType javaType = objectMapper.getTypeFactory().constructParametricType(ArrayList.class, clazz);
		List<T> list = null;
		try {
			list = objectMapper.readValue(json, javaType);
		} catch (Exception e) {
			LOGGER.error("StringToObject error", e);
		}
		return list;
	}

	/**
	 * get json element
	 * 
	 * @param json
	 * @param key
	 * @return the text of the element found for key
	 */
	public static String getValue(String json, String key) {
		if (json == null || json.length() == 0)
			return null;
		if (key == null || key.length() == 0)
			return null;
		ObjectMapper objectMapper = getObjectMapper();
		String value = null;
		try {

			JsonNode jsonNode = objectMapper.readTree(json);
			// findPath searches the whole tree for the first field with this name, not just the
			// top level, so {a:{key:1}} gives "1"; when no field matches, Jackson returns a
			// missing node whose text is empty.
			jsonNode = jsonNode.findPath(key);
			if (jsonNode != null)
				value = jsonNode.asText();
		} catch (Exception e) {
			LOGGER.error("getValue error", e);
		}
		return value;
	}
}

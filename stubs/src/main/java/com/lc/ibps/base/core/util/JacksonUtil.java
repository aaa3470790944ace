// Stand-in for the platform's JacksonUtil: JSON through one Jackson ObjectMapper.
package com.lc.ibps.base.core.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String toJsonString(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Map或对象转换为DTO，null仍为null。
	 */
	public static <T> T getDTOByObject(Object o, Class<T> clazz) {
		return MAPPER.convertValue(o, clazz);
	}

	public static <T> List<T> getDTOListByObject(List list, Class<T> clazz) {
		return MAPPER.convertValue(list, listType(clazz));
	}

	/**
	 * JSON字符串转换为DTO，"null"为null。
	 */
	public static <T> T getDTO(String json, Class<T> clazz) {
		return read(json, MAPPER.constructType(clazz));
	}

	public static <T> List<T> getDTOList(String json, Class<T> clazz) {
		return read(json, listType(clazz));
	}

	private static JavaType listType(Class<?> clazz) {
		return MAPPER.getTypeFactory().constructCollectionType(List.class, clazz);
	}

	private static <T> T read(String json, JavaType type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

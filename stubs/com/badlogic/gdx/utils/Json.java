// Stand-in for libGDX's Json, written for this project: toJson writes an object's non-static,
// non-transient fields (its superclasses' first) by reflection, fromJson builds an object with its
// no-arg constructor and sets those fields back. Array, FloatArray, Java arrays, enums (by name),
// strings, numbers and booleans are written as plain JSON values; the element type of an Array
// field comes from its declared generic type. Where a value's class is not the declared one, the
// object carries a "class" member with the class name. Failures throw af (SerializationException).
package com.badlogic.gdx.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json
{
	private static final String TYPE_NAME = "class";

	public Json()
	{
	}

	/**
	 * This always writes standard JSON, with every name and string quoted and every serialized
	 * field present. libGDX's Json by default uses its minimal output form, which drops quotes
	 * where it can. It also leaves out fields that equal those of a newly constructed instance of
	 * the class.
	 */
	public String toJson(Object object)
	{
		java.lang.StringBuilder out = new java.lang.StringBuilder();
		writeValue(out, object, object == null ? null : object.getClass());
		return out.toString();
	}

	public <T> T fromJson(Class<T> type, String json)
	{
		if(json == null) throw new af("Error parsing JSON: no text");
		Object parsed = new Parser(json).parseDocument();
		@SuppressWarnings("unchecked")
		T result = (T)readValue(type, parsed);
		return result;
	}

	// ---- writing ----

	private void writeValue(java.lang.StringBuilder out, Object value, Type knownType)
	{
		if(value == null)
		{
			out.append("null");
			return;
		}
		Class<?> known = rawClass(knownType);
		Class<?> actual = value.getClass();
		if(value instanceof Enum) actual = ((Enum<?>)value).getDeclaringClass();
		if(value instanceof CharSequence)
		{
			writeString(out, value.toString());
		}
		else if(value instanceof Boolean || value instanceof Byte || value instanceof Short || value instanceof Integer
			|| value instanceof Long)
		{
			out.append(value);
		}
		else if(value instanceof Float || value instanceof Double)
		{
			double d = ((Number)value).doubleValue();
			if(Double.isNaN(d) || Double.isInfinite(d)) writeString(out, value.toString());
			else out.append(value);
		}
		else if(value instanceof Character)
		{
			writeString(out, value.toString());
		}
		else if(value instanceof Enum)
		{
			if(known != null && known != actual && known != Enum.class && !known.isPrimitive())
			{
				out.append('{');
				writeString(out, TYPE_NAME);
				out.append(':');
				writeString(out, actual.getName());
				out.append(',');
				writeString(out, "value");
				out.append(':');
				writeString(out, ((Enum<?>)value).name());
				out.append('}');
			}
			else writeString(out, ((Enum<?>)value).name());
		}
		else if(value instanceof Array)
		{
			Array<?> array = (Array<?>)value;
			Type elementType = typeArgument(knownType);
			out.append('[');
			for(int i = 0; i < array.size; i++)
			{
				if(i > 0) out.append(',');
				writeValue(out, array.items[i], elementType);
			}
			out.append(']');
		}
		else if(value instanceof FloatArray)
		{
			FloatArray array = (FloatArray)value;
			out.append('[');
			for(int i = 0; i < array.size; i++)
			{
				if(i > 0) out.append(',');
				writeValue(out, array.items[i], float.class);
			}
			out.append(']');
		}
		else if(actual.isArray())
		{
			int length = java.lang.reflect.Array.getLength(value);
			Class<?> component = actual.getComponentType();
			out.append('[');
			for(int i = 0; i < length; i++)
			{
				if(i > 0) out.append(',');
				writeValue(out, java.lang.reflect.Array.get(value, i), component);
			}
			out.append(']');
		}
		else
		{
			// Any class not handled above is written as an object of its reflected fields, and
			// that includes Java collections and maps. libGDX's Json writes collections as JSON
			// arrays and maps as JSON objects.
			out.append('{');
			boolean first = true;
			if(known == null || known != actual)
			{
				writeString(out, TYPE_NAME);
				out.append(':');
				writeString(out, actual.getName());
				first = false;
			}
			for(Field field : fields(actual).values())
			{
				Object fieldValue;
				try
				{
					fieldValue = field.get(value);
				}
				catch(IllegalAccessException ex)
				{
					throw new af("Error accessing field: " + field.getName() + " (" + actual.getName() + ")", ex);
				}
				if(!first) out.append(',');
				first = false;
				writeString(out, field.getName());
				out.append(':');
				writeValue(out, fieldValue, field.getGenericType());
			}
			out.append('}');
		}
	}

	private static void writeString(java.lang.StringBuilder out, String text)
	{
		out.append('"');
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			case '\b': out.append("\\b"); break;
			case '\f': out.append("\\f"); break;
			default:
				if(c < 0x20) out.append(String.format("\\u%04x", (int)c));
				else out.append(c);
			}
		}
		out.append('"');
	}

	// ---- reading ----

	@SuppressWarnings({"unchecked", "rawtypes"})
	private Object readValue(Type type, Object json)
	{
		if(json == null) return null;
		Class<?> raw = rawClass(type);
		if(json instanceof Map)
		{
			Map<String, Object> map = (Map<String, Object>)json;
			Object className = map.get(TYPE_NAME);
			if(className != null)
			{
				if(!(className instanceof String)) throw new af("Invalid class name: " + className);
				try
				{
					raw = Class.forName((String)className, true, Json.class.getClassLoader());
				}
				catch(ClassNotFoundException ex)
				{
					throw new af("Class not found: " + className, ex);
				}
				if(raw.isEnum()) return readValue(raw, map.get("value"));
			}
		}
		if(raw == null || raw == Object.class)
		{
			if(json instanceof String) return json;
			if(json instanceof Boolean) return json;
			if(json instanceof JsonNumber) return Float.valueOf(((JsonNumber)json).floatValue());
			if(json instanceof List) raw = Array.class;
			else throw new af("Unable to determine the type of a JSON object: " + json);
		}
		if(raw.isPrimitive()) raw = boxed(raw);
		try
		{
			if(raw == String.class || raw == CharSequence.class) return json.toString();
			if(raw == Boolean.class)
			{
				if(json instanceof Boolean) return json;
				return Boolean.valueOf(json.toString());
			}
			if(raw == Character.class)
			{
				if(json instanceof JsonNumber) return Character.valueOf((char)((JsonNumber)json).longValue());
				String text = json.toString();
				return text.isEmpty() ? Character.valueOf((char)0) : Character.valueOf(text.charAt(0));
			}
			if(Number.class.isAssignableFrom(raw))
			{
				JsonNumber number = json instanceof JsonNumber ? (JsonNumber)json : new JsonNumber(json.toString().trim());
				if(raw == Integer.class) return Integer.valueOf((int)number.longValue());
				if(raw == Short.class) return Short.valueOf((short)number.longValue());
				if(raw == Byte.class) return Byte.valueOf((byte)number.longValue());
				if(raw == Long.class) return Long.valueOf(number.longValue());
				if(raw == Double.class) return Double.valueOf(Double.parseDouble(number.text));
				return Float.valueOf(Float.parseFloat(number.text));
			}
			if(raw.isEnum())
			{
				String name = json.toString();
				for(Object constant : raw.getEnumConstants())
					if(((Enum<?>)constant).name().equals(name)) return constant;
				throw new af("Enum value not found: " + name + " (" + raw.getName() + ")");
			}
			if(raw == Array.class)
			{
				List<Object> list = asList(json, raw);
				Type elementType = typeArgument(type);
				Array array = new Array();
				for(Object element : list) array.add(readValue(elementType, element));
				return array;
			}
			if(raw == FloatArray.class)
			{
				List<Object> list = asList(json, raw);
				FloatArray array = new FloatArray();
				for(Object element : list) array.add(((Float)readValue(float.class, element)).floatValue());
				return array;
			}
			if(raw.isArray())
			{
				List<Object> list = asList(json, raw);
				Type componentType = type instanceof GenericArrayType ? ((GenericArrayType)type).getGenericComponentType() : raw.getComponentType();
				Object array = java.lang.reflect.Array.newInstance(raw.getComponentType(), list.size());
				for(int i = 0; i < list.size(); i++)
					java.lang.reflect.Array.set(array, i, readValue(componentType, list.get(i)));
				return array;
			}
			// A JSON array meant for a Java collection field ends here with an exception, because
			// reading has no collection or map case, unlike libGDX's Json.
			if(!(json instanceof Map)) throw new af("Expected a JSON object for " + raw.getName() + " but found: " + json);
			Object object = newInstance(raw);
			Map<String, Field> fields = fields(raw);
			for(Map.Entry<String, Object> entry : ((Map<String, Object>)json).entrySet())
			{
				if(entry.getKey().equals(TYPE_NAME)) continue;
				Field field = fields.get(entry.getKey());
				if(field == null) throw new af("Field not found: " + entry.getKey() + " (" + raw.getName() + ")");
				Object value = readValue(field.getGenericType(), entry.getValue());
				if(value == null && field.getType().isPrimitive()) continue;
				try
				{
					field.set(object, value);
				}
				catch(IllegalAccessException | IllegalArgumentException ex)
				{
					throw new af("Error setting field: " + field.getName() + " (" + raw.getName() + ")", ex);
				}
			}
			return object;
		}
		catch(NumberFormatException ex)
		{
			throw new af("Invalid number for " + raw.getName() + ": " + json, ex);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Object> asList(Object json, Class<?> type)
	{
		if(!(json instanceof List)) throw new af("Expected a JSON array for " + type.getName() + " but found: " + json);
		return (List<Object>)json;
	}

	private static Object newInstance(Class<?> type)
	{
		if(type.isInterface() || Modifier.isAbstract(type.getModifiers()))
			throw new af("Class cannot be created (abstract): " + type.getName());
		Constructor<?> constructor;
		try
		{
			constructor = type.getDeclaredConstructor();
		}
		catch(NoSuchMethodException ex)
		{
			throw new af("Class cannot be created (missing no-arg constructor): " + type.getName(), ex);
		}
		try
		{
			constructor.setAccessible(true);
			return constructor.newInstance();
		}
		catch(ReflectiveOperationException | RuntimeException ex)
		{
			throw new af("Error constructing instance of class: " + type.getName(), ex);
		}
	}

	/**
	 * One cache is shared by every Json instance in this stub, whereas libGDX's Json keeps its
	 * field cache per instance.
	 */
	private static final Map<Class<?>, Map<String, Field>> fieldCache = new java.util.concurrent.ConcurrentHashMap<Class<?>, Map<String, Field>>();

	/** The serialized fields of the class: non-static, non-transient, non-synthetic, superclasses first. */
	private static Map<String, Field> fields(Class<?> type)
	{
		Map<String, Field> cached = fieldCache.get(type);
		if(cached != null) return cached;
		ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
		for(Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) classes.add(0, c);
		Map<String, Field> result = new LinkedHashMap<String, Field>();
		for(Class<?> c : classes)
		{
			for(Field field : c.getDeclaredFields())
			{
				int modifiers = field.getModifiers();
				if(Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
				field.setAccessible(true);
				result.put(field.getName(), field);
			}
		}
		fieldCache.put(type, result);
		return result;
	}

	private static Class<?> rawClass(Type type)
	{
		if(type instanceof Class) return (Class<?>)type;
		if(type instanceof ParameterizedType) return rawClass(((ParameterizedType)type).getRawType());
		if(type instanceof GenericArrayType)
		{
			Class<?> component = rawClass(((GenericArrayType)type).getGenericComponentType());
			return component == null ? Object[].class : java.lang.reflect.Array.newInstance(component, 0).getClass();
		}
		if(type instanceof WildcardType) return rawClass(((WildcardType)type).getUpperBounds()[0]);
		return null;
	}

	/** The first type argument of a parameterized type (the element type of an Array), or null. */
	private static Type typeArgument(Type type)
	{
		if(type instanceof ParameterizedType) return ((ParameterizedType)type).getActualTypeArguments()[0];
		return null;
	}

	private static Class<?> boxed(Class<?> primitive)
	{
		if(primitive == int.class) return Integer.class;
		if(primitive == float.class) return Float.class;
		if(primitive == boolean.class) return Boolean.class;
		if(primitive == short.class) return Short.class;
		if(primitive == long.class) return Long.class;
		if(primitive == double.class) return Double.class;
		if(primitive == byte.class) return Byte.class;
		return Character.class;
	}

	/** A JSON number, kept as its text so that each target type parses it exactly. */
	private static final class JsonNumber
	{
		final String text;

		JsonNumber(String text)
		{
			this.text = text;
		}

		long longValue()
		{
			if(text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) return Long.parseLong(text);
			return (long)Double.parseDouble(text);
		}

		float floatValue()
		{
			return Float.parseFloat(text);
		}

		@Override
		public String toString()
		{
			return text;
		}
	}

	/** Reads JSON text into maps (objects), lists (arrays), strings, JsonNumbers, booleans and null. */
	private static final class Parser
	{
		private final String text;
		private int pos;

		Parser(String text)
		{
			this.text = text;
		}

		/**
		 * Only standard JSON is accepted, so comments and unquoted names or strings raise an
		 * error. libGDX's JsonReader accepts both.
		 */
		Object parseDocument()
		{
			skipSpace();
			Object value = parseValue();
			skipSpace();
			if(pos < text.length()) throw error("Unexpected text after the value");
			return value;
		}

		private af error(String message)
		{
			return new af("Error parsing JSON: " + message + " at offset " + pos);
		}

		private void skipSpace()
		{
			while(pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
		}

		private Object parseValue()
		{
			if(pos >= text.length()) throw error("Unexpected end of text");
			char c = text.charAt(pos);
			if(c == '{') return parseObject();
			if(c == '[') return parseArray();
			if(c == '"') return parseString();
			if(c == '-' || (c >= '0' && c <= '9')) return parseNumber();
			if(text.startsWith("true", pos))
			{
				pos += 4;
				return Boolean.TRUE;
			}
			if(text.startsWith("false", pos))
			{
				pos += 5;
				return Boolean.FALSE;
			}
			if(text.startsWith("null", pos))
			{
				pos += 4;
				return null;
			}
			throw error("Unexpected character '" + c + "'");
		}

		private Map<String, Object> parseObject()
		{
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			pos++;
			skipSpace();
			if(pos < text.length() && text.charAt(pos) == '}')
			{
				pos++;
				return map;
			}
			while(true)
			{
				skipSpace();
				if(pos >= text.length() || text.charAt(pos) != '"') throw error("Expected a member name");
				String name = parseString();
				skipSpace();
				expect(':');
				skipSpace();
				map.put(name, parseValue());
				skipSpace();
				if(pos < text.length() && text.charAt(pos) == ',')
				{
					pos++;
					continue;
				}
				expect('}');
				return map;
			}
		}

		private List<Object> parseArray()
		{
			List<Object> list = new ArrayList<Object>();
			pos++;
			skipSpace();
			if(pos < text.length() && text.charAt(pos) == ']')
			{
				pos++;
				return list;
			}
			while(true)
			{
				skipSpace();
				list.add(parseValue());
				skipSpace();
				if(pos < text.length() && text.charAt(pos) == ',')
				{
					pos++;
					continue;
				}
				expect(']');
				return list;
			}
		}

		private void expect(char c)
		{
			if(pos >= text.length() || text.charAt(pos) != c) throw error("Expected '" + c + "'");
			pos++;
		}

		private String parseString()
		{
			java.lang.StringBuilder out = new java.lang.StringBuilder();
			pos++;
			while(true)
			{
				if(pos >= text.length()) throw error("Unterminated string");
				char c = text.charAt(pos++);
				if(c == '"') return out.toString();
				if(c != '\\')
				{
					out.append(c);
					continue;
				}
				if(pos >= text.length()) throw error("Unterminated string");
				char e = text.charAt(pos++);
				switch(e)
				{
				case 'n': out.append('\n'); break;
				case 'r': out.append('\r'); break;
				case 't': out.append('\t'); break;
				case 'b': out.append('\b'); break;
				case 'f': out.append('\f'); break;
				case 'u':
					if(pos + 4 > text.length()) throw error("Bad unicode escape");
					try
					{
						out.append((char)Integer.parseInt(text.substring(pos, pos + 4), 16));
					}
					catch(NumberFormatException ex)
					{
						throw error("Bad unicode escape");
					}
					pos += 4;
					break;
				default: out.append(e);
				}
			}
		}

		private JsonNumber parseNumber()
		{
			int start = pos;
			if(text.charAt(pos) == '-') pos++;
			while(pos < text.length())
			{
				char c = text.charAt(pos);
				if((c >= '0' && c <= '9') || c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') pos++;
				else break;
			}
			String number = text.substring(start, pos);
			try
			{
				Double.parseDouble(number);
			}
			catch(NumberFormatException ex)
			{
				throw error("Bad number '" + number + "'");
			}
			return new JsonNumber(number);
		}
	}
}

package com.cyratra.android.tblnative.blison;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapters reading String, the primitive types and their boxes out of a JSON object.
 */
public final class TypeAdapters {

    private static final Map<Class<?>, BaseTypeAdapter> ADAPTERS = new HashMap<>();

    static {
        BaseTypeAdapter string = new BaseTypeAdapter(String.class, value -> value);
        BaseTypeAdapter bool = new BaseTypeAdapter(Boolean.class, value -> value);
        BaseTypeAdapter character = new BaseTypeAdapter(String.class,
                value -> ((String) value).length() == 1 ? ((String) value).charAt(0) : null);
        BaseTypeAdapter integer = new BaseTypeAdapter(Number.class, value -> ((Number) value).intValue());
        BaseTypeAdapter longer = new BaseTypeAdapter(Number.class, value -> ((Number) value).longValue());
        BaseTypeAdapter doubler = new BaseTypeAdapter(Number.class, value -> ((Number) value).doubleValue());
        BaseTypeAdapter floater = new BaseTypeAdapter(Number.class, value -> ((Number) value).floatValue());
        BaseTypeAdapter shorter = new BaseTypeAdapter(Number.class, value -> ((Number) value).shortValue());
        BaseTypeAdapter byter = new BaseTypeAdapter(Number.class, value -> ((Number) value).byteValue());
        ADAPTERS.put(String.class, string);
        ADAPTERS.put(boolean.class, bool);
        ADAPTERS.put(Boolean.class, bool);
        ADAPTERS.put(char.class, character);
        ADAPTERS.put(Character.class, character);
        ADAPTERS.put(int.class, integer);
        ADAPTERS.put(Integer.class, integer);
        ADAPTERS.put(long.class, longer);
        ADAPTERS.put(Long.class, longer);
        ADAPTERS.put(double.class, doubler);
        ADAPTERS.put(Double.class, doubler);
        ADAPTERS.put(float.class, floater);
        ADAPTERS.put(Float.class, floater);
        ADAPTERS.put(short.class, shorter);
        ADAPTERS.put(Short.class, shorter);
        ADAPTERS.put(byte.class, byter);
        ADAPTERS.put(Byte.class, byter);
    }

    private TypeAdapters() {
    }

    /**
     * The adapter for a type, or null when there is none.
     */
    static BaseTypeAdapter get(Class<?> type) {
        return ADAPTERS.get(type);
    }

    /**
     * Reads the value under a key when it is of the adapter's JSON kind; any other value (a missing
     * key, JSON null, another kind) gives null. Numbers are narrowed to the field's type.
     */
    public static class BaseTypeAdapter {

        /** Turns a value of the adapter's JSON kind into the field's type (null: not readable). */
        interface Converter {
            Object convert(Object value);
        }

        private final Class<?> mJsonKind;
        private final Converter mConverter;

        BaseTypeAdapter(Class<?> jsonKind, Converter converter) {
            mJsonKind = jsonKind;
            mConverter = converter;
        }

        public Object extractData(String key, JSONObject json) {
            Object value = json.opt(key);
            return mJsonKind.isInstance(value) ? mConverter.convert(value) : null;
        }
    }
}

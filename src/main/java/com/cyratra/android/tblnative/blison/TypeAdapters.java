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
        BaseTypeAdapter string = new BaseTypeAdapter(String.class);
        BaseTypeAdapter bool = new BaseTypeAdapter(Boolean.class);
        BaseTypeAdapter character = new BaseTypeAdapter(String.class) {
            @Override
            protected Object convert(Object value) {
                String text = (String) value;
                return text.length() == 1 ? text.charAt(0) : null;
            }
        };
        BaseTypeAdapter integer = new NumberAdapter() {
            @Override
            protected Object convert(Object value) {
                return ((Number) value).intValue();
            }
        };
        BaseTypeAdapter longer = new NumberAdapter() {
            @Override
            protected Object convert(Object value) {
                return ((Number) value).longValue();
            }
        };
        BaseTypeAdapter doubler = new NumberAdapter() {
            @Override
            protected Object convert(Object value) {
                return ((Number) value).doubleValue();
            }
        };
        BaseTypeAdapter floater = new NumberAdapter() {
            @Override
            protected Object convert(Object value) {
                return ((Number) value).floatValue();
            }
        };
        BaseTypeAdapter shorter = new NumberAdapter() {
            @Override
            protected Object convert(Object value) {
                return ((Number) value).shortValue();
            }
        };
        BaseTypeAdapter byter = new NumberAdapter() {
            @Override
            protected Object convert(Object value) {
                return ((Number) value).byteValue();
            }
        };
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

        private final Class<?> mJsonKind;

        BaseTypeAdapter(Class<?> jsonKind) {
            mJsonKind = jsonKind;
        }

        public Object extractData(String key, JSONObject json) {
            Object value = json.opt(key);
            return mJsonKind.isInstance(value) ? convert(value) : null;
        }

        protected Object convert(Object value) {
            return value;
        }
    }

    private abstract static class NumberAdapter extends BaseTypeAdapter {

        NumberAdapter() {
            super(Number.class);
        }
    }
}

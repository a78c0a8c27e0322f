/*
 * Builds Java objects from JSON text or a JSONObject by reflection. fromJson hands the work to
 * convertFromJson. That method either creates an instance of the target type and fills its fields
 * key by key, or, when no instance can be made, tries to build a HashMap keyed by the JSON keys.
 * For each matched field it tries a type-adapter value first, then a JSON array turned into a
 * list, then a nested object parsed by recursing into fromJson. After the default filling, a
 * callback registered for the target type can adjust the instance, and failures are logged and
 * returned as null.
 */
package com.cyratra.android.tblnative.blison;

import android.text.TextUtils;

import com.cyratra.android.utils.TBLLogger;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlisonDeserialize extends BaseBlisonConverter {

    private static final String TAG = BlisonDeserialize.class.getSimpleName();

    /**
     * Per-type callbacks that run after reflective filling. The map stays null until the first
     * registerTypeAdapter call, so every reader checks it for null.
     */
    private HashMap<Type, OnDeserializeConverterCallback> mCustomAdapters;

    public BlisonDeserialize(boolean enableCamelCaseHandling) {
        super(enableCamelCaseHandling);
    }

    @SuppressWarnings("unchecked")
    public <T> T fromJson(final String json, final Type classOfT) {
        if (json == null) {
            return null;
        }

        // Malformed JSON text makes the JSONObject constructor throw, and the catch logs it and
        // returns null, as for any other conversion failure.
        try {
            return (T) convertFromJson(new JSONObject(json), classOfT);
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("Failed to convert json to class type = %s, exception = %s", classOfT.toString(), e.getLocalizedMessage()));
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T fromJson(final JSONObject json, final Type classOfT) {
        if (json == null) {
            return null;
        }
        // There is no try here because convertFromJson catches its own exceptions, so a failed
        // conversion also yields null.
        return (T) convertFromJson(json, classOfT);
    }

    /**
     * Registering the same type again replaces the earlier callback, since the map holds one entry
     * per type.
     */
    public void registerTypeAdapter(final Type type, final OnDeserializeConverterCallback callback) {
        if (mCustomAdapters == null) {
            mCustomAdapters = new HashMap<>();
        }
        mCustomAdapters.put(type, callback);
    }

    @SuppressWarnings("unchecked")
    private Object convertFromJson(JSONObject json, Type type) {
        try {
            // A null instance means the type could not be instantiated directly, which sends it
            // down the map path instead.
            Object instance = getClassInstanceWithAccessibilityByType(type);
            if (instance != null) {
                // One key that throws while being read aborts the whole object, so a partly filled
                // instance is not returned from here.
                if (!successDeserializeJSONObjectToField(json, instance)) {
                    return null;
                }
                // This runs after the default filling, so the callback sees, and may overwrite,
                // the values already set from the JSON.
                handleCustomAdapterDeserialization(json, type, instance);
                return instance;
            } else {
                return handleIfMap(type, json);
            }
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("de-Serializing data= %s failed with exception= %s", json.toString(), e.getLocalizedMessage()));
            return null;
        }
    }

    private boolean successDeserializeJSONObjectToField(JSONObject json, Object currentObject) {
        Iterator<String> jsonKeys = json.keys();
        while (jsonKeys.hasNext()) {
            Field[] fields = getAllClassFields(currentObject);

            if (fields != null) {
                String jsonKey = jsonKeys.next();
                try {

                    Field field = findFieldBySerializedNameOrFieldName(fields, jsonKey);
                    if (field != null) {
                        makeAttemptsToDeserializeWithDifferentObjectsTypes(json, currentObject, jsonKey, field);
                    } else {
                        // Keys with no matching field are dropped, except when the target itself
                        // is a Map, where each key is stored with the string form of its value.
                        if (currentObject instanceof Map) {
                            String value = json.getString(jsonKey);
                            ((Map) currentObject).put(jsonKey, value);
                        }
                    }
                } catch (Exception e) {
                    TBLLogger.e(TAG, "Failed parsing " + jsonKey);
                    return false;
                }

            }
        }
        return true;
    }

    private void makeAttemptsToDeserializeWithDifferentObjectsTypes(JSONObject json, Object currentObject, String jsonKey, Field field) throws JSONException {
        // The attempts run in order: a type-adapter value, then a JSON array as a list, then a
        // nested object. A value that fits none of these leaves the field unchanged.
        if (!succeededSaveAsPrimitive(field, jsonKey, currentObject, json)) {
            // getString gives the JSON text of a nested array or object, so its first non-blank
            // character tells which shape follows.
            String jsonToString = json.getString(jsonKey);
            Type fieldType = field.getGenericType();
            //try to save as ArrayList
            if (!succeededSaveAsArrayList(field, fieldType, jsonToString, currentObject)) {
                //try to save as a pre-defined class
                if (jsonToString.trim().startsWith("{")) {
                    // Recurses through fromJson, so a nested object that fails to convert is set
                    // on the field as null.
                    Object object = fromJson(json.getJSONObject(jsonKey), fieldType);
                    setDataToClassObject(field, currentObject, object);
                }
            }
        }
    }

    private boolean succeededSaveAsArrayList(Field field, Type type, String jsonData, Object currentObject) {
        if (jsonData.trim().startsWith("[")) {
            try {
                JSONArray jsonArray = new JSONArray(jsonData);
                // The element type is the first type argument, for example Foo for List<Foo>. A
                // field type without type arguments fails this cast, and the catch below returns
                // false.
                Type genericTypesClass = ((ParameterizedType) type).getActualTypeArguments()[0];
                ArrayList arrayList = createListOfType(genericTypesClass.getClass());
                for (int index = 0; index < jsonArray.length(); index++) {
                    // Each element must be a JSON object, because a primitive element makes
                    // getJSONObject throw and abandons the whole list. Elements that convert to
                    // null are skipped, so two objects with one failing give a one-item list.
                    Object value = fromJson(jsonArray.getJSONObject(index), genericTypesClass);
                    if (value != null) {
                        arrayList.add(value);
                    }
                }
                setDataToClassObject(field, currentObject, arrayList);
                return true;

            } catch (Exception e) {
                TBLLogger.e(TAG, "Failed to parse value to JSONArray error message " + e.getLocalizedMessage());
                return false;
            }
        }
        return false;
    }

    private void handleCustomAdapterDeserialization(JSONObject json, Type type, Object tempInstance) {
        // The callback is looked up by Type equality, so it fires only when the target type equals
        // the one it was registered with.
        if (mCustomAdapters != null && mCustomAdapters.containsKey(type)) {
            OnDeserializeConverterCallback customAdapterDeserialize = mCustomAdapters.get(type);
            if (customAdapterDeserialize != null) {
                customAdapterDeserialize.onDeserialize(json, tempInstance);
            }
        }
    }

    private Field findFieldBySerializedNameOrFieldName(Field[] fields, String jsonKey) {
        for (Field field : fields) {
            if (field != null
                    && fieldAllowedForSerializeOrDeserialize(field)
                    && isKeyAndFieldAreAMatch(field, jsonKey)) {
                // The first field that passes both checks wins, so the order of the array from
                // getAllClassFields decides between duplicates.
                return field;
            }
        }
        return null;
    }

    private boolean isKeyAndFieldAreAMatch(Field field, String jsonKey) {
        SerializedName serializedName = field.getAnnotation(SerializedName.class);
        // A field matches either its SerializedName value or its own Java name, because the
        // annotation does not hide the Java name.
        if (serializedName != null && serializedName.value().equals(jsonKey)) {
            return true;
        }

        if (TextUtils.isEmpty(field.getName())) {
            return false;
        } else {
            return field.getName().equals(jsonKey);
        }
    }

    private Object handleIfMap(Type type, JSONObject json) throws Exception {
        // Only types whose raw class can accept a HashMap, such as Map or HashMap, are treated as
        // maps, and anything else gives null.
        boolean hashMapInstanceMatch = JsonTypes.getRawType(type).isAssignableFrom(HashMap.class);
        if (hashMapInstanceMatch) {
            JsonTypes.ParameterizedTypeImpl typeTemp = (JsonTypes.ParameterizedTypeImpl) JsonTypes.canonicalize(type);
            Type[] types = typeTemp.getActualTypeArguments();
            // The key and value instances are made only to learn their classes for building the
            // map and reading values.
            Object key = getClassInstanceWithAccessibilityByType(types[0]);
            Object value = getClassInstanceWithAccessibilityByType(types[1]);

            if (key != null && value != null) {
                Class valueClz = value.getClass();
                HashMap<Object, Object> result = createHashMapWithSpecificTypes(key.getClass(), valueClz);
                Iterator<String> jsonKeys = json.keys();
                while (jsonKeys.hasNext()) {
                    String innerKey = jsonKeys.next();
                    // Each value is first read through a type adapter for the value class. If that
                    // gives nothing, the value is parsed as a nested object, and one failing
                    // nested value makes the whole map null.
                    Object adapterValue = parseJsonValueByTypeAdapter(valueClz, innerKey, json);
                    if (adapterValue != null) {
                        // Keys are put as the JSON key strings, whatever the declared key type.
                        result.put(innerKey, adapterValue);
                    } else {
                        Object data = fromJson(json.getJSONObject(innerKey), valueClz);
                        if (data != null) {
                            result.put(innerKey, data);
                        } else {
                            return null;
                        }
                    }
                }
                return result;
            }
        }
        return null;
    }

    private boolean succeededSaveAsPrimitive(Field field, String jsonKey, Object currentObject, JSONObject json) {
        Object primitiveValue = parseJsonValueByTypeAdapter(field.getType(), jsonKey, json);
        // Null means no adapter handles the field's type, or the adapter extracted nothing, so the
        // caller moves on to the array and object attempts.
        if (primitiveValue == null) {
            return false;
        }

        Object value = parseJsonValueByTypeAdapter(field.getType(), jsonKey, json);
        // A failed set also returns false, which likewise sends the caller to the other attempts.
        return setDataToClassObject(field, currentObject, value);
    }

    private Object parseJsonValueByTypeAdapter(Class type, String key, JSONObject json) {
        if (key == null || json == null) {
            return null;
        }
        // Returns null when there is no adapter for the class, as well as for a null key or json.
        TypeAdapters.BaseTypeAdapter typeAdapter = getTypeAdapter(type);
        if (typeAdapter != null) {
            return typeAdapter.extractData(key, json);
        }

        return null;
    }


    private static boolean setDataToClassObject(Field field, Object currentObject, Object data) {
        try {
            // The previous accessibility is restored after writing, so a field that was
            // inaccessible stays that way after a successful set.
            if (field.isAccessible()) {
                field.set(currentObject, data);
            } else {
                field.setAccessible(true);
                field.set(currentObject, data);
                field.setAccessible(false);
            }
        } catch (Exception e) {
            TBLLogger.e(TAG, "Failed to set data to class object");
            // A failure is logged and reported as false rather than thrown, which lets callers
            // fall through to other attempts.
            return false;
        }
        return true;
    }

    /**
     * Receives the source JSON and the instance already filled by reflection, so it can set values
     * the default rules cannot.
     */
    public interface OnDeserializeConverterCallback {

        void onDeserialize(JSONObject json, Object objectToFill);
    }
}

package com.cyratra.android.tblnative.blison;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The reflection helpers shared by the JSON converters.
 */
public class BaseBlisonConverter {

    protected final boolean mEnableCamelCaseHandling;

    public BaseBlisonConverter(boolean enableCamelCaseHandling) {
        mEnableCamelCaseHandling = enableCamelCaseHandling;
    }

    /**
     * A new instance of the type's class, made through its no-argument constructor (made
     * accessible). Null for an interface, an abstract class or a class without such a constructor.
     */
    protected Object getClassInstanceWithAccessibilityByType(Type type) {
        try {
            Class<?> clazz = JsonTypes.getRawType(type);
            if (clazz.isInterface()) {
                return null;
            }
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The declared fields of the object's class and of all its superclasses.
     */
    protected Field[] getAllClassFields(Object object) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            Collections.addAll(fields, clazz.getDeclaredFields());
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * Only instance fields take part: static and transient fields are left out.
     */
    protected boolean fieldAllowedForSerializeOrDeserialize(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers);
    }

    /**
     * An empty list for elements of the given class.
     */
    protected <T> ArrayList<T> createListOfType(Class<T> type) {
        return new ArrayList<>();
    }

    /**
     * An empty map for entries of the given key and value classes.
     */
    protected HashMap<Object, Object> createHashMapWithSpecificTypes(Class<?> keyType, Class<?> valueType) {
        return new HashMap<>();
    }

    protected TypeAdapters.BaseTypeAdapter getTypeAdapter(Class<?> type) {
        return TypeAdapters.get(type);
    }
}

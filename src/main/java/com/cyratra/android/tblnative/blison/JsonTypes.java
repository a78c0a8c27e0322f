package com.cyratra.android.tblnative.blison;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Arrays;
import java.util.Objects;

/**
 * Helpers for reflection types.
 */
public final class JsonTypes {

    private JsonTypes() {
    }

    /**
     * The class behind a type: a parameterized type gives its raw class, a wildcard its upper
     * bound's, a type variable Object. Other kinds (generic arrays) are not supported.
     */
    public static Class<?> getRawType(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        } else if (type instanceof WildcardType) {
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        } else if (type instanceof TypeVariable) {
            return Object.class;
        }
        throw new IllegalArgumentException("Unsupported type " + type);
    }

    /**
     * A parameterized type becomes a ParameterizedTypeImpl (its arguments canonicalized too); any
     * other type is returned as it is.
     */
    public static Type canonicalize(Type type) {
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            return new ParameterizedTypeImpl(p.getOwnerType(), p.getRawType(), p.getActualTypeArguments());
        }
        return type;
    }

    public static final class ParameterizedTypeImpl implements ParameterizedType {

        private final Type mOwnerType;
        private final Type mRawType;
        private final Type[] mTypeArguments;

        ParameterizedTypeImpl(Type ownerType, Type rawType, Type[] typeArguments) {
            mOwnerType = ownerType == null ? null : canonicalize(ownerType);
            mRawType = canonicalize(rawType);
            mTypeArguments = new Type[typeArguments.length];
            for (int i = 0; i < typeArguments.length; i++) {
                mTypeArguments[i] = canonicalize(typeArguments[i]);
            }
        }

        @Override
        public Type[] getActualTypeArguments() {
            return mTypeArguments.clone();
        }

        @Override
        public Type getRawType() {
            return mRawType;
        }

        @Override
        public Type getOwnerType() {
            return mOwnerType;
        }

        // Equal to any ParameterizedType of the same declaration and arguments, as the interface asks.
        @Override
        public boolean equals(Object other) {
            if (!(other instanceof ParameterizedType)) {
                return false;
            }
            ParameterizedType p = (ParameterizedType) other;
            return Objects.equals(mOwnerType, p.getOwnerType()) && mRawType.equals(p.getRawType())
                    && Arrays.equals(mTypeArguments, p.getActualTypeArguments());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(mTypeArguments) ^ mRawType.hashCode() ^ Objects.hashCode(mOwnerType);
        }
    }
}

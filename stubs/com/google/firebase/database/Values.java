// Part of the Firebase Realtime Database stand-in: turns objects into the tree and back. A bean is
// stored under its getters' names with the leading capitals lowered (getMed -> "med",
// getR_Post -> "r_Post"), null properties left out, and read back through its setters.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

class Values {

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> tree = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) tree.put(String.valueOf(entry.getKey()), child);
            }
            return tree.isEmpty() ? null : tree;
        }
        // Only getX methods are read; is-getters, public fields and the @Exclude and @PropertyName
        // annotations, which the real mapper honors, are ignored.
        for (Method method : value.getClass().getMethods()) {
            if (method.getName().startsWith("get") && method.getParameterCount() == 0
                    && !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                try {
                    Object child = toTree(method.invoke(value));
                    if (child != null) tree.put(propertyName(method.getName()), child);
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException(e.toString());
                }
            }
        }
        return tree.isEmpty() ? null : tree;
    }

    static <T> T fromTree(Object value, Class<T> type) {
        if (value == null) return null;
        // Leaves are cast, not converted, so reading a stored Integer as Long throws
        // ClassCastException, where the real mapper converts between number types.
        if (!(value instanceof Map)) return type.cast(value);
        if (type.isAssignableFrom(Map.class)) return type.cast(value);
        try {
            T bean = type.getConstructor().newInstance();
            for (Method method : type.getMethods()) {
                if (method.getName().startsWith("set") && method.getParameterCount() == 1) {
                    Object field = ((Map<?, ?>) value).get(propertyName(method.getName()));
                    if (field != null) method.invoke(bean, field);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(e.toString());
        }
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    private static String propertyName(String accessor) {
        char[] chars = accessor.substring(3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}

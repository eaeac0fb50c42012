package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the firebase-database stand-in: turns written values into the stand-in's JSON tree
 * (Maps, String, Boolean, Long, Double; objects by their getters and public fields) and tree values
 * back into plain values or into classes (by their setters, else their fields), as Firebase does.
 */
final class ValueMapper {

    private ValueMapper() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 1e15 ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // ServerValue.TIMESTAMP becomes this device's clock at the moment of conversion, where
            // Firebase has the server write its own time.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return System.currentTimeMillis();
            Map<String, Object> tree = new HashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Any key type is turned into text here, so an Integer key 7 becomes "7", where
                // Firebase rejects maps whose keys are not strings.
                String key = String.valueOf(entry.getKey());
                if (key.isEmpty() || key.matches(".*[/.#$\\[\\]].*"))
                    throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
                Object child = toTree(entry.getValue());
                if (child != null) tree.put(key, child);
            }
            return tree.isEmpty() ? null : tree;
        }
        if (value instanceof Collection) {
            Map<String, Object> indexed = new HashMap<>();
            int index = 0;
            for (Object item : (Collection<?>) value) indexed.put(String.valueOf(index++), item);
            return toTree(indexed);
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value.getClass().isArray())
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        return toTree(beanToMap(value));
    }

    /** A deep copy; a map whose keys are mostly the indexes 0..n becomes a List, as Firebase reads arrays. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean indexed = true;
        for (Object key : map.keySet()) {
            Integer index = DataSnapshot.intKey((String) key);
            if (index == null || index < 0) {
                indexed = false;
                break;
            }
            max = Math.max(max, index);
        }
        if (indexed && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) copy.put((String) entry.getKey(), toPlain(entry.getValue()));
        return copy;
    }

    static Object convert(Object node, Type type) {
        Class<?> raw = rawClass(type);
        if (node == null) return null;
        if (raw == Object.class) return toPlain(node);
        if (raw == String.class) {
            if (node instanceof String) return node;
            throw failure(node, raw);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (node instanceof Boolean) return node;
            throw failure(node, raw);
        }
        if (raw == Integer.class || raw == int.class || raw == Long.class || raw == long.class
                || raw == Double.class || raw == double.class || raw == Float.class || raw == float.class) {
            if (!(node instanceof Number)) throw failure(node, raw);
            Number number = (Number) node;
            // intValue wraps a long outside the int range without notice, so 4294967297 becomes 1,
            // where Firebase throws a DatabaseException for a number outside the 32-bit range.
            if (raw == Integer.class || raw == int.class) return number.intValue();
            if (raw == Long.class || raw == long.class) return number.longValue();
            if (raw == Float.class || raw == float.class) return number.floatValue();
            return number.doubleValue();
        }
        if (raw.isEnum()) {
            if (!(node instanceof String)) throw failure(node, raw);
            return enumValue(raw, (String) node);
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(node instanceof Map)) throw failure(node, raw);
            @SuppressWarnings("unchecked")
            Map<String, Object> map = raw.isInterface() ? new HashMap<String, Object>() : (Map<String, Object>) instantiate(raw);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
                map.put((String) entry.getKey(), convert(entry.getValue(), typeArgument(type, 1)));
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Object plain = toPlain(node);
            if (!(plain instanceof List)) throw failure(node, raw);
            @SuppressWarnings("unchecked")
            Collection<Object> items = raw.isInterface() ? new ArrayList<Object>() : (Collection<Object>) instantiate(raw);
            for (Object item : (List<?>) plain) items.add(convert(item, typeArgument(type, 0)));
            return items;
        }
        if (!(node instanceof Map)) throw failure(node, raw);
        Object bean = instantiate(raw);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
            setProperty(bean, (String) entry.getKey(), entry.getValue());
        return bean;
    }

    private static void setProperty(Object bean, String key, Object node) {
        Class<?> type = bean.getClass();
        try {
            for (Method method : type.getMethods()) {
                if (method.getParameterTypes().length == 1 && method.getName().startsWith("set")
                        && !Modifier.isStatic(method.getModifiers())
                        && propertyName(method.getName().substring(3)).equals(key)) {
                    method.invoke(bean, convert(node, method.getGenericParameterTypes()[0]));
                    return;
                }
            }
            for (Class<?> owner = type; owner != null && !skipped(owner); owner = owner.getSuperclass()) {
                try {
                    Field field = owner.getDeclaredField(key);
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) break;
                    field.setAccessible(true);
                    field.set(bean, convert(node, field.getGenericType()));
                    return;
                } catch (NoSuchFieldException ignored) {
                    // look in the superclass
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not set " + key + " on " + type.getName(), e);
        }
        Log.w("Firebase", "No setter/field for " + key + " found on class " + type.getName());
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new HashMap<>();
        try {
            for (Method method : bean.getClass().getMethods()) {
                if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())
                        || skipped(method.getDeclaringClass())) continue;
                String name = method.getName();
                if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
                    map.put(propertyName(name.substring(3)), method.invoke(bean));
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    map.put(propertyName(name.substring(2)), method.invoke(bean));
                }
            }
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())
                        && !skipped(field.getDeclaringClass()))
                    map.put(field.getName(), field.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize " + bean.getClass().getName(), e);
        }
        return map;
    }

    /** "Uid" -> "uid", "Call_status" -> "call_status", "URL" -> "url": leading capitals lowered. */
    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++)
            chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    private static boolean skipped(Class<?> type) {
        // Getters and fields declared by Object or by io.realm classes are not serialized, and the
        // field search in setProperty stops at them; Firebase has no such rule for Realm classes.
        return type == Object.class || type.getName().startsWith("io.realm.");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        try {
            return Enum.valueOf((Class) type, name);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Could not find enum value of " + type.getName() + " for value \"" + name + "\"");
        }
    }

    private static Object instantiate(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + type.getName(), e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) return arguments[index];
        }
        return Object.class;
    }

    private static DatabaseException failure(Object node, Class<?> type) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + type.getName());
    }
}

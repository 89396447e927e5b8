package com.seldavel.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JSON 工具.
 * <p>
 * Plain JSON (fastjson, bean properties by getter/setter name): {@code toJson(Object)},
 * {@code toJson(Object, boolean writeNulls)} (true also writes null-valued properties),
 * {@code toObject(String, Class)} (a JSON array gives a List of that class), and org.json for
 * {@code toMap}, fastjson for {@code fromMap} and {@code format}.
 * <p>
 * Type-tagged JSON ({@code toJson(obj, basePkg)}, {@code toJsonOld(obj, basePkg, writeNulls)},
 * {@code toObject(json, basePkg)}), the form shared with the OA server:
 * <ul>
 * <li>a bean is a JSON object whose first key is {@code "class"}: its class name relative to
 * basePkg (basePkg "com.dallalix.kdmoa.bean", class com.dallalix.kdmoa.bean.common.AppGrid gives
 * "common.AppGrid"), or the full class name for a class outside basePkg; then one key per
 * property, sorted by name;</li>
 * <li>property names come from public getters/setters: getXxx()/isXxx() (boolean) and setXxx(v),
 * name = the part after get/is/set with its first letter lower-cased (getkSwitchConfigList ->
 * "kSwitchConfigList", getqMsg -> "qMsg"); getClass is not a property;</li>
 * <li>null-valued properties are left out (toJsonOld writes them as null when its flag is true);</li>
 * <li>List/Set/array: JSON array; Map: JSON object without "class", its values tagged the same way;</li>
 * <li>String, char, enum (its name): JSON string; numbers, booleans: JSON number/boolean;</li>
 * <li>Date: JSON string "yyyy-MM-dd HH:mm:ss" (read back also from "yyyy-MM-dd" or millis);</li>
 * <li>any other java.*, javax.*, android.* or org.* object: its toString() as a string.</li>
 * </ul>
 * Reading: an object with "class" becomes that bean (basePkg + "." + tag; the tag is read as a full
 * name only when no basePkg is given, so a full name outside basePkg falls back to the declared type or
 * a map); each key is given to the setter of that name, converted to the setter's declared type
 * (List&lt;X&gt; elements to X, so nested objects there may omit "class"); unknown keys are
 * ignored. Without a declared type, an object without "class" (or with an unknown class) becomes
 * a LinkedHashMap, an array an ArrayList, an integral number an Integer (Long if larger), another
 * number a Double.
 */
public class Util4Json {

    /** Key holding the class name of a bean in the type-tagged form. */
    public static final String CLASS_KEY = "class";

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final SerializerFeature[] PLAIN = {SerializerFeature.DisableCircularReferenceDetect};

    private static final SerializerFeature[] PLAIN_NULLS = {SerializerFeature.DisableCircularReferenceDetect,
            SerializerFeature.WriteMapNullValue};

    private static final Map<Class<?>, Map<String, Method>> GETTERS = new ConcurrentHashMap<Class<?>, Map<String, Method>>();

    private static final Map<Class<?>, Map<String, Method>> SETTERS = new ConcurrentHashMap<Class<?>, Map<String, Method>>();

    // ------------------------------------------------------------------ plain JSON

    public static String toJson(Object obj) {
        return toJson(obj, false);
    }

    /**
     * @param writeNulls true also writes properties whose value is null
     */
    public static String toJson(Object obj, boolean writeNulls) {
        return JSON.toJSONString(obj, writeNulls ? PLAIN_NULLS : PLAIN);
    }

    /**
     * A JSON object gives an instance of clazz; a JSON array gives a List of clazz (String.class
     * gives List&lt;String&gt;, Map.class a List of maps). null or "" gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T toObject(String json, Class<?> clazz) {
        if (json == null) {
            return null;
        }
        String s = json.trim();
        if (s.length() == 0) {
            return null;
        }
        if (s.charAt(0) == '[') {
            return (T) JSON.parseArray(s, clazz);
        }
        return (T) JSON.parseObject(s, clazz);
    }

    /**
     * Top-level keys of a JSON object, values as org.json gives them (JSONObject, JSONArray,
     * Integer, Long, Double, Boolean, String, JSONObject.NULL). null or "" gives an empty map.
     */
    public static Map<String, Object> toMap(String json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        if (json == null || json.trim().length() == 0) {
            return map;
        }
        JSONObject obj = new JSONObject(json);
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, obj.get(key));
        }
        return map;
    }

    /**
     * A map as a JSON object. Values may be beans, lists, maps, or org.json values (JSONObject,
     * JSONArray, JSONObject.NULL as null).
     */
    public static String fromMap(Map<String, Object> map) {
        return JSON.toJSONString(fromOrgJson(map), PLAIN_NULLS);
    }

    /** Pretty-printed JSON; text that is not JSON is returned as it is. */
    public static String format(String json) {
        try {
            return JSON.toJSONString(JSON.parse(json, Feature.OrderedField),
                    SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect);
        } catch (RuntimeException e) {
            return json;
        }
    }

    private static Object fromOrgJson(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject || value instanceof org.json.JSONArray) {
            return JSON.parse(value.toString(), Feature.OrderedField);
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(e.getKey()), fromOrgJson(e.getValue()));
            }
            return copy;
        }
        if (value instanceof Collection) {
            List<Object> copy = new ArrayList<Object>();
            for (Object o : (Collection<?>) value) {
                copy.add(fromOrgJson(o));
            }
            return copy;
        }
        return value;
    }

    // ------------------------------------------------------------------ type-tagged JSON

    /** Type-tagged JSON (see the class comment); null-valued properties are left out. */
    public static String toJson(Object obj, String basePkg) {
        return toJsonOld(obj, basePkg, false);
    }

    /**
     * Type-tagged JSON in the same form as {@link #toJson(Object, String)}, used by the older
     * request path; writeNulls true also writes null-valued properties as null.
     */
    public static String toJsonOld(Object obj, String basePkg, boolean writeNulls) {
        return JSON.toJSONString(encode(obj, basePkg, writeNulls), PLAIN_NULLS);
    }

    /**
     * Reads type-tagged JSON (see the class comment): beans by their "class" key, lists as
     * ArrayList. null or "" gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T toObject(String json, String basePkg) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        Object tree = JSON.parse(json.trim(), Feature.OrderedField);
        return (T) decode(tree, Object.class, basePkg);
    }

    private static Object encode(Object value, String basePkg, boolean writeNulls) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = encode(e.getValue(), basePkg, writeNulls);
                if (v != null || writeNulls) {
                    out.put(String.valueOf(e.getKey()), v);
                }
            }
            return out;
        }
        if (value instanceof Collection) {
            List<Object> out = new ArrayList<Object>();
            for (Object o : (Collection<?>) value) {
                out.add(encode(o, basePkg, writeNulls));
            }
            return out;
        }
        if (value.getClass().isArray()) {
            List<Object> out = new ArrayList<Object>();
            int len = Array.getLength(value);
            for (int i = 0; i < len; i++) {
                out.add(encode(Array.get(value, i), basePkg, writeNulls));
            }
            return out;
        }
        Class<?> cls = value.getClass();
        if (isPlatformClass(cls)) {
            return value.toString();
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put(CLASS_KEY, tagOf(cls, basePkg));
        for (Map.Entry<String, Method> e : getters(cls).entrySet()) {
            Object v;
            try {
                v = e.getValue().invoke(value);
            } catch (Exception ex) {
                throw new RuntimeException("cannot read " + cls.getName() + "." + e.getKey(), ex);
            }
            v = encode(v, basePkg, writeNulls);
            if (v != null || writeNulls) {
                out.put(e.getKey(), v);
            }
        }
        return out;
    }

    private static String tagOf(Class<?> cls, String basePkg) {
        String name = cls.getName();
        if (basePkg != null && basePkg.length() > 0 && name.startsWith(basePkg + ".")) {
            return name.substring(basePkg.length() + 1);
        }
        return name;
    }

    private static Class<?> classOf(String tag, String basePkg) {
        ClassLoader loader = Util4Json.class.getClassLoader();
        if (basePkg != null && basePkg.length() > 0) {
            try {
                return Class.forName(basePkg + "." + tag, true, loader);
            } catch (ClassNotFoundException e) {
                // a class outside basePkg is not made from a tag: the declared type is used
                return null;
            }
        }
        try {
            return Class.forName(tag, true, loader);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static boolean isPlatformClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("org.") || cls.isPrimitive();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object decode(Object value, Type type, String basePkg) {
        Class<?> raw = rawClass(type);
        if (value == null) {
            return null;
        }
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            Object tag = map.get(CLASS_KEY);
            if (tag instanceof String) {
                Class<?> cls = classOf((String) tag, basePkg);
                if (cls != null && raw.isAssignableFrom(cls)) {
                    return readBean(map, cls, basePkg);
                }
            }
            if (raw == String.class) {
                return JSON.toJSONString(value, PLAIN_NULLS);
            }
            if (raw == Object.class || Map.class.isAssignableFrom(raw)) {
                Type valueType = typeArgument(type, 1);
                Map<String, Object> out = new LinkedHashMap<String, Object>();
                for (Map.Entry<String, Object> e : map.entrySet()) {
                    out.put(e.getKey(), decode(e.getValue(), valueType, basePkg));
                }
                return out;
            }
            return readBean(map, raw, basePkg);
        }
        if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            if (raw == String.class) {
                return JSON.toJSONString(value, PLAIN_NULLS);
            }
            if (raw.isArray()) {
                Type elemType = type instanceof GenericArrayType
                        ? ((GenericArrayType) type).getGenericComponentType() : raw.getComponentType();
                Object array = Array.newInstance(raw.getComponentType(), list.size());
                for (int i = 0; i < list.size(); i++) {
                    Object elem = decode(list.get(i), elemType, basePkg);
                    if (elem != null || !raw.getComponentType().isPrimitive()) {
                        Array.set(array, i, elem);
                    }
                }
                return array;
            }
            Type elemType = typeArgument(type, 0);
            Collection<Object> out = Set.class.isAssignableFrom(raw)
                    ? new LinkedHashSet<Object>() : new ArrayList<Object>();
            for (Object o : list) {
                out.add(decode(o, elemType, basePkg));
            }
            return out;
        }
        // scalars
        if (raw == Object.class) {
            if (value instanceof BigDecimal || value instanceof Float) {
                return ((Number) value).doubleValue();
            }
            if (value instanceof BigInteger) {
                return ((BigInteger) value).longValue();
            }
            return value;
        }
        if (raw == String.class) {
            return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
        }
        if (raw == Boolean.class || raw == boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf("true".equalsIgnoreCase(value.toString())
                    || "1".equals(value.toString()));
        }
        if (raw == Character.class || raw == char.class) {
            String s = value.toString();
            return s.length() == 0 ? null : s.charAt(0);
        }
        if (Date.class.isAssignableFrom(raw)) {
            if (value instanceof Number) {
                return new Date(((Number) value).longValue());
            }
            return parseDate(value.toString());
        }
        if (raw.isEnum()) {
            return Enum.valueOf((Class<Enum>) raw, value.toString());
        }
        if (Number.class.isAssignableFrom(raw) || raw.isPrimitive()) {
            BigDecimal n = value instanceof Number ? new BigDecimal(value.toString())
                    : new BigDecimal(value.toString().trim());
            if (raw == Integer.class || raw == int.class) {
                return n.intValue();
            } else if (raw == Long.class || raw == long.class) {
                return n.longValue();
            } else if (raw == Double.class || raw == double.class) {
                return n.doubleValue();
            } else if (raw == Float.class || raw == float.class) {
                return n.floatValue();
            } else if (raw == Short.class || raw == short.class) {
                return n.shortValue();
            } else if (raw == Byte.class || raw == byte.class) {
                return n.byteValue();
            } else if (raw == BigInteger.class) {
                return n.toBigInteger();
            }
            return n;
        }
        throw new IllegalArgumentException("cannot read " + value + " as " + raw.getName());
    }

    private static Object readBean(Map<String, Object> map, Class<?> cls, String basePkg) {
        Object bean;
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        }
        Map<String, Method> setters = setters(cls);
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Method setter = setters.get(e.getKey());
            if (setter == null || CLASS_KEY.equals(e.getKey())) {
                continue;
            }
            Type paramType = setter.getGenericParameterTypes()[0];
            Object v = decode(e.getValue(), paramType, basePkg);
            if (v == null && setter.getParameterTypes()[0].isPrimitive()) {
                continue;
            }
            try {
                setter.invoke(bean, v);
            } catch (Exception ex) {
                throw new IllegalArgumentException("cannot set " + cls.getName() + "." + e.getKey(), ex);
            }
        }
        return bean;
    }

    private static Date parseDate(String text) {
        String s = text.trim();
        String[] patterns = {DATE_FORMAT, "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern).parse(s);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("cannot read date " + text);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    /** getXxx()/isXxx() (boolean) -> property name, sorted by name. */
    private static Map<String, Method> getters(Class<?> cls) {
        Map<String, Method> getters = GETTERS.get(cls);
        if (getters == null) {
            getters = new TreeMap<String, Method>();
            for (Method m : cls.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class) {
                    continue;
                }
                String name = m.getName();
                String prop = null;
                if (name.startsWith("get") && name.length() > 3) {
                    prop = propertyName(name.substring(3));
                } else if (name.startsWith("is") && name.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                    prop = propertyName(name.substring(2));
                    if (getters.containsKey(prop)) {
                        continue;
                    }
                }
                if (prop != null) {
                    m.setAccessible(true);
                    getters.put(prop, m);
                }
            }
            GETTERS.put(cls, getters);
        }
        return getters;
    }

    /** setXxx(v) -> property name. */
    private static Map<String, Method> setters(Class<?> cls) {
        Map<String, Method> setters = SETTERS.get(cls);
        if (setters == null) {
            setters = new HashMap<String, Method>();
            for (Method m : cls.getMethods()) {
                String name = m.getName();
                if (!Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 1
                        && name.startsWith("set") && name.length() > 3) {
                    String prop = propertyName(name.substring(3));
                    if (!setters.containsKey(prop)) {
                        m.setAccessible(true);
                        setters.put(prop, m);
                    }
                }
            }
            SETTERS.put(cls, setters);
        }
        return setters;
    }

    private static String propertyName(String suffix) {
        return Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
    }
}

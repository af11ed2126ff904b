// Stand-in for the app's native protobuf codec (the library "GpbCodec" that the message classes of
// com.cydalin.core.gpb.jni load and call through their native encodeProtobuf/decodeProtobuf; it is
// not on this host). Written from those classes: a message is its public instance fields in the
// order the class declares them, field n having the protobuf field number n; int, long and boolean
// are varints, String (UTF-8), byte[] and a nested message are length-delimited, an array is the
// repeated field. Used by the app through PbShadows and by the GPB stand-in (GpbStubServer), which
// keeps its messages as maps of field name to value.
package gpbstub;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PbWire {

    private PbWire() {
    }

    /** The message fields of type, in declaration order (field number = index + 1). */
    static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isPublic(m) && !Modifier.isStatic(m) && !f.isSynthetic()) {
                out.add(f);
            }
        }
        return out;
    }

    /** A message object (its fields) or a map of field name to value, as protobuf bytes of type. */
    @SuppressWarnings("unchecked")
    public static byte[] encode(Class<?> type, Object message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Field> fields = fields(type);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            Object v = message instanceof Map ? ((Map<String, Object>) message).get(f.getName()) : get(f, message);
            Class<?> t = f.getType();
            if (v == null) {
                continue;
            }
            if (t.isArray() && t != byte[].class) {
                Iterable<?> items = v instanceof List ? (List<?>) v : arrayList(v);
                for (Object item : items) {
                    if (item != null) {
                        bytes(out, i + 1, t.getComponentType() == String.class
                                ? ((String) item).getBytes(StandardCharsets.UTF_8) : encode(t.getComponentType(), item));
                    }
                }
            } else if (t == String.class) {
                bytes(out, i + 1, ((String) v).getBytes(StandardCharsets.UTF_8));
            } else if (t == byte[].class) {
                bytes(out, i + 1, (byte[]) v);
            } else if (t == boolean.class) {
                varint(out, (i + 1) << 3);
                varint(out, (Boolean) v ? 1 : 0);
            } else if (t == int.class || t == long.class) {
                varint(out, (i + 1) << 3);
                varint(out, ((Number) v).longValue());
            } else {
                bytes(out, i + 1, encode(t, v));
            }
        }
        return out.toByteArray();
    }

    /** The fields of type found in data[off, off+len), by name: nested messages as maps, repeated as lists. */
    public static Map<String, Object> decode(Class<?> type, byte[] data, int off, int len) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Field> fields = fields(type);
        int[] pos = {off};
        int end = off + len;
        while (pos[0] < end) {
            long key = readVarint(data, pos);
            int number = (int) (key >>> 3);
            Object raw;
            if ((key & 7) == 0) {
                raw = readVarint(data, pos);
            } else if ((key & 7) == 2) {
                int n = (int) readVarint(data, pos);
                raw = java.util.Arrays.copyOfRange(data, pos[0], pos[0] + n);
                pos[0] += n;
            } else {
                throw new IllegalArgumentException("wire type " + (key & 7) + " at " + pos[0]);
            }
            if (number < 1 || number > fields.size()) {
                continue;
            }
            Field f = fields.get(number - 1);
            Class<?> t = f.getType();
            if (t.isArray() && t != byte[].class) {
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) out.computeIfAbsent(f.getName(), k -> new ArrayList<>());
                list.add(value(t.getComponentType(), raw));
            } else {
                out.put(f.getName(), value(t, raw));
            }
        }
        return out;
    }

    /** Sets the fields of message from data, as the native decodeProtobuf does. */
    public static void decodeInto(Object message, byte[] data, int off, int len) {
        fill(message, decode(message.getClass(), data, off, len));
    }

    @SuppressWarnings("unchecked")
    private static void fill(Object message, Map<String, Object> values) {
        try {
            for (Field f : fields(message.getClass())) {
                Object v = values.get(f.getName());
                if (v == null) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t.isArray() && t != byte[].class) {
                    List<Object> items = (List<Object>) v;
                    Object array = Array.newInstance(t.getComponentType(), items.size());
                    for (int i = 0; i < items.size(); i++) {
                        Array.set(array, i, t.getComponentType() == String.class ? items.get(i)
                                : object(t.getComponentType(), (Map<String, Object>) items.get(i)));
                    }
                    f.set(message, array);
                } else if (v instanceof Map) {
                    f.set(message, object(t, (Map<String, Object>) v));
                } else {
                    f.set(message, v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object object(Class<?> type, Map<String, Object> values) throws ReflectiveOperationException {
        Object o = type.getDeclaredConstructor().newInstance();
        fill(o, values);
        return o;
    }

    private static Object value(Class<?> t, Object raw) {
        if (t == String.class) {
            return new String((byte[]) raw, StandardCharsets.UTF_8);
        } else if (t == byte[].class) {
            return raw;
        } else if (t == boolean.class) {
            return (Long) raw != 0;
        } else if (t == int.class) {
            return (int) (long) (Long) raw;
        } else if (t == long.class) {
            return raw;
        }
        byte[] b = (byte[]) raw;
        return decode(t, b, 0, b.length);
    }

    private static Object get(Field f, Object message) {
        try {
            return f.get(message);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Object> arrayList(Object array) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Array.getLength(array); i++) {
            list.add(Array.get(array, i));
        }
        return list;
    }

    private static void bytes(ByteArrayOutputStream out, int number, byte[] b) {
        varint(out, (number << 3) | 2);
        varint(out, b.length);
        out.write(b, 0, b.length);
    }

    private static void varint(ByteArrayOutputStream out, long v) {
        while ((v & ~0x7FL) != 0) {
            out.write((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
        }
        out.write((int) v);
    }

    private static long readVarint(byte[] data, int[] pos) {
        long v = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = data[pos[0]++];
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return v;
            }
        }
        throw new IllegalArgumentException("varint too long");
    }
}

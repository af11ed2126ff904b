/*
 * Turns a list of typed values into a flat tag-value byte stream and decodes such a stream back
 * into a list of plain values. Each entry is a one-byte tag from Type.num, then the value. The
 * value is either a fixed number of bytes given by Type.length or, for STRING and BINARY, a 4-byte
 * length followed by that many bytes. decode walks the array with a Cursor2 that it and each
 * Type.retrieveValue move forward in turn. encode first sizes the output with measure, then writes
 * the entries in list order. Fixed-width values are read and written through ByteUtils.
 */
package com.cydalin.core.p2p.spotmau.protocol;

import com.cydalin.common.util.ByteUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class TLVTool {
    /**
     * Each constant carries its wire tag and its fixed value width. A width of 0 means the value
     * is either length-prefixed or absent.
     */
    public enum Type {
        BOOL        ((byte)1,   1) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                // Any nonzero byte decodes as true, while encode writes only 1 or 0.
                Byte value = data[cursor.position];
                cursor.advanceBy(length);
                return value.byteValue() != 0;
            }
        },
        BYTE        ((byte)2,   1) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                Byte value = data[cursor.position];
                cursor.advanceBy(length);
                return value;
            }
        },
        SHORT       ((byte)3,   2) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                Short value = ByteUtils.readShort(data, cursor.position);
                cursor.advanceBy(length);
                return value;
            }
        },
        USHORT      ((byte)4,   2) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                throw new RuntimeException("Not implements ushort transform");
            }
        },
        INT         ((byte)5,   4) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                Integer value = ByteUtils.readInt(data, cursor.position);
                cursor.advanceBy(length);
                return value;
            }
        },
        UINT        ((byte)6,   4) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                throw new RuntimeException("Not implements uint transform");
            }
        },
        LONG        ((byte)7,   8) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                Long value = ByteUtils.readLong(data, cursor.position);
                cursor.advanceBy(length);
                return value;
            }
        },
        ULONG       ((byte)8,   8) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                throw new RuntimeException("Not implements ulong transform");
            }
        },
        FLOAT       ((byte)9,   4) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                Float value = ByteUtils.readFloat(data, cursor.position);
                cursor.advanceBy(length);
                return value;
            }
        },
        DOUBLE      ((byte)10,  8) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                Double value = ByteUtils.readDouble(data, cursor.position);
                cursor.advanceBy(length);
                return value;
            }
        },
        STRING      ((byte)11,  0) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                // The 4-byte length counts all the bytes that follow, including a trailing NUL.
                // checkSize rejects a bad length before any bytes are copied.
                int size = ByteUtils.readInt(data, cursor.position);
                cursor.advanceBy(4);
                checkSize(data, cursor, size);
                int start = cursor.position;
                // a trailing NUL terminator is not part of the text
                String value = size > 0 && data[start + size - 1] == 0
                        ? new String(data, start, size - 1, Charset.forName("UTF-8"))
                        : new String(data, start, size, Charset.forName("UTF-8"));
                cursor.advanceBy(size);
                return value;
            }
        },
        BINARY      ((byte)12,  0) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                // Example: a length of 3 with 3 bytes after it yields a 3-byte copy and leaves the
                // cursor 7 bytes past the tag.
                int size = ByteUtils.readInt(data, cursor.position);
                cursor.advanceBy(4);
                checkSize(data, cursor, size);
                byte[] bytes = new byte[size];
                System.arraycopy(data, cursor.position, bytes, 0, size);
                cursor.advanceBy(size);
                return bytes;
            }
        },
        /**
         * Returns null without moving the cursor, so decode drops the entry and reads the very
         * next byte as a new tag.
         */
        NULL        ((byte)-1, 0) {
            @Override
            public Object retrieveValue(byte[] data, Cursor2 cursor) {
                return null;
            }
        };

        public final byte num;
        public final int length;
        Type(byte num, int length) {
            this.num = num;
            this.length = length;
        }

        /**
         * Tags 1 to 12 map to their constants. Every other byte, including 0 and -1, maps to NULL,
         * so an unknown tag is treated as an entry with no value.
         */
        public static Type valueOf(byte val) {
            switch (val) {
                case 1:
                    return BOOL;
                case 2:
                    return BYTE;
                case 3:
                    return SHORT;
                case 4:
                    return USHORT;
                case 5:
                    return INT;
                case 6:
                    return UINT;
                case 7:
                    return LONG;
                case 8:
                    return ULONG;
                case 9:
                    return FLOAT;
                case 10:
                    return DOUBLE;
                case 11:
                    return STRING;
                case 12:
                    return BINARY;
                default:
                    return NULL;
            }
        }

        public abstract Object retrieveValue(byte[] data, Cursor2 cursor);
    }

    /**
     * Rejects a negative length and any length larger than the bytes left after the cursor.
     * Example: in a 20-byte array with the cursor at 10, at most 10 is allowed, and a length of 11
     * throws. Comparing against data.length minus position avoids the int overflow that position
     * plus size could reach.
     */
    private static void checkSize(byte[] data, Cursor2 cursor, int size) {
        if (size < 0 || cursor.position < 0 || cursor.position > data.length
                || size > data.length - cursor.position) {
            throw new IndexOutOfBoundsException("invalid tlv length:" + size);
        }
    }

    /**
     * Mutable read position shared by decode and retrieveValue. Whoever reads bytes must advance
     * it past them, or the next tag would be read from the wrong place.
     */
    static class Cursor2 {
        public int position;
        public Cursor2(int position) { this.position = position; }
        public void advance() { ++position; }
        public void advanceBy(int count) { position += count; }
    }

    /**
     * Starts at index 0 and runs to the end of the array, so data must hold nothing but entries.
     * The returned list keeps entry order but leaves out NULL and unknown-tag entries, which
     * shifts the index of every later value. Errors from checkSize or array bounds propagate to
     * the caller.
     */
    public static List decode(byte[] data) throws Exception {
        List<Object> values = new ArrayList<Object>();
        Cursor2 cursor = new Cursor2(0);
        while (cursor.position < data.length) {
            // READ TYPE
            Type type = Type.valueOf(data[cursor.position]);
            cursor.advance();

            // READ VALUE
            Object value = type.retrieveValue(data, cursor);
            if (value != null) {
                values.add(value);
            }
        }

        return values;
    }

    /**
     * One entry for encode. value must be the boxed type that encode casts to for its Type, such
     * as Byte for BYTE or Long for LONG; otherwise encode throws ClassCastException.
     */
    public static class TypedValue2 {
        public Type type;
        public Object value;
        public TypedValue2(Type type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Counts one byte per tag plus each value's size. Example: BYTE, LONG and a 5-byte BINARY give
     * 2 + 9 + 10 = 21. A null or empty list gives 0.
     */
    private static int measure(List<TLVTool.TypedValue2> values) throws Exception {
        int length = 0;
        if (values != null && !values.isEmpty()) {
            for (TLVTool.TypedValue2 value : values) {
                ++length;
                if (value.type == TLVTool.Type.NULL) {
                    continue;
                }

                if (value.type == TLVTool.Type.BINARY) {
                    length += 4 + ((byte[])value.value).length;
                } else if (value.type == TLVTool.Type.STRING) {
                    // The UTF-8 byte count sets the size, not the character count, so "é" takes 2
                    // bytes. encode uses the same conversion, which keeps the two in step.
                    length += 4 + ((String)value.value).getBytes(Charset.forName("UTF-8")).length;
                } else {
                    length += value.type.length;
                }
            }
        }

        return length;
    }

    /**
     * Any change to how a type is written must be matched in measure. The array is allocated from
     * measure's result, and a larger write would run past its end. NULL entries write only their
     * tag byte, 0xFF.
     */
    public static byte[] encode(List<TLVTool.TypedValue2> values) throws Exception {
        int length = measure(values);
        byte[] data = new byte[length];
        int position = 0;

        if (values != null && !values.isEmpty()) {
            for (TLVTool.TypedValue2 value : values) {
                data[position] = value.type.num;
                ++position;

                if (value.type == TLVTool.Type.BYTE) {
                    data[position] = (byte)value.value;
                    position += TLVTool.Type.BYTE.length;
                } else if (value.type == TLVTool.Type.BOOL) {
                    data[position] = (boolean)value.value? (byte)1: (byte)0;
                    position += TLVTool.Type.BOOL.length;
                } else if (value.type == TLVTool.Type.SHORT || value.type == TLVTool.Type.USHORT) {
                    ByteUtils.writeShort(data, (short) value.value, position);
                    position += TLVTool.Type.SHORT.length;
                } else if (value.type == TLVTool.Type.INT || value.type == TLVTool.Type.UINT) {
                    ByteUtils.writeInt(data, (int) value.value, position);
                    position += TLVTool.Type.INT.length;
                } else if (value.type == TLVTool.Type.LONG || value.type == TLVTool.Type.ULONG) {
                    ByteUtils.writeLong(data, (long) value.value, position);
                    position += TLVTool.Type.LONG.length;
                } else if (value.type == TLVTool.Type.FLOAT) {
                    ByteUtils.writeFloat(data, (float) value.value, position);
                    position += TLVTool.Type.FLOAT.length;
                } else if (value.type == TLVTool.Type.DOUBLE) {
                    ByteUtils.writeDouble(data, (double) value.value, position);
                    position += TLVTool.Type.DOUBLE.length;
                } else if (value.type == TLVTool.Type.STRING) {
                    // Strings are written without a trailing NUL, so decoding gives back the same
                    // text.
                    byte[] bytes = ((String)value.value).getBytes(Charset.forName("UTF-8"));
                    ByteUtils.writeInt(data, bytes.length, position);
                    position += 4;
                    System.arraycopy(bytes, 0, data, position, bytes.length);
                    position += bytes.length;
                } else if (value.type == TLVTool.Type.BINARY) {
                    byte[] bytes = (byte[]) value.value;
                    ByteUtils.writeInt(data, bytes.length, position);
                    position += 4;
                    System.arraycopy(bytes, 0, data, position, bytes.length);
                    position += bytes.length;
                }
            }
        }

        return data;
    }
}

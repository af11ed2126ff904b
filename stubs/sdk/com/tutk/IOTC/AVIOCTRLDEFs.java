/*
 * Stand-in for the camera P2P SDK (com.tutk.IOTC, native, not served by any registry): the IO
 * control request bodies the app sends with Camera.sendIOCtrl, coded little-endian, and the
 * record time / event structures the app reads from replies.
 */
package com.tutk.IOTC;

import java.util.Calendar;
import java.util.TimeZone;

public class AVIOCTRLDEFs {

    /** A calendar time of 8 bytes: year (2), month, day, weekday, hour, minute, second. */
    public static class STimeDay {
        public static final int SIZE = 8;
        public short year;
        public byte month;
        public byte day;
        public byte wday;
        public byte hour;
        public byte minute;
        public byte second;

        public STimeDay(byte[] data) {
            year = Packet.byteArrayToShort_Little(data, 0);
            month = data[2];
            day = data[3];
            wday = data[4];
            hour = data[5];
            minute = data[6];
            second = data[7];
        }

        /** The UTC time of utcMillis. */
        public STimeDay(long utcMillis) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(utcMillis);
            year = (short) c.get(Calendar.YEAR);
            month = (byte) (c.get(Calendar.MONTH) + 1);
            day = (byte) c.get(Calendar.DAY_OF_MONTH);
            wday = (byte) (c.get(Calendar.DAY_OF_WEEK) - 1);
            hour = (byte) c.get(Calendar.HOUR_OF_DAY);
            minute = (byte) c.get(Calendar.MINUTE);
            second = (byte) c.get(Calendar.SECOND);
        }

        public long getTimeInMillis() {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set(year, month - 1, day, hour, minute, second);
            return c.getTimeInMillis();
        }

        public byte[] toByteArray() {
            byte[] out = new byte[SIZE];
            Packet.shortToByteArray_Little(year, out, 0);
            out[2] = month;
            out[3] = day;
            out[4] = wday;
            out[5] = hour;
            out[6] = minute;
            out[7] = second;
            return out;
        }
    }

    /** One record of an event list reply: STimeDay, event type, status, 2 reserved bytes. */
    public static class SAvEvent {
        public static int getTotalSize() {
            return STimeDay.SIZE + 4;
        }
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetSupportStreamReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    /** storage (4), reserved (4). */
    public static class SMsgAVIoctrlFormatExtStorageReq {
        public static byte[] parseContent(int storage) {
            byte[] out = new byte[8];
            Packet.intToByteArray_Little(storage, out, 0);
            return out;
        }
    }

    /** channel (4), reserved (4). */
    public static class SMsgAVIoctrlGetRecordReq {
        public static byte[] parseContent(int channel) {
            byte[] out = new byte[8];
            Packet.intToByteArray_Little(channel, out, 0);
            return out;
        }
    }

    /** channel (4), record type (4), reserved (4). */
    public static class SMsgAVIoctrlSetRecordReq {
        public static byte[] parseContent(int channel, int recordType) {
            byte[] out = new byte[12];
            Packet.intToByteArray_Little(channel, out, 0);
            Packet.intToByteArray_Little(recordType, out, 4);
            return out;
        }
    }

    /** channel (4), quality (1), reserved (3). */
    public static class SMsgAVIoctrlSetStreamCtrlReq {
        public static byte[] parseContent(int channel, byte quality) {
            byte[] out = new byte[8];
            Packet.intToByteArray_Little(channel, out, 0);
            out[4] = quality;
            return out;
        }
    }

    /** channel (4), start STimeDay, end STimeDay, event type (1), category (1), reserved (2). */
    public static class SMsgAVIoctrlListEventReq {
        public static byte[] parseConent(int channel, long startUtcMillis, long endUtcMillis,
                byte eventType, byte eventCategory) {
            byte[] out = new byte[4 + 2 * STimeDay.SIZE + 4];
            Packet.intToByteArray_Little(channel, out, 0);
            System.arraycopy(new STimeDay(startUtcMillis).toByteArray(), 0, out, 4, STimeDay.SIZE);
            System.arraycopy(new STimeDay(endUtcMillis).toByteArray(), 0, out, 4 + STimeDay.SIZE, STimeDay.SIZE);
            out[4 + 2 * STimeDay.SIZE] = eventType;
            out[5 + 2 * STimeDay.SIZE] = eventCategory;
            return out;
        }
    }

    /** channel (4), command (4), parameter (4), STimeDay of the record, reserved (4). */
    public static class SMsgAVIoctrlPlayRecord {
        public static byte[] parseContent(int channel, int command, int param, byte[] time) {
            byte[] out = new byte[12 + STimeDay.SIZE + 4];
            Packet.intToByteArray_Little(channel, out, 0);
            Packet.intToByteArray_Little(command, out, 4);
            Packet.intToByteArray_Little(param, out, 8);
            System.arraycopy(time, 0, out, 12, Math.min(time.length, STimeDay.SIZE));
            return out;
        }
    }

    /**
     * size (4), supports time zone (4), GMT offset in hours (4), zone name (256, NUL padded),
     * local time in seconds (4), daylight saving (4).
     */
    public static class SMsgAVIoctrlTimeZoneExt {
        public static byte[] parseContent(int size, int isSupportTimeZone, int gmtDiff, byte[] zoneName,
                long localTimeSeconds, int dst) {
            byte[] out = new byte[276];
            Packet.intToByteArray_Little(size, out, 0);
            Packet.intToByteArray_Little(isSupportTimeZone, out, 4);
            Packet.intToByteArray_Little(gmtDiff, out, 8);
            System.arraycopy(zoneName, 0, out, 12, Math.min(zoneName.length, 255));
            Packet.intToByteArray_Little((int) localTimeSeconds, out, 268);
            Packet.intToByteArray_Little(dst, out, 272);
            return out;
        }
    }
}

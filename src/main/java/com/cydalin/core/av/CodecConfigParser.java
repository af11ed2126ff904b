/*
 * Looks up the largest frame size that the device's AVC (video/avc) decoder declares, by reading
 * platform media codec XML files. findMaxVideoSize tries one file and falls back to a second only
 * when the first yields nothing. parseMaxVideoSize streams the XML with a pull parser and stops at
 * the first matching size limit. Any read or parse failure is logged and treated as no result.
 */
package com.cydalin.core.av;

import android.util.Xml;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.av.format.VideoSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class CodecConfigParser {

    public static VideoSize findMaxVideoSize() {
        VideoSize vds = parseMaxVideoSize("/system/etc/media_codecs_google_video.xml");
        if (vds == null) {
            vds = parseMaxVideoSize("/system/etc/media_codecs.xml");
        }
        return vds;
    }

    /**
     * Returns null when the file is missing, when no qualifying limit is found, or when an
     * exception occurs; once opened, the stream is closed in every case.
     */
    private static VideoSize parseMaxVideoSize(String fpath) {
        final File file = new File(fpath);
        if (!file.exists()) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.getEventType();
            String currentTag = null;
            // currentTag marks that the parser is inside a MediaCodec element whose name contains
            // "decoder" and whose type is video/avc; each new MediaCodec start tag sets or clears
            // it, so Limit tags under other codecs are ignored.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if ("MediaCodec".equals(tagName)) {
                            String codecName = parser.getAttributeValue(null, "name");
                            String typeName = parser.getAttributeValue(null, "type");
                            boolean valid = false;
                            if (codecName != null && codecName.contains("decoder")) {
                                if (typeName != null && typeName.equals("video/avc")) {
                                    currentTag = tagName;
                                    valid = true;
                                }
                            }
                            if (!valid) {
                                currentTag = null;
                            }
                        }
                        if (currentTag != null && "Limit".equals(tagName)) {
                            String attrName = parser.getAttributeValue(null, "name");
                            if ("size".equals(attrName)) {
                                String attrMax = parser.getAttributeValue(null, "max");
                                // The max attribute is expected as WIDTHxHEIGHT, so "1920x1080"
                                // gives width 1920 and height 1080; a missing attribute or a
                                // malformed value throws, lands in the catch, and the method
                                // returns null.
                                String[] vss = attrMax.split("x");
                                int width = Integer.parseInt(vss[0]);
                                int height = Integer.parseInt(vss[1]);
                                return new VideoSize(width, height);
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            SpLogger.logError("WsIPC-VideoHardwareDecoder", e.getMessage());
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}

package com.telraria.magicbox.reader.smil;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a page's SMIL media overlay (the spoken audio clips and the text they highlight) for read aloud.
 */
public class SMILXMLParser {

    /** One par of the overlay: the page element it speaks and its clip of the audio (ms). */
    public static class SMILClip {
        public String elementId;
        public String audioPath;
        public int clipBegin;
        public int clipEnd = Integer.MAX_VALUE;
        /** The frame of the reader page that shows the element ("" for a reflowable chapter). */
        public String frameId = "";
    }

    /** The clips of the overlay last read, in reading order. */
    public ArrayList<SMILClip> clips = new ArrayList<>();

    /** Reads the overlay file; audio sources are made absolute against its folder. */
    public ArrayList<SMILClip> parse(String smilPath) {
        clips = new ArrayList<>();
        String folder = new File(smilPath).getParent();
        SMILClip clip = null;
        try (InputStream in = new FileInputStream(smilPath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, "UTF-8");
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if ("par".equals(parser.getName())) {
                        clip = new SMILClip();
                    } else if (clip != null && "text".equals(parser.getName())) {
                        String src = parser.getAttributeValue(null, "src");
                        clip.elementId = src.substring(src.indexOf('#') + 1);
                    } else if (clip != null && "audio".equals(parser.getName())) {
                        clip.audioPath = new File(folder, parser.getAttributeValue(null, "src")).getCanonicalPath();
                        clip.clipBegin = clockValue(parser.getAttributeValue(null, "clipBegin"), 0);
                        clip.clipEnd = clockValue(parser.getAttributeValue(null, "clipEnd"), Integer.MAX_VALUE);
                    }
                } else if (parser.getEventType() == XmlPullParser.END_TAG && "par".equals(parser.getName())) {
                    if (clip != null && clip.elementId != null && clip.audioPath != null) {
                        clips.add(clip);
                    }
                    clip = null;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
        return clips;
    }

    /** A SMIL clock value in ms: "0:00:01.500", "01:02.5", "1.5s", "1500ms", "2min", "1h" or plain seconds. */
    static int clockValue(String value, int missing) {
        if (value == null || value.trim().isEmpty()) {
            return missing;
        }
        value = value.trim().replace("npt=", "");
        if (value.contains(":")) {
            double seconds = 0;
            for (String part : value.split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return (int) Math.round(seconds * 1000);
        }
        String[] units = {"ms", "min", "h", "s"};
        double[] factors = {1, 60000, 3600000, 1000};
        for (int i = 0; i < units.length; i++) {
            if (value.endsWith(units[i])) {
                return (int) Math.round(Double.parseDouble(value.substring(0, value.length() - units[i].length())) * factors[i]);
            }
        }
        return (int) Math.round(Double.parseDouble(value) * 1000);
    }
}

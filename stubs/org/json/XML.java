// Stand-in for org.json.XML (the JSON-java library's XML converter): Android's own org.json has no XML class, and
// the served library's XML needs its own JSONObject, which Android's replaces. The two members the app calls.
package org.json;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Iterator;

public class XML {

    /**
     * Element names (with their prefixes) become keys, attributes and child elements become properties,
     * repeated elements become arrays, and text becomes the value (or "content" beside properties).
     */
    public static JSONObject toJSONObject(String xml) throws JSONException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Android's parser resolves namespaces, which would drop the prefixes the element names keep here.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            JSONObject root = new JSONObject();
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    root.accumulate(parser.getName(), readElement(parser));
                }
            }
            return root;
        } catch (JSONException e) {
            throw e;
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    private static Object readElement(XmlPullParser parser) throws Exception {
        JSONObject element = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            element.accumulate(parser.getAttributeName(i), stringToValue(parser.getAttributeValue(i)));
        }
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                element.accumulate(parser.getName(), readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        String content = text.toString().trim();
        if (element.length() == 0) {
            return content.isEmpty() ? "" : stringToValue(content);
        }
        if (!content.isEmpty()) {
            element.accumulate("content", stringToValue(content));
        }
        return element;
    }

    private static Object stringToValue(String value) {
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.valueOf(value);
        }
        if (value.matches("-?(0|[1-9]\\d{0,17})")) {
            return Long.valueOf(value);
        }
        return value;
    }

    /** The reverse: each key of the object becomes an element (an array, one element per item). */
    public static String toString(Object value) throws JSONException {
        return toString(value, null);
    }

    private static String toString(Object value, String tag) throws JSONException {
        StringBuilder xml = new StringBuilder();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (tag != null) {
                xml.append('<').append(tag).append('>');
            }
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object child = object.opt(key);
                if (child instanceof JSONArray) {
                    JSONArray array = (JSONArray) child;
                    for (int i = 0; i < array.length(); i++) {
                        xml.append(toString(array.opt(i), key));
                    }
                } else if ("content".equals(key)) {
                    xml.append(escape(String.valueOf(child)));
                } else {
                    xml.append(toString(child, key));
                }
            }
            if (tag != null) {
                xml.append("</").append(tag).append('>');
            }
        } else if (tag != null) {
            String text = value == null || value == JSONObject.NULL ? "" : escape(String.valueOf(value));
            xml.append('<').append(tag).append('>').append(text).append("</").append(tag).append('>');
        } else {
            xml.append(escape(String.valueOf(value)));
        }
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}

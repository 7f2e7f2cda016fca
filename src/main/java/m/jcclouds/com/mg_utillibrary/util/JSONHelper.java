/*
 * Serializes plain Java values to JSON text by recursing into one StringBuilder. Maps become
 * objects, collections and arrays become arrays, numbers and booleans are written bare, and null
 * becomes the literal null. Anything else is quoted through its toString. Map keys always become
 * quoted strings via String.valueOf.
 */
package m.jcclouds.com.mg_utillibrary.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 对象转JSON文本：Map、Collection、数组、字符串、数字、布尔、null
 */
public class JSONHelper {
    public static String toJSON(Object obj) {
        StringBuilder sb = new StringBuilder();
        append(sb, obj);
        return sb.toString();
    }

    private static void append(StringBuilder sb, Object obj) {
        if (obj == null) {
            sb.append("null");
        } else if (obj instanceof Number || obj instanceof Boolean) {
            sb.append(obj);
        } else if (obj instanceof Map) {
            sb.append('{');
            boolean first = true;
            // Entries come out in the map's own iteration order; for example, {a=[1, true]} gives
            // {"a":[1,true]}.
            for (Object o : ((Map) obj).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (!first)
                    sb.append(',');
                first = false;
                // A non-string key is converted to a string, so key 7 becomes "7" and a null key
                // becomes "null".
                appendString(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                append(sb, entry.getValue());
            }
            sb.append('}');
        } else if (obj instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection) obj) {
                if (!first)
                    sb.append(',');
                first = false;
                append(sb, o);
            }
            sb.append(']');
        } else if (obj.getClass().isArray()) {
            sb.append('[');
            for (int i = 0; i < Array.getLength(obj); i++) {
                if (i > 0)
                    sb.append(',');
                append(sb, Array.get(obj, i));
            }
            sb.append(']');
        } else {
            appendString(sb, obj.toString());
        }
    }

    private static void appendString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        sb.append('"');
    }
}

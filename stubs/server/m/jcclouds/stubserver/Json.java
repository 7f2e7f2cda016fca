// 桩服务器（代替产品后端）自用的极简 JSON 读写，只用 JDK
package m.jcclouds.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    // 写：Map、List、数字、布尔、null，其余按字符串
    static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(o, sb);
        return sb.toString();
    }

    private static void write(Object o, StringBuilder sb) {
        if (o == null || o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(e.getKey().toString(), sb);
                sb.append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof List) {
            String sep = "[";
            for (Object v : (List<?>) o) {
                sb.append(sep);
                write(v, sb);
                sep = ",";
            }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    // 读：对象为 Map，数组为 List，整数为 Long；格式不对抛 RuntimeException
    static Object read(String text) {
        Json p = new Json(text);
        Object v = p.value();
        if (p.skip() < text.length()) throw new IllegalArgumentException("JSON 后有多余内容");
        return v;
    }

    private int skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private void expect(char c) {
        if (s.charAt(skip()) != c) throw new IllegalArgumentException("JSON 缺少 " + c);
        i++;
    }

    private Object value() {
        char c = s.charAt(skip());
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            if (s.charAt(skip()) == '}') { i++; return m; }
            do {
                skip();
                String k = string();
                expect(':');
                m.put(k, value());
            } while (s.charAt(skip()) == ',' && ++i > 0);
            expect('}');
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            if (s.charAt(skip()) == ']') { i++; return l; }
            do {
                l.add(value());
            } while (s.charAt(skip()) == ',' && ++i > 0);
            expect(']');
            return l;
        }
        if (c == '"') return string();
        for (Object w : new Object[]{true, false, null}) {
            if (s.startsWith(String.valueOf(w), i)) { i += String.valueOf(w).length(); return w; }
        }
        // Anything that does not open an object, array, string or literal is read as a run of
        // +-0123456789.eE characters; an empty or malformed run makes Double.valueOf throw
        // NumberFormatException, and an integer too large for long makes Long.valueOf throw too,
        // although standard JSON allows such integers.
        int st = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(st, i);
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    private String string() {
        if (s.charAt(i++) != '"') throw new IllegalArgumentException("JSON 需要字符串");
        StringBuilder sb = new StringBuilder();
        char c;
        // Input that ends inside a string makes charAt throw StringIndexOutOfBoundsException, not
        // IllegalArgumentException.
        while ((c = s.charAt(i++)) != '"') {
            if (c == '\\') {
                c = s.charAt(i++);
                if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
                else if (c == 'n') c = '\n';
                else if (c == 't') c = '\t';
                else if (c == 'r') c = '\r';
                else if (c == 'b') c = '\b';
                else if (c == 'f') c = '\f';
            }
            sb.append(c);
        }
        return sb.toString();
    }
}

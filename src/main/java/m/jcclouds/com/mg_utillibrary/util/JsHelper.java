/*
 * Parses JSON text with org.json's JSONTokener, then recursively replaces JSONObject with HashMap,
 * JSONArray with ArrayList and JSONObject.NULL with null, leaving other values as the tokener
 * produced them.
 */
package m.jcclouds.com.mg_utillibrary.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON文本转对象：对象->HashMap，数组->ArrayList，数字->Integer(过大为Long，小数为Double)，
 * 字符串、布尔，null->null；不是JSON时抛出JSONException
 */
public class JsHelper {
    public static Object parse(String text) throws JSONException {
        if (text == null)
            throw new JSONException("JSON文本为空");
        JSONTokener tokener = new JSONTokener(text);
        Object value = tokener.nextValue();
        //不允许多余内容，也不接受不带引号的字符串
        if (tokener.nextClean() != 0 || (value instanceof String && !text.trim().startsWith("\"")))
            throw new JSONException("不是JSON: " + text);
        return convert(value);
    }

    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) value;
            HashMap map = new HashMap();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null member still keeps its key, mapped to null; for example, {"a":null}
                // gives a map where containsKey("a") is true.
                map.put(key, convert(jsonObject.get(key)));
            }
            return map;
        } else if (value instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) value;
            ArrayList list = new ArrayList();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(convert(jsonArray.get(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}

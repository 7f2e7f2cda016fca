/*
 * Reads and writes a field declared directly on cls while bypassing access checks; obj may be null
 * for static fields.
 */
package m.jcclouds.com.mg_utillibrary.util;

import java.lang.reflect.Field;

/**
 * 读写类中声明的（私有）成员变量
 */
public class ReflectHelper {
    /**读取cls中声明的字段，字段不存在时返回null*/
    public static Object reflectGet(Class cls, Object obj, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            // Any failure returns null, so a missing field cannot be told apart from a field that
            // holds null.
            return null;
        }
    }

    public static void reflectSet(Class cls, Object obj, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(obj, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

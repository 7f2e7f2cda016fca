/*
 * RUNTIME retention is needed because AppManager finds this annotation with getAnnotation when
 * setContentView runs. Neither member has a default, so each use must set both.
 */
package m.jcclouds.com.mg_utillibrary.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 界面注解：value指定的view顶部留出状态栏高度，dark为true时状态栏图标用深色
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StatusPadding {
    boolean dark();

    int value();
}

/*
 * Lays out library controls with sample attributes inside a JcNestedParent, then prints each
 * control's class, pixel size and visible texts. It asserts nothing, so it runs as a
 * demonstration. The first two controls go directly into the nested parent, and the rest go into a
 * vertical body below them.
 */
package m.jcclouds.com.mg_utillibrary.example;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;

import java.util.ArrayList;

import m.jcclouds.com.mg_utillibrary.LibraryTestBase;
import m.jcclouds.com.mg_utillibrary.R;
import m.jcclouds.com.mg_utillibrary.customview.*;
import m.jcclouds.com.security.AppStart;

// 工具库示例：App 没用到的控件带着布局属性放进一个界面，打印各控件的大小和文字
// mvn -q test -Dtest=LibraryExample
public class LibraryExample extends LibraryTestBase {
    @Test
    public void show() {
        JcTextViewList tags = new JcTextViewList(host, attrs(R.attr.itemlayout, "@layout/item_text", R.attr.interval, "8dp"));
        tags.setValues(new String[]{"保安", "押运", "安检"});
        JcProgress progress = new JcProgress(host, attrs(R.attr.fgcolor, "#FF6D00"));
        progress.setCurrentValue(40);
        JcNumberPicker picker = new JcNumberPicker(host, attrs(R.attr.picker_color, "@color/black_3", android.R.attr.textSize, "@dimen/title_height"));
        picker.setMaxValue(9);
        // Order matters: index 0 and index 1 go straight into the nested parent, and everything
        // from index 2 on goes into body.
        View[] controls = {new ImageScale(host, attrs(R.attr.width2height, "4", R.attr.radius, "8dp")),
                new EditClear(host, attrs(android.R.attr.hint, "搜索服务")), tags, progress, picker,
                new ImageScaleProgress(host, attrs(R.attr.width2height, "4")),
                new CameraScan(host, attrs(R.attr.scanWin, "@layout/example_library"))};
        // 头部图片上滑先滚走，搜索框停在顶部，其余在下面
        JcNestedParent page = new JcNestedParent(host, attrs(android.R.attr.orientation, "vertical"));
        LinearLayout body = new LinearLayout(host);
        body.setOrientation(LinearLayout.VERTICAL);
        page.addView(controls[0]);
        page.addView(controls[1]);
        page.addView(body);
        for (int i = 2; i < controls.length; i++)
            body.addView(controls[i], -1, controls[i] == progress ? 10 : -2);
        show(page);
        for (View view : controls)
            System.out.println(view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                    + " " + AppStart.visibleTexts(view, new ArrayList<String>()));
    }
}

/*
 * Lays out a 200x20 JcProgress and checks the drawn fill rectangle and end arcs against
 * current/max.
 */
package m.jcclouds.com.mg_utillibrary;

import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;

import m.jcclouds.com.mg_utillibrary.customview.JcProgress;

import static org.junit.Assert.assertEquals;

public class ProgressTest extends LibraryTestBase {
    // 前景条按当前值/max 的比例画出；超过 max 画满到右端的半圆
    @Test
    public void drawsCurrentValueOfMax() {
        JcProgress bar = new JcProgress(host, attrs(R.attr.fgcolor, "#ff0000"));
        host.setContentView(bar, new ViewGroup.LayoutParams(200, 20));
        idle();
        // Example: 100 of 400 is a quarter of 200 px, so the fill ends at 50, with one arc drawn.
        bar.setMaxValue(400);
        bar.setCurrentValue(100);
        ShadowCanvas canvas = draw(bar);
        assertEquals(50, canvas.getDrawnRect(0).right, 0);
        assertEquals(0xffff0000, canvas.getDrawnRect(0).paint.getColor());
        assertEquals(1, canvas.getArcPaintHistoryCount());
        // 500 exceeds 400, so the rectangle stops at 190 (200 minus half the 20 px height) and a
        // second arc sweeps 180 degrees for the right end.
        bar.setCurrentValue(500);
        canvas = draw(bar);
        assertEquals(190, canvas.getDrawnRect(0).right, 0);
        assertEquals(180, canvas.getDrawnArc(1).sweepAngle, 0);
        // With max 0, the first arc sweeps 0 degrees.
        bar.setMaxValue(0);
        assertEquals(0, draw(bar).getDrawnArc(0).sweepAngle, 0);
    }
}

/*
 * Checks RotatingTextView's measuring, layout and drawing for quarter turns and a half turn. The
 * view sits in a wrap-content FrameLayout and is laid out by idling the main looper.
 * RecordingCanvas logs only rotate and text calls, so their order can be compared.
 */
package com.belnetix.turboscan.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotatingTextViewTest {
    private RotatingTextView view;

    /** Logs rotations and text drawing in order. */
    static final class RecordingCanvas extends Canvas {
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean getClipBounds(Rect bounds) {
            // A fixed 1000 by 1000 clip, since this canvas has no bitmap behind it.
            bounds.set(0, 0, 1000, 1000);
            return true;
        }

        @Override
        public void rotate(float degrees) {
            // Only the integer part of each angle is logged, so "rotate 90" matches a rotation of
            // 90.0.
            calls.add("rotate " + (int) degrees);
        }

        /**
         * Every drawText and drawTextRun form logs the same "text", so the test does not depend on
         * which one the view's text drawing calls.
         */
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            calls.add("text");
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            calls.add("text");
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            calls.add("text");
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            calls.add("text");
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                float x, float y, boolean isRtl, Paint paint) {
            calls.add("text");
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new RotatingTextView(activity, null);
        view.setText("Rotating label text");
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(frame);
        // Idling runs the pending layout, so the view has a width and height before each test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int[] measure(int angle) {
        view.setRotationAngle(angle);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    private List<String> draw(int angle) {
        view.setRotationAngle(angle);
        // Idling lets any layout requested by the new angle finish before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas.calls;
    }

    @Test
    public void quarterTurnsSwapTheMeasuredSize() {
        int[] flat = measure(0);
        // The sides must be unequal, or a swap could not be seen.
        assertTrue(flat[0] != flat[1]);
        int[] right = measure(90);
        // At 90 and -90 the flat width and height trade places; for example, a flat 200 by 40
        // becomes 40 by 200.
        assertEquals(flat[0], right[1]);
        assertEquals(flat[1], right[0]);
        int[] left = measure(-90);
        assertEquals(flat[0], left[1]);
        assertEquals(flat[1], left[0]);
    }

    @Test
    public void anAngleSetOnAShownViewRelaysItOut() {
        int width = view.getWidth();
        int height = view.getHeight();
        view.setRotationAngle(90);
        // Changing the angle on a laid-out view must request a layout because the measured size
        // swaps, and idling then applies it.
        assertTrue(view.isLayoutRequested());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(height, view.getWidth());
        assertEquals(width, view.getHeight());
    }

    @Test
    public void eachAngleDrawsTheTextTurnedByIt() {
        // Angle 0 draws with no rotate call, and each other angle rotates by exactly that amount
        // before the text.
        assertEquals(List.of("text"), draw(0));
        assertEquals(List.of("rotate 90", "text"), draw(90));
        assertEquals(List.of("rotate -90", "text"), draw(-90));
        assertEquals(List.of("rotate 180", "text"), draw(180));
    }
}

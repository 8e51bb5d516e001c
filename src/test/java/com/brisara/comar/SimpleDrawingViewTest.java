package com.brisara.comar;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleDrawingViewTest {

    @Test
    public void padCountsAsSignedOnlyOnceTouched() {
        SimpleDrawingView pad = new SimpleDrawingView(RuntimeEnvironment.getApplication(), null);
        assertEquals(0, pad.disegnato);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(1, pad.disegnato);
    }
}

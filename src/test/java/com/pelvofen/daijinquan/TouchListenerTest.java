/*
 * Feeds TouchListener bare DOWN and UP events (x 0, a null view) and checks what onTouch returns.
 * DOWN always gives false, and the pull threshold is tested on both sides: 401 px is taken, while
 * exactly 400 px is refused.
 */
package com.pelvofen.daijinquan;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.util.TouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchListenerTest {
	static MotionEvent event(int action, float y) {
		return MotionEvent.obtain(0, 0, action, 0, y, 0);
	}

	@Test
	public void onlyAnUpMoreThan400PxBelowItsDownIsTaken() {
		TouchListener listener = new TouchListener(RuntimeEnvironment.getApplication());
		assertFalse(listener.onTouch(null, event(MotionEvent.ACTION_DOWN, 100)));
		assertTrue(listener.onTouch(null, event(MotionEvent.ACTION_UP, 501)));
		assertFalse(listener.onTouch(null, event(MotionEvent.ACTION_DOWN, 100)));
		assertFalse(listener.onTouch(null, event(MotionEvent.ACTION_UP, 500)));
		// An UP above its DOWN (50 after 100) is refused as well, so only downward pulls count.
		assertFalse(listener.onTouch(null, event(MotionEvent.ACTION_UP, 50)));
	}
}

/*
 * Drives SimpleGestureFilter directly with synthetic vertical finger moves on a plain Robolectric
 * activity and records what its listener reports as strings. The field czas keeps one rising clock
 * across moves, so the gaps between moves decide whether two taps pair into a double tap.
 */
package misadex.radio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleGestureFilterTest {
	private final List<String> zdarzenia = new ArrayList<>();
	private final SimpleGestureFilter filtr = new SimpleGestureFilter(
			Robolectric.buildActivity(Activity.class).get(), new SimpleGestureFilter.SimpleGestureListener() {
				@Override
				public void onSwipe(int direction) {
					zdarzenia.add("swipe " + direction);
				}

				@Override
				public void onDoubleTap() {
					zdarzenia.add("double tap");
				}
			});
	private long czas = SystemClock.uptimeMillis();

	@Test
	public void reportsVerticalSwipesAndDoubleTapButNotShortMoves() {
		// Moving 300 px down in 50 ms gives direction 2, and the same move upward gives 1.
		ruch(300, 600);
		czas += 1000;
		ruch(600, 300);
		czas += 1000;
		// A 40 px move is below the 100 px minimum, so nothing is reported.
		ruch(300, 340);
		czas += 1000;
		ruch(300, 300);
		// The 1000 ms gaps keep earlier moves apart. The second still tap comes 100 ms after the
		// first ends, which pairs them into one double tap.
		czas += 100;
		ruch(300, 300);
		assertEquals(List.of("swipe 2", "swipe 1", "double tap"), zdarzenia);
	}

	/** A finger put down at y = od and lifted at y = doY, moving evenly over 50 ms. */
	private void ruch(float od, float doY) {
		// Every event of one move shares this down time, while czas advances 10 ms per step.
		long start = czas;
		filtr.onTouchEvent(MotionEvent.obtain(start, czas, MotionEvent.ACTION_DOWN, 200, od, 0));
		for (int i = 1; i <= 5; i++) {
			czas += 10;
			filtr.onTouchEvent(MotionEvent.obtain(start, czas, MotionEvent.ACTION_MOVE, 200,
					od + (doY - od) * i / 5, 0));
		}
		filtr.onTouchEvent(MotionEvent.obtain(start, czas, MotionEvent.ACTION_UP, 200, doY, 0));
	}
}

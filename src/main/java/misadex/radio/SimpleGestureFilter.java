/*
 * The activity feeds raw touches in through onTouchEvent, and the GestureDetector built on this
 * object calls back onFling and onDoubleTap here. A fling counts only along its longer axis. Both
 * the distance and the speed on that axis must reach 100, or nothing is reported.
 */
package misadex.radio;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches that the activity hands on into swipes (direction 1 up, 2 down, 3 left,
 * 4 right) and double taps, and reports them to its listener.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

	// najmniejsza droga (px) i predkosc (px/s) ruchu, ktory jest przesunieciem
	private static final int MIN_DROGA = 100, MIN_PREDKOSC = 100;

	private final GestureDetector detector;
	private final SimpleGestureListener listener;

	public SimpleGestureFilter(Activity context, SimpleGestureListener listener) {
		this.listener = listener;
		detector = new GestureDetector(context, this);
	}

	public boolean onTouchEvent(MotionEvent me) {
		return detector.onTouchEvent(me);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float predkoscX, float predkoscY) {
		float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
		// A tie goes to the horizontal axis. For example, dx = -150 and dy = 150 gives direction 3
		// if |predkoscX| is at least 100.
		if (Math.abs(dx) >= Math.abs(dy)) {
			if (Math.abs(dx) < MIN_DROGA || Math.abs(predkoscX) < MIN_PREDKOSC) {
				// Returning false tells the detector that the fling was not handled.
				return false;
			}
			listener.onSwipe(dx < 0 ? 3 : 4);
		} else {
			if (Math.abs(dy) < MIN_DROGA || Math.abs(predkoscY) < MIN_PREDKOSC) {
				return false;
			}
			listener.onSwipe(dy < 0 ? 1 : 2);
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		listener.onDoubleTap();
		return true;
	}

	public interface SimpleGestureListener {
		void onSwipe(int direction);

		void onDoubleTap();
	}
}

package app.core;

import com.badlogic.gdx.utils.Queue;

/**
 * FIFO queue for sequencing full-screen overlays.
 * Shows the first enqueued screen only when showNext() is called.
 */
public class ScreenQueue {
	private final Queue<Showable> queue = new Queue<>();

	public void enqueue(Showable screen) {
		queue.addLast(screen);
	}

	/**
	 * Does nothing when empty. Each call removes the screen before showing it, so only one screen
	 * is shown per call.
	 */
	public void showNext() {
		if (queue.size > 0) {
			queue.removeFirst().show();
		}
	}

	/** Something that can be shown. */
	public interface Showable {
		void show();
	}
}

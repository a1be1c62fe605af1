package anne.gui;

import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * Window fades on a Swing timer (opacity 0..1). Where a window can't be made translucent
 * (decorated windows, platforms without translucency) it is just shown or hidden; the after
 * step runs in every case, on the event thread.
 */
public class annimation {

	private static final int STEPS = 10;
	private static final int STEP_MS = 25;

	private static boolean canFade(Window w) {
		try {
			GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			if (!gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		if (w instanceof Frame) return ((Frame) w).isUndecorated();
		if (w instanceof JDialog) return ((JDialog) w).isUndecorated();
		return true;
	}

	private static void runAfter(Runnable after) {
		if (after != null) after.run();
	}

	public static void fadeIn(Window w) {
		fadeIn(w, null);
	}

	public static void fadeIn(Window w, Runnable after) {
		if (w == null) {
			runAfter(after);
			return;
		}
		if (!canFade(w)) {
			w.setVisible(true);
			w.toFront();
			runAfter(after);
			return;
		}
		w.setOpacity(0f);
		w.setVisible(true);
		w.toFront();
		final int[] step = { 0 };
		Timer t = new Timer(STEP_MS, null);
		t.addActionListener(e -> {
			step[0]++;
			w.setOpacity(Math.min(1f, step[0] / (float) STEPS));
			if (step[0] >= STEPS) {
				t.stop();
				runAfter(after);
			}
		});
		t.start();
	}

	public static void fadeOut(Window w) {
		fadeOut(w, null);
	}

	public static void fadeOut(Window w, Runnable after) {
		if (w == null) {
			runAfter(after);
			return;
		}
		if (!canFade(w)) {
			w.setVisible(false);
			runAfter(after);
			return;
		}
		final int[] step = { STEPS };
		Timer t = new Timer(STEP_MS, null);
		t.addActionListener(e -> {
			step[0]--;
			w.setOpacity(Math.max(0f, step[0] / (float) STEPS));
			if (step[0] <= 0) {
				t.stop();
				w.setVisible(false);
				w.setOpacity(1f);
				runAfter(after);
			}
		});
		t.start();
	}
}

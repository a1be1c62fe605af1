/*
 * Listens for drag gestures and tells the main frame a drag has started only when the gesture
 * began on that frame itself.
 */
package anne.ALEXANNDRIA;

import java.awt.Component;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;

public class FilesDragDropListener implements DragGestureListener {
	private ALEXANNDRIA_OBJ mainFrame;

	public FilesDragDropListener(ALEXANNDRIA_OBJ mainFrame) {
		this.mainFrame = mainFrame;
	}
	@Override
	public void dragGestureRecognized(DragGestureEvent event) {
		// Check if the drag originates from the desired component
		Component source = event.getComponent();
		// Reference comparison, so drags starting on the frame's child components are ignored.
		if (source == mainFrame) {
			mainFrame.dragDropActive();
		}
	}

}

/*
 * Turns gesture events from the registered zone into pointer calls on
 * AppController2.currentCanvas. An event of type 1 starts a gesture and resets the drag totals,
 * type 4 adds to them, and type 2 ends the gesture at its start point.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;
import com.nokia.mid.ui.gestures.GestureListener;
import com.nokia.mid.ui.gestures.GestureRegistrationManager;

public class GestureCanvas extends MainCanvas implements GestureListener
{
	private int totalDragX;
	private int totalDragY;
	
	public GestureCanvas() {
		super();
		GestureRegistrationManager.register(this, new GestureInteractiveZone(63));
		GestureRegistrationManager.setListener(this, this);
	}

	public void gestureAction(Object container, GestureInteractiveZone gestureInteractiveZone, GestureEvent gestureEvent) {
		
		if(gestureEvent.getType() == 1) {
			totalDragX = 0;
			totalDragY = 0;
			AppController2.currentCanvas.onPointerPressed(gestureEvent.getStartX(), gestureEvent.getStartY());
		}
		else if(gestureEvent.getType() == 4) {
			// Drag distances are summed, so steps of 5 and then 3 pixels report 5 and then 8.
			totalDragX += gestureEvent.getDragDistanceX();
			totalDragY += gestureEvent.getDragDistanceY();
			
			AppController2.currentCanvas.onPointerDown(totalDragX, totalDragY);
		}
		else if(gestureEvent.getType() == 2) {
			AppController2.currentCanvas.onPointerUp(gestureEvent.getStartX(), gestureEvent.getStartY());
		}
	}

}

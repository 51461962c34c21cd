package app.passwordpolicy;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Gives the keyboard focus to the component it is added to as soon as its dialog is shown.
 */
public class AncestorHandler implements AncestorListener
{
	/** The component has become visible: it takes the focus */
	public void ancestorAdded(AncestorEvent event)
	{
		// Focus is requested here because the component has no window to take the focus in before
		// it is shown.
		event.getComponent().requestFocusInWindow();
	}

	public void ancestorMoved(AncestorEvent event) {}

	public void ancestorRemoved(AncestorEvent event) {}
}

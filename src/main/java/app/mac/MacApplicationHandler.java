/*
 * Routes the macOS About and Quit menu events to a DocumentWindow by registering one shared
 * listener with one shared Application object; the window handles the About box and the shutdown.
 */
package app.mac;

import app.passwordpolicy.DocumentWindow;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

public class MacApplicationHandler extends ApplicationAdapter
{
	private static MacApplicationHandler instance;
	private static Application application;
	private DocumentWindow controller;

	@SuppressWarnings("deprecation")
	public MacApplicationHandler(DocumentWindow controller)
	{
		this.controller = controller;
	}

	@Override
	public void handleAbout(ApplicationEvent event)
	{
		// Marking the event handled stops the system from showing its default About box.
		event.setHandled(true);
		controller.showAbout();
	}

	@Override
	public void handleQuit(ApplicationEvent event)
	{
		if (controller != null)
		{
			// Refuse the system quit and let the controller perform its own shutdown.
			event.setHandled(false);
			controller.quit();
		}
	}

	@SuppressWarnings("deprecation")
	public static void register(DocumentWindow window)
	{
		if (application == null)
		{
			application = new Application();
		}
		// Only the first call's window is kept; later calls reuse this instance even when given a
		// different window.
		if (instance == null)
		{
			instance = new MacApplicationHandler(window);
		}
		application.addApplicationListener(instance);
	}
}

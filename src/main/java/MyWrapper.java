/*
 * Creates a com.apple.eawt Application and attaches a listener that holds the given WindowManager.
 */
import com.apple.eawt.Application;

class MyWrapper implements MyWrapperInterface
{
	Application	theApplication;
	myApplicationListener al;

	public void registerListener(WindowManager wm)
	{
		theApplication = new Application();
		al = new myApplicationListener();
		al.setWindowManager(wm);
		theApplication.addApplicationListener(al);
	}
}

interface MyWrapperInterface
{
	/**
	 * Sets up the wrapper; this type itself does not reference com.apple.eawt.
	 */
	public void doitPlease(WindowManager wm);
}

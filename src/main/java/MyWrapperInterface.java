interface MyWrapperInterface
{
	/**
	 * Registers the application listener; this type itself does not reference com.apple.eawt.
	 */
	public void registerListener(WindowManager wm);
}

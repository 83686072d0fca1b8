package display;

/**
 * Design size of the UI stage, set once from the screen scale before any screen is built.
 */
public class ScreenSize {

	/**
	 * Zero until set; both are static and shared.
	 */
	public static int width;

	public static int height;

}

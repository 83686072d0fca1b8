package app.screen;

/**
 * Screen-wide effects a game may attach; released with the screen.
 */
public interface ScreenEffects {

	/**
	 * Frees the effects when the screen goes away.
	 */
	void dispose();

}

package host;

/**
 * Marks the Android application that hosts the game (not app.screen.GameHost, the screens' host).
 */
public interface GameHost {
}

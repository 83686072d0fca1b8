package game;

/**
 * What a screen knows of the game around it; nothing is asked of it yet.
 */
public interface GameContext {
}

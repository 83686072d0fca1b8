package scene;

/**
 * Holder of the scene change kinds: a full-screen ad covering the game, or leaving it again.
 */
public final class SceneEvents {

    /**
     * AD_OPENED when an ad covers the game, AD_CLOSED when the game shows again.
     */
    public enum SceneChange {
        AD_OPENED,
        AD_CLOSED
    }
}

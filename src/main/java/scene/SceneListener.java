package scene;

import scene.SceneEvents.SceneChange;

/**
 * Told when an ad scene opens or closes over the game.
 */
public interface SceneListener {

    /**
     * Receives the change kind, whether an interstitial is open, and whether the change succeeded.
     */
    void onSceneChanged(SceneChange sceneChange, boolean interstitialOpen, boolean success);
}

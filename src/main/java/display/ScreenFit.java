package display;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Centres a stage or camera on a design area of the given size.
 */
public class ScreenFit {

	public static void fitStage(Stage stage, float w, float h) {
		// An 800 by 480 area puts the camera at 400, 240.
		stage.getCamera().position.set(w / 2f, h / 2f, 0f);
		stage.getCamera().update();
	}

	public static void fitCamera(OrthographicCamera camera, float w, float h) {
		// Unlike fitStage, the camera is not updated here.
		camera.position.set(w / 2f, h / 2f, 0f);
	}
}

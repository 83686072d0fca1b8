package dialog;

/**
 * How a layer joins the screen stack and how it moves in.
 */
public final class Transition {

	/**
	 * REGULAR replaces the current screen; OVERLAY opens over it and keeps it.
	 */
	public enum Mode {
		REGULAR, OVERLAY
	}

	/**
	 * SNAP shows the layer at once; TRANSITION_LEFT slides it in from the right (content moves
	 * left), TRANSITION_RIGHT from the left.
	 */
	public enum Effect {
		/**
		 * Any effect other than SNAP slides; TRANSITION_RIGHT only reverses the direction.
		 */
		SNAP, TRANSITION_LEFT, TRANSITION_RIGHT
	}
}

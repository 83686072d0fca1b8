package display;

/**
 * Safe-area margins around the design area, in stage units.
 */
public class Insets {

	/**
	 * Shared zero margins; the fields are final, so it cannot change.
	 */
	public static final Insets NONE = new Insets(0f, 0f, 0f, 0f);

	private final float left;
	private final float right;
	private final float top;
	private final float bottom;

	public Insets(float left, float right, float top, float bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getRight() {
		return right;
	}

	public float getTop() {
		return top;
	}

	public float getBottom() {
		return bottom;
	}

	/**
	 * Width taken by both side margins, for example left 10 and right 20 give 30.
	 */
	public float getHorizontal() {
		return left + right;
	}

	public float getVertical() {
		return top + bottom;
	}

	/**
	 * Whatever knows the current margins of the device screen.
	 */
	public interface Source {
		/**
		 * Read anew each time the margins are needed.
		 */
		Insets getInsets();
	}
}

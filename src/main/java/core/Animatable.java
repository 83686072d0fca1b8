package core;

/**
 * An object whose values a tween can read and write, by tween type.
 */
public interface Animatable {

    /**
     * Fills the array for the tween type and returns how many values it wrote.
     */
    int getValues(int tweenType, float[] values);

    void setValues(int tweenType, float[] values);
}

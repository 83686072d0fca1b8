/*
 * Lets the tween engine animate any Animatable by passing each read and write unchanged to the
 * target's own methods.
 */
package core;

import aurelienribon.tweenengine.TweenAccessor;

public class AnimatableAccessor implements TweenAccessor<Animatable> {

    @Override
    public int getValues(Animatable target, int tweenType, float[] returnValues) {
        return target.getValues(tweenType, returnValues);
    }

    @Override
    public void setValues(Animatable target, int tweenType, float[] newValues) {
        target.setValues(tweenType, newValues);
    }
}

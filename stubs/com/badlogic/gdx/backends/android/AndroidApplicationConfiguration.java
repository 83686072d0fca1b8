// Stand-in for libGDX's AndroidApplicationConfiguration (com.badlogic.gdx.backends.android): the
// settings handed to AndroidApplication.initialize. The game keeps every default, so it has no
// fields.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
    public AndroidApplicationConfiguration() {
    }
}

// Stand-in for libGDX's AndroidApplicationConfiguration (com.badlogic.gdx.backends.android): the
// settings handed to AndroidApplication.initialize. The game keeps every default, so it has no
// fields.
package t0;

public class c_2 {
    public c_2() {
    }
}

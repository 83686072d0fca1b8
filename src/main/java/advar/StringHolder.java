/*
 * Mutable box for one string that lets a callee hand text back to its caller; toString returns the
 * raw value, which may be null.
 */
package advar;

public class StringHolder {

    String s;

    public StringHolder(String str) {
        this.s = str;

    }

    public String getValue() {
        return s;
    }

    public void setValue(String s) {
        this.s = s;
    }

    public String toString() {
        return this.s;
    }

}

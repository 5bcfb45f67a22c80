/*
 * Integer codes for three event kinds: knock, motion and battery.
 */
package co.normelia.android.constants;

public class Events {
    public static final int KNOCK = 1;
    public static final int MOTION = 2;
    public static final int BATTERY = 3;
}

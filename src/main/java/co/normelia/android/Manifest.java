/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package co.normelia.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "co.normelia.android.permission.C2D_MESSAGE";
  }
}

/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package crazy.app.hotvideos;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="crazy.app.hotvideos.permission.C2D_MESSAGE";
  }
}

/*
 * Reports itself to MultiME.classLoaded on class load and from staticClinitSuperClone.
 */
package unnamed;

import multime.MultiME;

public final class StubLoader  {

  static {
	  MultiME.classLoaded("co");
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("co");
  }

  public static void staticSuperCleaningRoutine() {
  }
}

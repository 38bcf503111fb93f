/*
 * Registers the name "ej" with MultiME when the class loads and on each staticClinitSuperClone
 * call.
 */
package unnamed;

import multime.MultiME;

public final class BootLoader {

	public BootLoader() {
	}
	static {
		MultiME.classLoaded("ej");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ej");
	}

	public static void staticSuperCleaningRoutine() {
	}
}

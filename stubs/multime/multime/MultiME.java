/*
 * Stand-in for the MultiME library (multime.MultiME), which the client's classes call but
 * which is not available here. Only the members the project calls: a class-load hook and the
 * global key hooks, which hand a key to the canvas that implements PublicKeys.
 */
package multime;

import multime.misc.PublicKeys;

public final class MultiME {

	private MultiME() {
	}

	/** Told when a class of the program is loaded; nothing depends on it. */
	public static void classLoaded(String name) {
	}

	public static void globalKeyPressed(PublicKeys target, int keyCode) {
		target.__keyPressed(keyCode);
	}

	public static void globalKeyRepeated(PublicKeys target, int keyCode) {
		target.__keyRepeated(keyCode);
	}

	public static void globalKeyReleased(PublicKeys target, int keyCode) {
		target.__keyReleased(keyCode);
	}
}

/*
 * Stand-in for the MultiME library's multime.misc.PublicKeys: the key entry points of a canvas
 * that MultiME's global key hooks call.
 */
package multime.misc;

public interface PublicKeys {

	void __keyPressed(int keyCode);

	void __keyRepeated(int keyCode);

	void __keyReleased(int keyCode);
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A layer of the game canvas: the base screen (Game.screen) or an overlay in Game.dialog.panels.
 */
public interface Panel
{
  /** Draws the layer. */
  void paint(Graphics g);

  /** Handles a raw key code; -1000 means the key was consumed. */
  int handleKey(int keyCode);

  /** p is {x,y} on a press, null while Game.pendingPointer is held; null means consumed. */
  int[] handlePointer(int[] p);

  /** Handles queued lines: 0 nothing taken, &gt; 0 the entry was taken, -2 the screen was replaced. */
  byte processCommands(Vector queue);
}

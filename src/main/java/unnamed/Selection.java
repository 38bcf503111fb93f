package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The map screen: the base screen at start and after a battle. It shows the map backdrop, sends
 * the shortcut keys, opens the chat input on '#', and turns into the battle screen on
 * "<r>combat <id>".
 */
public final class Selection implements Panel
{
  /** Id of the current tab or page, without its leading control char. */
  public static String currentId;
  /** The whole "(l:)"/"(r:)" link last followed from a text dialog. */
  public static String lastTarget;

  public final void paint(Graphics g)
  {
    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    g.drawImage(Game.getImage("map"), 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  public final int handleKey(int key)
  {
    if (key == Canvas.KEY_STAR) {
      Game.execute("\u001cfModeSet");
    } else if (key == Canvas.KEY_POUND) {
      Game.openScreen(new KeypadModel());
    } else if (key == Canvas.KEY_NUM0 || key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3 || key == Canvas.KEY_NUM7) {
      Game.execute("\u001cf" + (key - Canvas.KEY_NUM0));
    }
    return -1000;
  }

  public final int[] handlePointer(int[] p)
  {
    return p;
  }

  /** Takes "<r>combat <id>" (the screen turns to battle, -2) and drops other "<r>" lines. */
  public final byte processCommands(Vector queue)
  {
    int index = 0;
    while (index < queue.size()) {
      Object entry = queue.elementAt(index);
      if (entry instanceof String && ((String)entry).startsWith("<r>")) {
        String line = (String)entry;
        queue.removeElementAt(index);
        if (line.startsWith("<r>combat")) {
          BattleScreen next = new BattleScreen();
          next.background = Game.getImage("map");
          Game.dialog.current = null;
          next.playerId = (short)Integer.parseInt(line.substring(10));
          Game.screen = next;
          Game.dialog.panels.removeAllElements();
          return -2;
        }
      } else {
        index++;
      }
    }
    return 0;
  }
}

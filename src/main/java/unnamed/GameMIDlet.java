package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Start class: makes the one Game canvas current, starts its frame loop and its connection to the
 * server named by the MIDlet property "server" (host:port).
 */
public final class GameMIDlet extends MIDlet
{
  protected void startApp()
  {
    if (Game.canvas != null) return;
    Game.midlet = this;
    Game.display = Display.getDisplay(this);
    Game game = new Game();
    Game.display.setCurrent(game);
    new Thread(game).start();
    game.connect(getAppProperty("server"));
  }

  protected void pauseApp() {}

  protected void destroyApp(boolean unconditional)
  {
    Game.canvas = null;
  }
}

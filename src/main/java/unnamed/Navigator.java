package unnamed;

/**
 * The jump target chosen in a "(b)" menu: open asks the server for the line, as a "1…" entry of
 * the menu would.
 */
public final class Navigator
{
  /** 0 stopped, 1 on the way. */
  public static int mode;
  public static String target;
  public static String title;

  public static void open(String lineId)
  {
    target = lineId;
    mode = 1;
    Game.execute("1" + lineId);
  }
}

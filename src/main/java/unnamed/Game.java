/*
 * The shared state of every screen, a fixed-rate frame loop, the link to the server, and the
 * drawing and tokenizing helpers. A reader thread appends each string the server sends to
 * commandQueue; each frame, run calls tick under the canvas lock, which lets the base screen take
 * its lines first and then routes the remaining markup lines by prefix to DialogManager overlays
 * or the notice. paint draws the base screen shaken, then the overlays bottom first, then the
 * notice. Keys and pointer events go to top(), and execute either queues markup locally or writes
 * the command to the server through out.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The main canvas: the shared state of all screens, the frame loop, the connection to the server,
 * and the drawing and tokenizing helpers the screens call through Game.canvas.
 */
public final class Game extends Canvas implements Runnable
{
  /**
   * Set by the constructor; run keeps looping only while this still points at the running canvas,
   * so GameMIDlet.destroyApp nulling it ends the loop.
   */
  public static Game canvas;
  public static DialogManager dialog = new DialogManager();
  public static Panel screen;
  public static MIDlet midlet;
  public static Display display;

  /**
   * Defaults only; the constructor replaces both with the canvas size and sizeChanged keeps them
   * current.
   */
  public static int screenWidth = 176;
  public static int screenHeight = 220;
  public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static int fontHeight = font.getHeight();
  public static int lineHeight = fontHeight + 4;
  public static int hour;
  public static int frameCount;
  /**
   * Target frame period in ms; run sleeps what is left of it after a frame, at least 5 ms.
   */
  public static int delay = 60;

  public static boolean holdLeft;
  public static boolean holdRight;
  /**
   * Non-null from a press until its release, or until a soft-key tap consumes it; while set, tick
   * counts pressFrames and sends handlePointer(null) every frame.
   */
  public static int[] pendingPointer;
  public static int[] touchPoint;
  public static int pressFrames;

  /**
   * Saved page lines; historyGroups maps each line to its group char, so a line pushed twice keeps
   * the group of the later push.
   */
  public static Stack history = new Stack();
  private static Hashtable historyGroups = new Hashtable();
  /**
   * Filled by the reader thread and by execute/expand, drained by tick; holds "<r>" lines until
   * the base screen takes them.
   */
  public static Vector commandQueue = new Vector();

  public static String[] optionTexts = { "\u67e5\u770b", "\u4f7f\u7528", "\u88c5\u5907", "\u5378\u4e0b", "\u4e22\u5f03", "\u51fa\u552e",
      "\u8d2d\u4e70", "\u8d60\u9001", "\u4ea4\u6613", "\u4fee\u7406", "\u5408\u6210", "\u5206\u89e3", "\u5b66\u4e60", "\u9057\u5fd8",
      "\u8bbe\u7f6e", "\u53d6\u6d88", "\u52a0\u5165", "\u79bb\u5f00" };
  public static String[] tabNames = new String[0];
  public static String[] tabIds = new String[0];
  private static Hashtable tables;
  public static String jumpTarget;
  public static String returnPrefix = "";
  public static int state;

  public static boolean[] options = { true, true, false };
  public static boolean autoFight;
  public static boolean waiting;
  /**
   * Counts down once per frame while above 0; reaching 0 clears waiting, and -1 or 0 means no
   * countdown.
   */
  public static int waitCounter = -1;
  /**
   * -1 means no shake.
   */
  public static int shakeMode = -1;
  public static int shakeAmount;
  public static int shakeX;
  public static int shakeY;
  public static int leftKeyIcon = 34;
  public static int rightKeyIcon = 35;
  public static Random random = new Random();

  private static Hashtable images = new Hashtable();
  /**
   * Null until connect opens the socket and again after the reader fails; execute then fails the
   * write and queues a notice instead.
   */
  public static DataOutputStream out;

  /**
   * State shared by tokenize and nextToken: the text, the read position and the delimiter.
   */
  public String tokenSource;
  public String tokenDelimiter;
  public int tokenPos;

  public Game()
  {
    // Full-screen mode comes first so getWidth and getHeight report the whole display.
    setFullScreenMode(true);
    screenWidth = getWidth();
    screenHeight = getHeight();
    canvas = this;
    // Tables load before the first screen is built, so Selection.currentId already holds the first
    // tab id when tabNames is present.
    loadTables();
    screen = new Selection();
  }

  protected void sizeChanged(int w, int h)
  {
    screenWidth = w;
    screenHeight = h;
  }

  /** Reads the local tables: lines "key=value" of /tables.txt. */
  static void loadTables()
  {
    tables = new Hashtable();
    try {
      InputStream in = Game.class.getResourceAsStream("/tables.txt");
      // One byte more than available, so a read that fills the buffer means more may follow; the
      // loop then doubles it, e.g. 100 available gives 101, then 202.
      byte[] buffer = new byte[in.available() + 1];
      int length = 0;
      int count;
      while ((count = in.read(buffer, length, buffer.length - length)) > 0) {
        length += count;
        if (length == buffer.length) {
          byte[] grown = new byte[length * 2];
          System.arraycopy(buffer, 0, grown, 0, length);
          buffer = grown;
        }
      }
      in.close();
      // Splitting on "\n" keeps any "\r" on the line; only the value is trimmed, so keys must
      // match exactly.
      String[] lines = split(new String(buffer, 0, length, "UTF-8"), "\n");
      for (int i = 0; i < lines.length; i++) {
        int eq = lines[i].indexOf('=');
        // Skips lines starting with '#', lines without '=', and lines whose '=' is the first
        // character.
        if (eq > 0 && lines[i].charAt(0) != '#') tables.put(lines[i].substring(0, eq), lines[i].substring(eq + 1).trim());
      }
    } catch (Exception e) {
      // without the file the tables stay empty
    }
    if (tables.get("tabNames") != null) {
      tabNames = split((String)tables.get("tabNames"), ",");
      tabIds = split((String)tables.get("tabIds"), ",");
      Selection.currentId = tabIds[0];
    }
  }

  /** Connects to host:port and queues every string the server sends; failures become notices. */
  public final void connect(final String server)
  {
    // readUTF blocks, so the read loop runs on its own thread and ends only through an exception
    // such as a closed or failed connection.
    new Thread() {
      public void run() {
        try {
          StreamConnection connection = (StreamConnection)Connector.open("socket://" + server);
          DataInputStream in = connection.openDataInputStream();
          out = connection.openDataOutputStream();
          while (true) commandQueue.addElement(in.readUTF());
        } catch (Exception e) {
          out = null;
          commandQueue.addElement("<msg>\u8fde\u63a5\u65ad\u5f00\uff1a" + server);
        }
      }
    }.start();
  }

  public final void run()
  {
    while (canvas == this) {
      long start = System.currentTimeMillis();
      // Same lock as paint and the key and pointer handlers, so queue processing never interleaves
      // with input or drawing.
      synchronized (this) {
        tick();
      }
      repaint();
      serviceRepaints();
      // E.g. a 20 ms frame sleeps 40 ms; a 70 ms frame still sleeps 5 ms.
      long wait = delay - (System.currentTimeMillis() - start);
      try {
        Thread.sleep(wait > 5 ? wait : 5);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /** One frame: counters, held pointer, queued lines. */
  static void tick()
  {
    frameCount++;
    hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    if (waitCounter > 0 && --waitCounter == 0) waiting = false;
    if (shakeMode != -1) {
      // Sign flips each frame and the amount drops by one, so shakeAmount 3 gives x offsets of 3,
      // 2, 1 in alternating direction, with y = -x / 2 (for 3, y is -1), then stops.
      shakeX = (frameCount % 2 == 0) ? shakeAmount : -shakeAmount;
      shakeY = -shakeX / 2;
      if (--shakeAmount <= 0) shakeMode = -1;
    } else {
      shakeX = 0;
      shakeY = 0;
    }
    if (pendingPointer != null) {
      pressFrames++;
      top().handlePointer(null);
    }
    // The base screen sees the queue first and may remove the lines it handles.
    if (screen != null) screen.processCommands(commandQueue);
    // i only advances on a skipped entry; a removal shifts the next entry down to i.
    int i = 0;
    while (i < commandQueue.size()) {
      Object entry = commandQueue.elementAt(i);
      if (!(entry instanceof String)) {
        i++;
        continue;
      }
      String line = (String)entry;
      if (line.startsWith("<r>")) {
        // left for the base screen, which takes it on a later frame
        i++;
        continue;
      }
      // Strings matching none of the prefixes below are removed and dropped.
      commandQueue.removeElementAt(i);
      if (line.startsWith("<pmg")) dialog.showText(line);
      else if (line.startsWith("<menu")) dialog.openMenu(line, true);
      else if (line.startsWith("<list")) dialog.showList(line);
      else if (line.startsWith("<msg>")) dialog.showNotice(line);
    }
  }

  /** The layer that gets keys and pointer events: the top overlay, else the base screen. */
  static Panel top()
  {
    if (dialog.panels.size() > 0) return (Panel)dialog.panels.lastElement();
    return screen;
  }

  protected synchronized void paint(Graphics g)
  {
    g.setFont(font);
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    // Shake applies to the base screen only; the next translate returns the origin to 0,0 whatever
    // screen.paint left.
    g.translate(shakeX, shakeY);
    if (screen != null) screen.paint(g);
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    for (int i = 0; i < dialog.panels.size(); i++) {
      g.setFont(font);
      ((Panel)dialog.panels.elementAt(i)).paint(g);
    }
    if (dialog.notice != null) {
      // The notice is dropped on the first paint after its end frame.
      if (frameCount > dialog.noticeEnd) {
        dialog.notice = null;
      } else {
        ListItem notice = dialog.notice;
        g.setClip(0, 0, screenWidth, screenHeight);
        drawFrame(g, 4, 4, screenWidth - 8, notice.height + 8, 1);
        // The frame spans 4 to screenWidth - 4; 4 px more padding on each side leaves screenWidth
        // - 16 for the text drawn from x 8.
        notice.maxWidth = screenWidth - 16;
        notice.draw(g, 0, 8, 8, true);
      }
    }
  }

  protected synchronized void keyPressed(int keyCode)
  {
    top().handleKey(keyCode);
  }

  protected synchronized void keyRepeated(int keyCode)
  {
    int action = mapKey(keyCode);
    // Repeats of LEFT or RIGHT mark the key as held until keyReleased clears both flags.
    holdLeft = action == LEFT;
    holdRight = action == RIGHT;
    top().handleKey(keyCode);
  }

  protected synchronized void keyReleased(int keyCode)
  {
    holdLeft = false;
    holdRight = false;
  }

  protected synchronized void pointerPressed(int x, int y)
  {
    // touchPoint outlives the release, so handleDefaultPointer can still test the last tap.
    touchPoint = new int[] { x, y };
    pendingPointer = touchPoint;
    pressFrames = 0;
    top().handlePointer(touchPoint);
  }

  protected synchronized void pointerReleased(int x, int y)
  {
    pendingPointer = null;
  }

  /** Key code to game action: 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE; the keypad's 2 4 6 8 5 too. */
  public static int mapKey(int keyCode)
  {
    // Keypad digits map first; any other non-negative code yields 0, and negative codes go through
    // getGameAction.
    switch (keyCode) {
    case KEY_NUM2: return UP;
    case KEY_NUM4: return LEFT;
    case KEY_NUM6: return RIGHT;
    case KEY_NUM8: return DOWN;
    case KEY_NUM5: return FIRE;
    }
    if (keyCode >= 0 || canvas == null) return 0;
    try {
      return canvas.getGameAction(keyCode);
    } catch (IllegalArgumentException e) {
      return 0;
    }
  }

  /** Runs a command: markup lines ("<…") open locally, anything else goes to the server. */
  public static void execute(String cmd)
  {
    if (cmd == null || cmd.length() == 0) return;
    // Markup goes into the queue and opens in the next tick by its prefix.
    if (cmd.charAt(0) == '<') {
      commandQueue.addElement(cmd);
      return;
    }
    try {
      out.writeUTF(cmd);
      out.flush();
    } catch (Exception e) {
      commandQueue.addElement("<msg>\u672a\u8fde\u63a5\uff0c\u672a\u80fd\u53d1\u9001\uff1a" + cmd);
    }
  }

  /** A command stored in the tables as markup opens that page locally and runs nothing else. */
  public static String expand(String cmd)
  {
    if (cmd == null) return "";
    String local = lookupText(cmd);
    // A table value starting with '<' is queued as a page, and the empty result sends nothing to
    // the server.
    if (local != null && local.startsWith("<")) {
      commandQueue.addElement(local);
      return "";
    }
    return cmd;
  }

  private static char groupOf(Object line)
  {
    Character group = (Character)historyGroups.get(line);
    // Lines never pushed count as group '\0', the lowest.
    return group == null ? '\0' : group.charValue();
  }

  /** Stores the line under its group, above the pages of lower groups. */
  public static void pushHistory(String line, char group)
  {
    while (!history.empty() && groupOf(history.peek()) >= group) history.pop();
    // Entries of the same or a higher group were popped first, e.g. [a(1), b(2)] plus c(2) gives
    // [a, c].
    history.push(line);
    historyGroups.put(line, new Character(group));
  }

  /** Re-opens the page saved one group level below group, if there is one. */
  public static void goBack(String prefix, char group)
  {
    while (!history.empty() && groupOf(history.peek()) >= group) history.pop();
    // peek, not pop: the re-opened page stays as the base for a later goBack.
    if (!history.empty()) commandQueue.addElement(history.peek());
  }

  public static boolean hitTest(int[] p, int x, int y, int w, int h)
  {
    // Half-open box: x and y included, x + w and y + h excluded; a null point never hits.
    return p != null && p[0] >= x && p[0] < x + w && p[1] >= y && p[1] < y + h;
  }

  public static boolean isLeftSoftKey(int[] p)
  {
    // Each soft-key zone is a third of the width, fontHeight + 8 px tall, at the bottom edge.
    return hitTest(p, 0, screenHeight - fontHeight - 8, screenWidth / 3, fontHeight + 8);
  }

  public static boolean isRightSoftKey(int[] p)
  {
    return hitTest(p, screenWidth - screenWidth / 3, screenHeight - fontHeight - 8, screenWidth / 3, fontHeight + 8);
  }

  /** A tap no part of the layer used: on a soft-key area it acts as that key. */
  public static boolean handleDefaultPointer(Panel layer)
  {
    // -6 and -7 are passed to handleKey as the left and right soft-key codes.
    int key = isLeftSoftKey(touchPoint) ? -6 : isRightSoftKey(touchPoint) ? -7 : 0;
    if (key == 0) return false;
    // Clearing the pending press stops tick from sending the tap again on the next frames.
    pendingPointer = null;
    layer.handleKey(key);
    return true;
  }

  public static Image getImage(String name)
  {
    Image image = (Image)images.get(name);
    if (image == null) {
      // Only successful loads are cached, so a missing image is tried again on each call.
      try {
        image = Image.createImage("/" + name + ".png");
        images.put(name, image);
      } catch (Exception e) {
        return null;
      }
    }
    return image;
  }

  public static String readSetting(String key)
  {
    return midlet == null ? null : midlet.getAppProperty(key);
  }

  public static String lookupText(String key)
  {
    return (String)tables.get(key);
  }

  public static String lookupMenu(String id)
  {
    return (String)tables.get("menu." + id);
  }

  public static String[] split(String s, String sep)
  {
    Vector parts = new Vector();
    int start = 0;
    int end;
    // Empty pieces are kept: "a,,b" gives three parts, and "" gives one empty part.
    while ((end = s.indexOf(sep, start)) >= 0) {
      parts.addElement(s.substring(start, end));
      start = end + sep.length();
    }
    parts.addElement(s.substring(start));
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  /** State 200: line 0 of a jump menu, "stay here": navigation stops and the menu's prefix gets 0. */
  public static void applyState()
  {
    if (state == 200) {
      Navigator.mode = 0;
      execute(returnPrefix + "0");
    }
  }

  public static void openScreen(Displayable target)
  {
    if (display != null) display.setCurrent(target);
  }

  public static void drawOutlined(Graphics g, int x, int y, String s, int color, int anchor)
  {
    g.setColor(0);
    // Four copies offset by 1 px in black form the outline under the coloured text.
    g.drawString(s, x - 1, y, anchor);
    g.drawString(s, x + 1, y, anchor);
    g.drawString(s, x, y - 1, anchor);
    g.drawString(s, x, y + 1, anchor);
    g.setColor(color);
    g.drawString(s, x, y, anchor);
  }

  public final void tokenize(String text, int start, String delimiter)
  {
    this.tokenSource = text;
    this.tokenPos = start;
    this.tokenDelimiter = delimiter;
  }

  /** The next piece up to the delimiter; the next one starts one past the delimiter's first char. */
  public final String nextToken()
  {
    if (this.tokenSource == null || this.tokenPos >= this.tokenSource.length()) return null;
    // With no further delimiter the rest of the text is the last token; a trailing delimiter adds
    // no empty token.
    int end = this.tokenSource.indexOf(this.tokenDelimiter, this.tokenPos);
    if (end < 0) end = this.tokenSource.length();
    String token = this.tokenSource.substring(this.tokenPos, end);
    // Skips just one character, so a delimiter "||" splits "a||b" into "a" then "|b".
    this.tokenPos = end + 1;
    return token;
  }

  /** Style 0 body, 1 title band, 2 tab. */
  public final void drawFrame(Graphics g, int x, int y, int w, int h, int style)
  {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(style == 0 ? 0x1C2E4A : style == 1 ? 0x5A3418 : 0x2E4A22);
    g.fillRect(x, y, w, h);
    g.setColor(0xC8B070);
    g.drawRect(x, y, w - 1, h - 1);
  }

  public final void drawTiled(Graphics g, String image, int x, int y, int w, int h)
  {
    Image tile = getImage(image);
    g.setClip(x, y, w, h);
    // Tiles start at x,y and repeat until the area is covered; the clip trims the last row and
    // column.
    for (int ty = y; ty < y + h; ty += tile.getHeight())
      for (int tx = x; tx < x + w; tx += tile.getWidth())
        g.drawImage(tile, tx, ty, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  /** x is the content width; dir 2 up, 3 down. */
  public final void drawArrow(Graphics g, int x, int y, int dir)
  {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0xF0D060);
    // The 10 px wide, 6 px tall triangle is centred 10 px right of x.
    int cx = x + 10;
    if (dir == 2) g.fillTriangle(cx, y, cx - 5, y + 6, cx + 5, y + 6);
    else g.fillTriangle(cx, y + 6, cx - 5, y, cx + 5, y);
  }

  public final void drawButtonBox(Graphics g, int x, int y, int w, int h)
  {
    g.setClip(0, 0, screenWidth, screenHeight);
    g.setColor(0x3A2410);
    g.fillRoundRect(x, y, w, h, 6, 6);
    g.setColor(0xC8B070);
    g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
  }

  /** Both soft-key labels at the bottom edge; a null label leaves that key off. */
  public final void drawSoftKeys(Graphics g, String left, String right, boolean pressed)
  {
    int h = fontHeight + 4;
    int y = screenHeight - h;
    int lift = pressed ? 1 : 0;
    g.setFont(font);
    if (left != null) {
      // The box adds 28 px to the label width, making room for the 18 px key icon before the text.
      int w = font.stringWidth(left) + 28;
      drawButtonBox(g, 2, y, w, h);
      drawIcon(g, 4, screenHeight - 19, leftKeyIcon, false);
      drawOutlined(g, 24 + lift, y + 2 + lift, left, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
    }
    if (right != null) {
      int w = font.stringWidth(right) + 28;
      drawButtonBox(g, screenWidth - 2 - w, y, w, h);
      drawIcon(g, screenWidth - w + 2, screenHeight - 19, rightKeyIcon, false);
      drawOutlined(g, screenWidth - w + 22 + lift, y + 2 + lift, right, 0xFFFFFF, Graphics.TOP | Graphics.LEFT);
    }
  }

  /** Icon index of the 18x18 strip "icons": faces 0-17, interface icons from 32. */
  public final void drawIcon(Graphics g, int x, int y, int index, boolean face)
  {
    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    g.clipRect(x, y, 18, 18);
    // The strip is shifted left by index * 18 so only that icon falls inside the clip, e.g. index
    // 34 draws the strip at x - 612.
    g.drawImage(getImage("icons"), x - index * 18, y, Graphics.TOP | Graphics.LEFT);
    g.setClip(cx, cy, cw, ch);
  }

  /** The second shortcut digit over a face cell. */
  public final void drawCursor(Graphics g, int x, int y, int digit)
  {
    g.setClip(x, y, 18, 18);
    drawOutlined(g, x + 17, y + 18 - fontHeight, String.valueOf(digit), 0xFFFF00, Graphics.TOP | Graphics.RIGHT);
  }

  /** Countdown digits centred on x, gap pixels apart, in color (-1: yellow). */
  public final void drawNumber(Graphics g, int x, int y, String digits, int gap, int color)
  {
    g.setFont(font);
    // Gaps sit only between digits, e.g. "12" with gap 2 is both digit widths plus 2, centred by
    // shifting x back half of that.
    int w = font.stringWidth(digits) + gap * (digits.length() - 1);
    x -= w / 2;
    for (int i = 0; i < digits.length(); i++) {
      String digit = digits.substring(i, i + 1);
      drawOutlined(g, x, y, digit, color < 0 ? 0xFFFF00 : color, Graphics.TOP | Graphics.LEFT);
      x += font.stringWidth(digit) + gap;
    }
  }

  /** A bouncing marker above the chosen menu slot. */
  public final void drawMenuHint(Graphics g, int x, int y, int slot)
  {
    // Cycles 0, 0, 1, 1, 2, 2 over six frames; the slot shifts the phase.
    int bounce = (frameCount + slot) % 6 / 2;
    g.setColor(0xFFFF00);
    g.fillTriangle(x, y + 6 + bounce, x - 4, y + bounce, x + 4, y + bounce);
  }
}

/*
 * Tests of the points list: each sends a list line through Client, drives it with keys, taps and
 * held presses, then checks the shown rows, the pool left in score and the command sent back.
 * setUp restarts Client before every test, so no list or history carries over. Helpers read the
 * top ListView's rows after its header items and tap under the frame loop's lock. Two tests repeat
 * their steps on ItemListPanel and ItemListPanel2, reading each panel's row fields by name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class PointsListTest
{
  /**
   * Key codes passed to Client.key; the tests also use the raw codes -6 for OK and -7 for back.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

  @Before
  public void setUp() throws Exception
  {
    Client.start();
  }

  static ListView list()
  {
    return (ListView)Client.top();
  }

  static String shown(int row)
  {
    // Header items come first in items, so row 0 is the first list row.
    ListItem item = (ListItem)list().items.elementAt(list().headerCount + row);
    return item.row + " " + item.link;
  }

  /** Press and release under the loop's lock, so no frame sees the pointer held. */
  static void tap(int x, int y) throws Exception
  {
    synchronized (Game.canvas) {
      Client.tap(x, y);
    }
  }

  static int plusX()
  {
    // The plus control's x is three quarters of the width plus 31; a width of 200 gives 181.
    return list().width * 3 / 4 + 31;
  }

  /** Each list's fields for its first drawn row and the y of that row. */
  static final String[][] ROW_FIELDS = { { "scrollStart", "listY" }, { "firstVisible", "listStartY" }, { "scrollStart", "contentStartY" } };

  /** Opens the line as the points list (kind 0), or in its copy ItemListPanel (1) or ItemListPanel2 (2). */
  static Panel open(int kind, String line) throws Exception
  {
    // Each kind starts from a fresh client, so panels from an earlier kind are gone.
    Client.start();
    if (kind == 0) {
      Client.send(line);
      return list();
    }
    Panel panel;
    if (kind == 1) {
      ItemListPanel copy = new ItemListPanel();
      copy.parseContent(line);
      panel = copy;
    } else {
      ItemListPanel2 copy = new ItemListPanel2();
      copy.parseConfig(line);
      panel = copy;
    }
    // The panel is added under the same lock as tap, then two frames run before the test reads its
    // fields.
    synchronized (Game.canvas) {
      Game.dialog.panels.addElement(panel);
    }
    Client.frames(2);
    return panel;
  }

  static int field(Panel panel, String name) throws Exception
  {
    // getField finds only public fields, so every name in ROW_FIELDS must be a public int field of
    // that panel class.
    return panel.getClass().getField(name).getInt(panel);
  }

  @Test
  public void okSendsThePrefixAndEachRowsAddedPoints() throws Exception
  {
    // Pool 5: RIGHT gives Strength 1, the tap at listY+22 selects the second row, and the plus tap
    // and RIGHT give Agility 2, leaving 2; Level adds 0.
    Client.send("<list(x:points)(p:5)(b:Left: )>Training\u001dOne point a press.\u001e|[10]Strength|[8]Agility|[3]Level\u001f");
    Client.key(RIGHT);
    tap(5, list().listY + 22);
    tap(plusX(), list().listY + 22);
    Client.key(RIGHT);
    assertEquals("Agility 10", shown(1));
    assertEquals(2, list().score);
    Client.key(-6);
    assertEquals("points 1,2,0,", Client.received());
    assertTrue(Client.top() instanceof Selection);
  }

  @Test
  public void aHeldPlusDrainsThePoolAndLeftStopsAtTheRowsStart() throws Exception
  {
    Client.send("<list(x:p)(p:3)>|[10]Strength|[8]Agility");
    // Held for 8 frames, the plus adds one point per step until the pool of 3 is empty, so
    // Strength stops at 13.
    Game.canvas.pointerPressed(plusX(), list().listY + 2);
    Client.frames(8);
    Game.canvas.pointerReleased(0, 0);
    assertEquals("Strength 13", shown(0));
    assertEquals(0, list().score);
    // Four LEFTs undo only three points: a row never drops below the value it started with.
    for (int i = 0; i < 4; i++) Client.key(LEFT);
    assertEquals("Strength 10", shown(0));
    assertEquals(3, list().score);
    Client.key(-6);
    assertEquals("p 0,0,", Client.received());
  }

  @Test
  public void aTapBelowTheLastRowTakesNoRow() throws Exception
  {
    for (int kind = 0; kind < 3; kind++) {
      Panel panel = open(kind, "<list(x:p)(p:3)>|[10]Strength|[8]Agility");
      // 45 below the first row is past the second row, so the tap selects nothing and no counts
      // are added.
      tap(50, field(panel, ROW_FIELDS[kind][1]) + 45);
      Client.key(-6);
      assertEquals("p 0,0,", Client.received());
    }
  }

  /** On a scrolled list a tap selects the row under it, and a held plus fills that row. */
  @Test
  public void aTapAndAHeldPlusOnAScrolledListTakeTheRowUnderThem() throws Exception
  {
    String line = "<list(x:p)(p:3)>Header\u001e";
    // Twelve rows overflow the view, and after UP the first drawn row index must be above 1.
    for (int i = 1; i <= 12; i++) line += "|[" + i + "]Row " + i;
    for (int kind = 0; kind < 3; kind++) {
      Panel panel = open(kind, line);
      Client.key(UP);
      int first = field(panel, ROW_FIELDS[kind][0]);
      assertTrue(first > 1);
      int y = field(panel, ROW_FIELDS[kind][1]) + 5;
      tap(5, y);
      // The x is worked out from the screen width, since only kind 0 is a ListView; it matches
      // plusX for a width 20 below the screen.
      Game.canvas.pointerPressed((Game.screenWidth - 20) * 3 / 4 + 31, y);
      Client.frames(8);
      Game.canvas.pointerReleased(0, 0);
      Client.key(-6);
      String sent = "p ";
      // If first is 9, only the ninth count is 3.
      for (int i = 1; i <= 12; i++) sent += (i == first ? 3 : 0) + ",";
      assertEquals(sent, Client.received());
    }
  }

  @Test
  public void aFixedRowTakesNoPointsAndHeaderRowsSendNoCount() throws Exception
  {
    // UP from row 0 selects row 1, Level, which RIGHT leaves at 3 with the pool unchanged; the
    // title and header line add no counts.
    Client.send("<list(x:p)(p:3)>Title\u001dHeader line\u001e|[10]Strength|[3]Level\u001f");
    Client.key(UP);
    assertEquals(1, list().selected);
    Client.key(RIGHT);
    assertEquals("Level 3", shown(1));
    assertEquals(3, list().score);
    Client.key(-6);
    assertEquals("p 0,0,", Client.received());
  }

  @Test
  public void backSendsClAndReopensThePageBelowInTheHistory() throws Exception
  {
    // With groups a then b, back returns to the menu; the second half has no earlier page and
    // falls back to Selection.
    Client.send("<menu(x:main/)(g:a)>Village|[points]Training");
    Client.key(-5);
    assertEquals("main/points", Client.received());
    Client.send("<list(x:points)(g:b)(p:5)>|[10]Strength");
    Client.key(-7);
    assertEquals("cl", Client.received());
    Client.frames(4);
    assertTrue(Client.top() instanceof MenuPage);

    Client.start();
    Client.send("<list(x:points)(p:5)>|[10]Strength");
    Client.key(-7);
    assertEquals("cl", Client.received());
    Client.frames(4);
    assertTrue(Client.top() instanceof Selection);
  }

  @Test
  public void theSelectedRowShowsItsDetailAndStaysVisible() throws Exception
  {
    // Text after '$' becomes the row's detail panel, so Agility has none.
    Client.send("<list(x:p)(p:5)>|[10]Strength$Raises damage.|[8]Agility");
    assertEquals("Strength 10", shown(0));
    assertNull(((ListItem)list().items.elementAt(1)).detail);
    TextPanel detail = ((ListItem)list().items.elementAt(0)).detail;
    assertEquals("Raises damage.", ((ListItem)detail.items.elementAt(0)).row.toString());
    assertEquals(Game.screenHeight - 28, detail.bottomY);
    // the value "10" is drawn in white after the detail
    Image frame = Image.createImage(Game.screenWidth, Game.screenHeight);
    Game.canvas.paint(frame.getGraphics());
    int[] pixels = new int[20 * 20];
    // A 20 by 20 block at the value column passes if any pixel is pure white, with alpha masked
    // out.
    frame.getRGB(pixels, 0, 20, list().width * 3 / 4, list().listY, 20, 20);
    boolean white = false;
    for (int i = 0; i < pixels.length; i++) white |= (pixels[i] & 0xFFFFFF) == 0xFFFFFF;
    assertTrue(white);
  }
}

/*
 * Drives menu pages built from "<menu" markup lines: each test sends a line through Client, then
 * presses keys or taps and checks the string sent back and the panel left on top. The x option
 * sets the prefix that is joined to an entry's bracketed id, so choosing More in VILLAGE sends
 * "main/more". The menu() helper casts the top panel, so it only works while a MenuPage is on top.
 * The key(gameAction) helper turns game actions into the canvas's own key codes, so arrow presses
 * do not depend on device codes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
  /**
   * The c option lists popup choices whose ids are added after the chosen entry's id, as in
   * "main/potion/look".
   */
  private static final String VILLAGE = "<menu(x:main/)(g:a)(c:[/use]Use|[/look]Look)>Village|[talk]Talk|[more]More|[potion]Potion\u001801";
  private static final String MORE = "<menu(x:more/)(g:b)>More|[help]Help|[gem]Gem\u0018ab;[sell]Sell";
  private static final String JUMP = "<menu(x:go/)(b)(line:7,0)>Go|[1inn]Inn|[1home]Stay|[\u001ccity]City";

  @Before
  public void setUp() throws Exception
  {
    Client.start();
  }

  private static MenuPage menu()
  {
    return (MenuPage)Client.top();
  }

  private static void key(int gameAction) throws Exception
  {
    Client.key(Game.canvas.getKeyCode(gameAction));
  }

  @Test
  public void digitSendsPrefixAndEntryId() throws Exception
  {
    Client.send(VILLAGE);
    // Choosing an entry sends it and closes the menu, leaving the Selection on top.
    Client.key(Canvas.KEY_NUM2);
    assertEquals("main/more", Client.received());
    assertTrue(Client.top() instanceof Selection);
  }

  @Test
  public void popupOptionSendsEntryIdAndOptionId() throws Exception
  {
    Client.send(VILLAGE);
    Client.key(Canvas.KEY_NUM3);
    key(Canvas.DOWN);
    Client.key(-6);
    assertEquals("main/potion/look", Client.received());
    assertTrue(Client.top() instanceof Selection);
  }

  @Test
  public void tapPicksTheRowUnderItOnAScrolledMenu() throws Exception
  {
    // Twelve rows make the menu scroll, and moving UP from the first row makes firstIndex
    // positive. Ids run from 1, so the row at index first sends "t/" + (first + 1).
    String line = "<menu(x:t/)>List";
    for (int i = 1; i <= 12; i++) line += "|[" + i + "]Row " + i;
    Client.send(line);
    key(Canvas.UP);
    int first = menu().firstIndex;
    assertTrue(first > 0);
    Client.tap(50, menu().itemsEnd + 5);
    Client.tap(50, menu().itemsEnd + 5);
    assertEquals("t/" + (first + 1), Client.received());

    // Runs the same check on a MenuPanel placed straight into the dialog, locked on Game.canvas
    // just as Client.start locks it while changing panels.
    Client.start();
    MenuPanel copy = new MenuPanel((byte)3);
    copy.parseMenu(line, true);
    synchronized (Game.canvas) {
      Game.dialog.panels.addElement(copy);
    }
    Client.frames(2);
    key(Canvas.UP);
    first = copy.firstVisible;
    assertTrue(first > 0);
    Client.tap(50, copy.contentEnd + 5);
    Client.tap(50, copy.contentEnd + 5);
    assertEquals("t/" + (first + 1), Client.received());
  }

  @Test
  public void optionLettersBuildASubmenuAndBackGoesUpOneLevel() throws Exception
  {
    Client.send(VILLAGE);
    // Opens MORE through VILLAGE's More entry, and the received call drains the string that was
    // sent so later reads see only new output.
    Client.key(Canvas.KEY_NUM2);
    Client.received();
    Client.send(MORE);
    // Gem's entry carries option letters, so choosing it builds a submenu whose rows show the
    // option texts; Back returns to MORE, not to VILLAGE.
    Client.key(Canvas.KEY_NUM2);
    Client.frames(4);
    assertEquals("2." + Game.optionTexts[1], ((ListItem)menu().items.elementAt(1)).text);
    Client.key(-7);
    Client.frames(4);
    assertEquals("more/", menu().prefix);
    Client.key(Canvas.KEY_NUM2);
    Client.frames(4);
    Client.key(Canvas.KEY_NUM2);
    assertEquals("more/gem b", Client.received());
    // With MORE shown again, Back goes up to VILLAGE, and the check afterwards confirms that going
    // back sends nothing.
    Client.send(MORE);
    Client.key(-7);
    Client.frames(4);
    assertEquals("main/", menu().prefix);
    assertTrue(Client.nothingSent());
  }

  @Test
  public void targetTypeEntryHandsTheCommandToTheBattle() throws Exception
  {
    // The open combat receives the entry's command, which goes out as "skill 11".
    Client.send("<r>combat 201");
    Client.send("<menu(x:skill )>Skills|[11]Fire\u0018s3");
    Client.key(Canvas.KEY_NUM1);
    assertEquals("skill 11", Client.received());
  }

  @Test
  public void jumpMenuOpensTargetsOfItsLines() throws Exception
  {
    Client.send(JUMP);
    Client.key(Canvas.KEY_NUM1);
    assertEquals("17", Client.received());
    Client.send(JUMP);
    Client.key(Canvas.KEY_NUM2);
    assertEquals("go/0", Client.received());
    Client.send(JUMP);
    Client.key(Canvas.KEY_NUM3);
    assertEquals(5, menu().items.size());
    key(Canvas.DOWN);
    Client.key(-6);
    assertEquals("121", Client.received());
  }

  @Test
  public void tabTapSendsTheTabId() throws Exception
  {
    // The tap point is just above scrollY on one of the tab headers; it sends the tab id with its
    // leading control char, sets currentId and leaves the Selection on top.
    Selection.currentId = "map";
    Client.send("<menu(u)>Bag|[sword]Sword");
    MenuPage tabs = menu();
    Client.tap(tabs.x + 2 * (tabs.width - 11) / 6 + 30, tabs.scrollY - 5);
    assertEquals("\u001cbag", Client.received());
    assertEquals("bag", Selection.currentId);
    assertTrue(Client.top() instanceof Selection);
  }
}

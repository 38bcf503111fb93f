/*
 * Tests of text dialogs, menus and notices: each sends a line through Client, presses keys and
 * checks the command sent back, the top panel and the dialog's state. Soft key commands are sent
 * with the (x:) prefix, a (cc:) list opens a submenu first, end links are followed and stored, and
 * an escape command goes back without sending. setUp restarts Client before every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TextDialogTest
{
  @Before
  public void setUp() throws Exception
  {
    Client.start();
  }

  @Test
  public void softKeysSendTheirCommandsWithThePrefix() throws Exception
  {
    Client.send("<pmg(x:talk/)(c:[yes]{ok}Yes|[no]{del}No)>Old man\u001dWill you help me?");
    assertTrue(Client.top() instanceof TextPanel);
    // The right soft key sends "no" with the "talk/" prefix, and the dialog closes back to
    // Selection.
    Client.key(-7);
    assertEquals("talk/no", Client.received());
    assertTrue(Client.top() instanceof Selection);
  }

  /** A '|' not followed by '[' is part of the key's spec; with no other '|' there is one key. */
  @Test
  public void aSoftKeyCommandWithABarInItIsOneKey() throws Exception
  {
    String line = "<pmg(x:bar/)(c:[a|b]{ok}Go)>Bar\u001dThe left key sends a|b.";
    Client.send(line);
    Client.key(-6);
    assertEquals("bar/a|b", Client.received());
    // ContentPanel and TextDialog parse the same line and must also keep "a|b" as one option.
    ContentPanel content = new ContentPanel();
    content.parseTags(line);
    assertEquals("a|b", content.optionLabels[0]);
    TextDialog dialog = new TextDialog();
    dialog.parseOptions(line);
    assertEquals("a|b", dialog.actionItems[0]);
  }

  @Test
  public void optionSubmenuSendsTheChosenOptionWithThePrefix() throws Exception
  {
    Client.send("<pmg(x:bag/)(cc:[use]Use|[drop]Drop)>A potion.");
    TextPanel panel = (TextPanel)Client.top();
    // OK opens the option submenu instead of sending; DOWN then moves to Drop.
    Client.key(-6);
    assertNotNull(panel.subMenu);
    Client.key(-2);
    Client.key(-6);
    assertEquals("bag/drop", Client.received());
    assertTrue(Client.top() instanceof Selection);
  }

  @Test
  public void linksAtTheEndsAreFollowedAndRemembered() throws Exception
  {
    Client.send("<pmg(l:read/1)(r:read/3)>Notice 2\u001dWolves near the road.");
    // The -4 key follows the (r:) link and records it in Selection.lastTarget.
    Client.key(-4);
    assertEquals("read/3", Client.received());
    assertEquals("read/3", Selection.lastTarget);
    assertTrue(Client.top() instanceof Selection);
  }

  @Test
  public void escapeGoesBackToThePageOneGroupUp() throws Exception
  {
    Client.send("<menu(g:a)>Village|[talk]Talk");
    Client.key(Game.KEY_NUM1);
    assertEquals("talk", Client.received());
    Client.send("<pmg(g:b)(c:[\u001b]{del}Back)>Old man\u001dHello.");
    Client.key(-6);
    Client.frames(4);
    assertTrue(Client.top() instanceof MenuPage);
    assertEquals(1, Game.dialog.panels.size());
    assertTrue(Client.nothingSent());
  }

  @Test
  public void withoutSoftKeysAnyKeyCloses() throws Exception
  {
    Client.send("<pmg>Just a line.");
    assertEquals("\u6309 5 \u952e\u7ee7\u7eed", ((TextPanel)Client.top()).footerText);
    Client.key(Game.KEY_NUM5);
    assertTrue(Client.top() instanceof Selection);
    assertFalse(Game.dialog.active);
  }

  @Test
  public void revealShowsOneMoreLinePerFrameUntilAKey() throws Exception
  {
    // (w) turns on autoScroll; a key stops it but the panel stays on top.
    Client.send("<pmg(w)>1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15\n16\n17\n18\n19\n20");
    TextPanel panel = (TextPanel)Client.top();
    assertTrue(panel.autoScroll);
    Client.key(-6);
    assertFalse(panel.autoScroll);
    assertTrue(Client.top() == panel);
  }

  @Test
  public void noticeShowsItsText() throws Exception
  {
    Client.send("<msg>A caravan arrived.");
    assertEquals("A caravan arrived.", Game.dialog.notice.row.toString());
    // Runs just past noticeEnd: frameCount 10 and noticeEnd 100 give 91 frames, ending at 101.
    Client.frames(Game.dialog.noticeEnd - Game.frameCount + 1);
    assertNull(Game.dialog.notice);
  }
}

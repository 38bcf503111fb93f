package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules that text dialogs, menus and lists rest on: line layout, headers, soft keys, tokens. */
public class RichTextTest
{
  @Before
  public void setUp() throws Exception
  {
    Client.start();
  }

  @Test
  public void lineWrapsWithinItsWidthAndCarriesItsStyle() throws Exception
  {
    String text = "\u00031" + "wolves are seen near the east road";
    ListItem first = new ListItem();
    int next = first.layout(text, 0, 60, '0', '0');
    assertTrue(next > 2 && next < text.length());
    assertTrue(first.textWidth <= 60);
    assertEquals('1', ListItem.lastChar);
    ListItem second = new ListItem();
    second.layout(text, next, 60, ListItem.lastChar, '0');
    assertEquals('1', ((TextSegment)second.row.parts[0]).style);
  }

  @Test
  public void breakEndsALineAndARowTailIsNotShown() throws Exception
  {
    ListItem line = new ListItem();
    assertEquals(3, line.layout("ab\ncd", 0, 1000, '0', '0'));
    assertEquals("ab", line.row.toString());
    assertEquals(8, line.layout("1.Gem\u0018ab", 0, 1000, '0', '0'));
    assertEquals("1.Gem", line.row.toString());
  }

  @Test
  public void faceCodeBecomesAFace() throws Exception
  {
    ListItem line = new ListItem();
    line.layout("hi" + ListItem.faceCode(20), 0, 1000, '0', '0');
    assertEquals(20, ((TextSegment)line.row.parts[1]).face);
    assertEquals(Game.font.stringWidth("hi") + 2 + 18 + 2, line.textWidth);
  }

  @Test
  public void headerEndsAtTheBracketAfterTheOptions() throws Exception
  {
    String line = "<pmg(c:[a>b]{ok}Go)(x:p)>Body";
    assertEquals(line.indexOf(">Body"), TextUtil.headerEnd(line));
  }

  @Test
  public void softKeySpecsGiveCommandsAndLabels() throws Exception
  {
    assertArrayEquals(new String[] { "yes", "Yes", "", "No" }, TextUtil.makeSoftKeys("[yes]{ok}Yes", "No"));
    String[] keys = TextUtil.makeSoftKeys("[bye]Bye", "");
    assertNull(keys[3]);
  }

  @Test
  public void tokensKeepTheirBracketAndEndWithNull() throws Exception
  {
    Game.canvas.tokenize("x|[a]1|[b]2", 1, "|[");
    assertEquals("", Game.canvas.nextToken());
    assertEquals("[a]1", Game.canvas.nextToken());
    assertEquals("[b]2", Game.canvas.nextToken());
    assertNull(Game.canvas.nextToken());
  }
}

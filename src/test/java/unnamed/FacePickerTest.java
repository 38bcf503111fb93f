package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import multime.misc.PublicKeys;

public class FacePickerTest
{
  static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
  static final String FACE = "\u0001";

  KeypadModel input;

  @Before
  public void setUp() throws Exception
  {
    Client.start();
    Client.key(Canvas.KEY_POUND);
    input = (KeypadModel)current();
  }

  @After
  public void backToTheGame()
  {
    Game.openScreen(Game.canvas);
  }

  static Displayable current() throws Exception
  {
    Client.frames(2);
    return Game.display.getCurrent();
  }

  /** Opens the picker by the input's command and presses keys on it, as MicroEmulator does. */
  GridKeypad pick(int... keys) throws Exception
  {
    input.commandAction(input.faceCommand, input);
    GridKeypad picker = (GridKeypad)current();
    for (int i = 0; i < keys.length; i++) picker.keyPressed(keys[i]);
    return picker;
  }

  @Test
  public void facesPickedByArrowsAndByShortcutAreSentInTheText() throws Exception
  {
    input.insert("hi ", 0);
    pick(RIGHT, RIGHT, RIGHT, DOWN, FIRE);
    assertSame(input, current());
    pick(Canvas.KEY_NUM3, Canvas.KEY_NUM5);
    assertEquals("hi " + FACE + "12" + FACE + "22", input.getString());
    input.commandAction(input.sendCommand, input);
    assertEquals("hi " + FACE + "12" + FACE + "22", Client.received());
    assertSame(Game.canvas, current());
  }

  @Test
  public void aFirstDigitKeepsTheColumnInItsBlock() throws Exception
  {
    pick(RIGHT, Canvas.KEY_NUM2, FIRE);
    assertEquals(FACE + "10", input.getString());
  }

  @Test
  public void aShortcutPastTheLastFaceTakesTheLastFace() throws Exception
  {
    pick(Canvas.KEY_NUM6, Canvas.KEY_NUM9);
    GridKeypad picker = pick(DOWN, RIGHT, Canvas.KEY_NUM9);
    assertEquals(KeypadModel.keyCount - 1, input.selectedIndex);
    assertEquals(KeypadModel.keyCount - 1, picker.selectedBlock * 9 + picker.selectedPosition);
    picker.keyPressed(-6);
    String last = ListItem.faceCode(KeypadModel.keyCount - 1);
    assertEquals(last + last, input.getString());
  }

  /** Presses keys on a picker as MultiME hands them on; gives the face chosen then. */
  int press(Canvas picker, int... keys)
  {
    for (int i = 0; i < keys.length; i++) ((PublicKeys)picker).__keyPressed(keys[i]);
    return input.selectedIndex;
  }

  /** Down from a bottom key row of the last grid row stays put; right past the last face stops on it. */
  @Test
  public void movesPastTheEndOfTheGridStayOnItsFaces() throws Exception
  {
    Canvas[] pickers = { pick(), new GridPickerCanvas(input) };
    for (int i = 0; i < pickers.length; i++) {
      assertEquals(42, press(pickers[i], Canvas.KEY_NUM5, DOWN, DOWN, DOWN));
      assertEquals(KeypadModel.keyCount - 1, press(pickers[i], RIGHT, RIGHT, RIGHT));
      assertEquals(KeypadModel.keyCount - 2, press(pickers[i], LEFT));
    }
  }

  @Test
  public void backLeavesThePickerAndTheInputWithoutCommittingOrSending() throws Exception
  {
    GridKeypad picker = pick(RIGHT);
    picker.pointerPressed(picker.originX + 1, picker.scrollOffset + 3);
    assertEquals(0, input.selectedIndex);
    picker.keyPressed(-7);
    assertSame(input, current());
    picker = pick();
    picker.pointerPressed(Game.screenWidth - 1, Game.screenHeight - 1);
    assertSame(input, current());
    assertEquals("", input.getString());
    input.commandAction(input.backCommand, input);
    assertTrue(Client.nothingSent());
    assertSame(Game.canvas, current());
  }

  @Test
  public void okWithNoFaceChosenInsertsNothing() throws Exception
  {
    GridKeypad picker = pick();
    picker.pointerPressed(1, Game.screenHeight - 1);
    assertSame(input, current());
    assertEquals("", input.getString());
  }
}

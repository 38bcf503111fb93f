/*
 * Drives the battle screen through the Client harness: each test opens a combat with server lines,
 * adds units with person lines, then presses keys or taps and checks unit fields, the current
 * screen and the strings the client sends back. The battle() and unit() helpers cast Game.screen,
 * so they only work once a combat line has made a BattleScreen current. All tests share one
 * running client, and setUp's Client.start clears the queues, dialog, history and autoFight and
 * puts a Selection back, so no test inherits another's battle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class BattleTest
{
  static final String HERO = "<r>person 0 1  Hero,540,1,70,80,0,4,12";
  static final String WOLF = "<r>person 1 0  Wolf,550,101,100,0,0,15,8";
  static final String WOLF2 = "<r>person 1 0  Wolf,550,102,100,0,0,15,14";
  /**
   * Every test uses this key to confirm a menu slot or a target.
   */
  static final int FIRE = Canvas.KEY_NUM5;

  @Before
  public void setUp() throws Exception
  {
    Client.start();
  }

  /**
   * Throws ClassCastException if no combat line has reached the client yet.
   */
  static BattleScreen battle()
  {
    return (BattleScreen)Game.screen;
  }

  /**
   * Indexes units in the order their person lines arrived, so unit(2) after HERO, WOLF, WOLF2 is
   * the second wolf.
   */
  static Actor unit(int index)
  {
    return (Actor)battle().units.elementAt(index);
  }

  @Test
  public void aRoundIsFoughtFromCombatBackToTheMap() throws Exception
  {
    // Three person lines give three units, as the next assertion checks.
    Client.send("<r>combat 1", HERO, WOLF, WOLF2, "<r>fight");
    assertEquals(3, battle().units.size());
    Client.key(FIRE);
    // This key moves the target from the first wolf to the second, which is why the command names
    // 102 and not 101.
    Client.key(Canvas.KEY_NUM8);
    Client.key(FIRE);
    assertEquals("attack 102", Client.received());
    Client.send("<r>act1 0,1,102", "<r>act0 3,102,40,-60|1,Hit|2", "<r>act9 6");
    // Eight frames let the queued action lines play out before the hp and the client's reply are
    // read.
    Client.frames(8);
    assertEquals(40, unit(2).hp);
    assertEquals("eft ", Client.received());
    Client.send("<r>endfight", "<r>walk");
    assertTrue(Game.screen instanceof Selection);
  }

  /** Each screen takes the line that replaced it once: the lines after it reach the new screen. */
  @Test
  public void aScreenChangingLineIsTakenOnce() throws Exception
  {
    // The second combat line replaces the first battle, so HERO lands in the first battle and only
    // WOLF reaches the second, which gives playerId 2 and one unit with id 101.
    Client.send("<r>combat 1", HERO, "<r>combat 2", WOLF);
    assertEquals(2, battle().playerId);
    assertEquals(1, battle().units.size());
    assertEquals(101, unit(0).id);
    assertNotNull(battle().background);
    // Walk leaves the battle and a new combat line opens a fresh screen, again holding only the
    // unit sent after it.
    Client.send("<r>walk", "<r>combat 3", HERO);
    assertEquals(3, battle().playerId);
    assertEquals(1, battle().units.size());
    assertNotNull(battle().background);
  }

  @Test
  public void linesForAMissingUnitAreTakenWithoutEffect() throws Exception
  {
    // Every line names unit 9, which never joins, and the empty queue shows none is kept to wait
    // for it, unlike the emotion line in anEmotionWaitsForItsUnit.
    Client.send("<r>combat 1", HERO, "<r>lm 9,5,5", "<r>step 9", "<r>dXYZ 9,3,3");
    assertTrue(Game.commandQueue.isEmpty());
    assertEquals(70, unit(0).hp);
    assertEquals(unit(0).homeX, unit(0).posX);
    // Once the line names a present unit it takes effect, setting hp to 30 and mp to 20.
    Client.send("<r>lm 1,30,20");
    assertEquals(30, unit(0).hp);
    assertEquals(20, unit(0).mp);
  }

  /** A unit whose sprite is missing is skipped; the units after it are still drawn. */
  @Test
  public void aUnitWithoutItsSpriteLeavesTheNextOnesDrawn() throws Exception
  {
    // Ghost comes before WOLF2, so the wolf is unit(1); the pixel checks show the wolf is drawn
    // even though the unit before it is skipped.
    Client.send("<r>combat 1", "<r>person 1 0  Ghost,990,103,100,0,0,15,8", WOLF2);
    Actor wolf = unit(1);
    Image frame = Image.createImage(Game.screenWidth, Game.screenHeight);
    Game.canvas.paint(frame.getGraphics());
    int[] drawn = new int[1];
    int[] sprite = new int[1];
    frame.getRGB(drawn, 0, 1, wolf.posX + 8, wolf.posY - 16, 1, 1);
    Actor.getSprite("55").image.getRGB(sprite, 0, 1, 16, 16, 1, 1);
    assertEquals(sprite[0], drawn[0]);
  }

  /** Walking home with no unit named takes every unit home; setting hp is done once. */
  @Test
  public void actionsForAllUnitsAndHpSettingEnd() throws Exception
  {
    // The two step lines move both units away, and the actr line with empty fields must bring each
    // back to its home position.
    Client.send("<r>combat 1", HERO, WOLF, "<r>step 1", "<r>step 101", "<r>actr 0,,,,,,,,,3");
    Client.frames(8);
    assertEquals(unit(0).homeX, unit(0).posX);
    assertEquals(unit(1).homeX, unit(1).posX);
    Client.send("<r>acty 0,1,40");
    Client.frames(4);
    assertEquals(40, unit(0).hp);
    // hp goes back to 70 and stays there, and the empty action list shows the earlier hp-setting
    // action did not stay around to set 40 again.
    Client.send("<r>lm 1,70,80");
    Client.frames(4);
    assertEquals(70, unit(0).hp);
    assertTrue(battle().actions.isEmpty());
  }

  @Test
  public void anEmotionWaitsForItsUnit() throws Exception
  {
    Client.send("<r>combat 1", "<r>emotion 1,40,Hello");
    // No unit 1 exists yet, so the emotion line stays queued until HERO arrives.
    assertTrue(Game.commandQueue.contains("<r>emotion 1,40,Hello"));
    Client.send(HERO);
    assertTrue(Game.commandQueue.isEmpty());
    assertEquals("Hello", unit(0).bubble[0].row.toString());
  }

  @Test
  public void nineTogglesAutoAndOtherDigitsSendShortcuts() throws Exception
  {
    Client.send("<r>combat 1", HERO, WOLF, "<r>fight");
    Client.key(Canvas.KEY_NUM9);
    assertEquals("f9", Client.received());
    assertTrue(Game.autoFight);
    Client.key(FIRE);
    // While auto fight is on, FIRE does not start target selection, so targetMode stays -1.
    assertEquals(-1, battle().targetMode);
    Client.key(Canvas.KEY_NUM9);
    assertEquals("f9", Client.received());
    assertFalse(Game.autoFight);
    assertEquals(-1, battle().menuIndex);
    Client.key(Canvas.KEY_NUM7);
    assertEquals("\u001cf7", Client.received());
  }

  @Test
  public void theMenuWrapsToFleeThenAuto() throws Exception
  {
    Client.send("<r>combat 1", HERO, WOLF, "<r>fight");
    // One step left from the first slot wraps to escape, and a second step left reaches the entry
    // that sends "~f9".
    Client.key(Canvas.KEY_NUM4);
    Client.key(FIRE);
    assertEquals("escape", Client.received());
    Client.key(Canvas.KEY_NUM4);
    Client.key(FIRE);
    assertEquals("~f9", Client.received());
  }

  @Test
  public void aSkillFromItsMenuPicksItsTarget() throws Exception
  {
    // The skill line sets up the menu that slot 6 opens; the frames after picking the entry let
    // the target selection open before FIRE picks wolf 101.
    Client.send("<r>combat 1", HERO, WOLF, "<r>skill <menu(x:skill )(g:b)>Skills|[fire]Fireball\u0018s1", "<r>fight");
    Client.key(Canvas.KEY_NUM6);
    Client.key(FIRE);
    assertTrue(Client.top() instanceof MenuPage);
    Client.key(Canvas.KEY_NUM1);
    Client.frames(4);
    Client.key(FIRE);
    assertEquals("skill fire 101", Client.received());
  }

  @Test
  public void thePetActsAfterItsOwner() throws Exception
  {
    // The ownpet2 line ties unit 2 to the player, so after the owner's attack the pet menu opens
    // and its attack goes out as "peta".
    Client.send("<r>combat 1", HERO, "<r>person 0 1  Pet,540,2,100,0,0,8,12", WOLF, "<r>ownpet2", "<r>fight");
    Client.key(FIRE);
    Client.key(FIRE);
    assertEquals("attack 101", Client.received());
    assertTrue(battle().petMenuOpen);
    Client.key(FIRE);
    Client.key(FIRE);
    assertEquals("peta 101", Client.received());
    assertFalse(battle().petMenuOpen);
  }

  /** A first tap selects a slot or a unit, a second tap on it confirms. */
  @Test
  public void tapsPickTheSlotAndTheTarget() throws Exception
  {
    Client.send("<r>combat 1", HERO, WOLF, WOLF2, "<r>fight");
    // The slot tap point is computed from the screen size, so it lands in the same place whatever
    // size the emulator uses.
    Client.tap(Game.screenWidth / 2 - 70, Game.screenHeight * 3 / 4 + 10);
    Actor wolf2 = unit(2);
    // Taps an offset from wolf2's home position; the first tap only selects it, and the second one
    // sends the attack.
    Client.tap(wolf2.homeX + 8, wolf2.homeY - 8);
    assertTrue(wolf2.selected);
    Client.tap(wolf2.homeX + 8, wolf2.homeY - 8);
    assertEquals("attack 102", Client.received());
  }
}

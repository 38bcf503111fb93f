/*
 * Runs one battle on screen. Queued text commands become units, menu state and timed action
 * records, and each paint then advances those actions and draws the units, floating popups, hp
 * bars, speech bubbles and the five-slot command menu. processCommands passes each queued string
 * to executeCommand. Each "<r>act" string becomes an ActionCommand that drawActions runs through
 * runAction on every paint until it reports done. Key and pointer input move menuIndex and the
 * target cursor (targetMode, selectedIndex) and send the chosen command through Game.execute. The
 * constructor sets the static grid geometry that getScreenPosition depends on, and "<r>combat",
 * "<r>walk" and "<r>follow" swap Game.screen to a new screen and stop command processing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Implements Panel, so the game loop hands it key codes, pointer events and paint calls. Most
 * state is public and is changed by input, by commands and by paint.
 */
public final class BattleScreen implements Panel {
    /**
     * ActionCommand records added by "<r>act". drawActions runs each one on every paint and drops
     * it once runAction returns a nonzero result.
     */
    public Vector actions;
    /**
     * FloatText popups (damage, hit and banner texts). paint draws them from last to first and
     * removes an entry when its draw call returns true.
     */
    public Vector popups;
    /**
     * -1 means no target is being chosen. Any other value is the target type given to
     * matchesTarget. "<r>select" handles types 2, 3 and 7 at once, so only 0, 1, 5 and 6 lead to a
     * cursor search.
     */
    public byte targetMode;
    /**
     * While true, paint animates and may show the hp bars of every unit, not only those with
     * hpAnimating set. It is set when the menu or a target choice opens and cleared when an action
     * starts.
     */
    public boolean animating;
    /**
     * Index into units of the highlighted target. findTarget stores it with a byte cast, and
     * clearSelection leaves it unchanged, so the next search starts from the last choice.
     */
    public byte selectedIndex;
    /**
     * Turn timer shown at the bottom. paint lowers it every tenth frame and calls clearSelection
     * once it drops below 0. "<r>fight" and the end of a transition set it back to 25, and
     * "<r>act" sets it to -1, which hides it.
     */
    public int countdown = 25;
    /**
     * Drawn at 0,0 under everything on each paint. It is passed on to the screen that "<r>combat"
     * creates.
     */
    public Image background;
    /**
     * Selected slot 0 to 4 of the command menu, or -1 while the menu is hidden. paint and
     * handlePointer show the menu bar only for values 0 to 4.
     */
    public byte menuIndex = -1;
    /**
     * Command text that gets the chosen unit id appended, with its trailing space. For example
     * "attack " and unit id 7 give "attack 7".
     */
    public String actionPrefix;
    /**
     * Game.screenWidth capped at 240. The grid cells, pet banners and projectile edge targets use
     * it, while clearing and most other drawing use the uncapped Game size.
     */
    public int screenWidth;
    /**
     * Game.screenHeight capped at 320, used for the grid, the centre banner height and projectile
     * edge targets.
     */
    public int screenHeight;
    /**
     * Id of the player's unit. It is the only unit matched by target type 5, and paint always
     * gives it the hp and mp bars.
     */
    public int playerId;
    /**
     * Every Actor created by "<r>person", in arrival order. selectedIndex and the circular target
     * search refer to these positions.
     */
    public Vector units;
    /**
     * Set to 6 by action type '9'. paint counts it down only while auto fight is off, reopens the
     * menu when it reaches 0 and then parks it at -1.
     */
    public byte transitionTimer;
    /**
     * Menu name set by "<r>skill", or null when the command has no text after its prefix. Before
     * openMenu it is first tried through Game.lookupText.
     */
    public String skillName;
    /**
     * Pet skill menu name set by "<r>pets". It is null when nothing follows the prefix, and then a
     * plain message is shown instead of a menu.
     */
    public String petSkillName;
    /**
     * Item menu name set by "<r>item". In the player menu it is opened as given, and in the pet
     * menu it is first tried through Game.lookupText.
     */
    public String itemName;
    /**
     * Pet unit id from "<r>ownpet". The pet menu opens only when it is above 0, and this unit
     * always gets the hp and mp bars.
     */
    public int ownPetId;
    /**
     * True while the menu acts for the pet. Menu choices then use the pet branches of handleKey,
     * and paint shows the last label of each menuLabels row.
     */
    public boolean petMenuOpen;
    /**
     * Set by "<r>endfight". After that, action '9' no longer starts the transition that reopens
     * the menu.
     */
    public boolean fightEnded;
    /**
     * Carried over, together with offsetY, to the screen that "<r>combat" creates.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Loaded once in the constructor. In auto fight it is drawn 104 pixels wide at the top centre,
     * and tapping that area acts like key 9.
     */
    public Image autoImage;
    /**
     * Static grid origin and cell size, rewritten by every constructor. getScreenPosition turns
     * cell coordinates into pixels with them, so all live screens share one grid.
     */
    public static int gridX;
    public static int gridY;
    public static int cellWidth;
    public static int cellHeight;
    /**
     * Static list with room for 40 entries. Action '9' puts every even-indexed entry into one "eft
     * " command.
     */
    public static Vector effectCommands;
    /**
     * One row per menu slot 0 to 4. Rows with two labels hold the pet label last. paint uses index
     * 0 for the player and the last index for the pet, so single-label rows show the same text in
     * both menus.
     */
    public String[][] menuLabels = {{"\u666e\u901a\u653b\u51fb", "\u5ba0\u7269\u653b\u51fb"},
            {"\u4f7f\u7528\u6280\u80fd", "\u5ba0\u7269\u6280\u80fd"}, {"\u4f7f\u7528\u7269\u54c1"},
            {"\u8fdb\u5165\u81ea\u52a8\u6218\u6597"}, {"\u9003\u8dd1"}};
    /**
     * Reset to false by the static initializer and by both static reset routines.
     */
    public static boolean loaded;
    /**
     * Makes executeCommand ignore only the first "<r>quake" this screen receives.
     */
    public boolean firstQuake = true;

    static {
        // Registers the class with MultiME under "ai" and creates the effect list.
        // staticClinitSuperClone repeats exactly these three steps.
        MultiME.classLoaded("ai");
        effectCommands = new Vector(40);
        loaded = false;
    }

    /**
     * Builds a fresh battle screen. It resets the dialog cursor, computes the grid, clears the
     * screen shake, blanks pending "<pmg" queue lines and empties the dialog panels and wait
     * state. Units and the background are filled in later by commands or by the caller.
     */
    public BattleScreen() {
        Game.dialog.offset = 0;
        Game.dialog.cursor = 0;
        this.screenWidth = Game.screenWidth;
        this.screenHeight = Game.screenHeight;
        // Capping the sizes keeps the cells from growing on large screens. The grid is then
        // centred within the real screen size.
        if (this.screenWidth > 240) {
            this.screenWidth = 240;
        }
        if (this.screenHeight > 320) {
            this.screenHeight = 320;
        }

        // the battlefield is a grid of 22 x 26 cells, centered on the screen
        cellWidth = this.screenWidth / 22;
        cellHeight = this.screenHeight / 26;
        // Example: a 360x640 screen is capped to 240x320, which gives 10x12 cells, a 220x312 grid,
        // gridX (360-220)>>1 = 70 and gridY (640-312)>>1 = 164. The shift applies after the
        // subtraction.
        gridX = Game.screenWidth - cellWidth * 22 >> 1;
        gridY = Game.screenHeight - cellHeight * 26 >> 1;

        // -1 for both shake values is the value this screen starts from. "<r>quake" and action 'q'
        // set new values later.
        Game.shakeAmount = -1;
        Game.shakeMode = -1;
        Game.shakeX = 0;
        Game.shakeY = 0;

        int i = 0;
        // Matching lines are overwritten with empty strings rather than removed, so the loop index
        // still points at the right element of Game.commandQueue as it walks on.
        while (i < Game.commandQueue.size()) {
            String line = (String) Game.commandQueue.elementAt(i);
            if (line.startsWith("<pmg")) {
                Game.commandQueue.setElementAt("", i);
            }
            i++;
        }
        this.units = new Vector();
        this.actions = new Vector();
        this.popups = new Vector();
        this.targetMode = -1;
        // Created once here so paint does not look up the image on every frame.
        this.autoImage = Game.getImage("auto");
        Game.dialog.panels.removeAllElements();
        Game.dialog.active = false;
        Game.waiting = false;
        Game.waitCounter = -1;
    }

    /**
     * Maps a key code to menu, target or auto-fight actions and returns -1000 on every path. Keys
     * -6 and -7 are the confirm and back codes; handlePointer also sends them for the two soft
     * keys. Star opens the mode set only when no dialog panel is open. Digit keys 1, 3, 7 and 0
     * are forwarded as commands, and 9 toggles auto fight.
     */
    public final int handleKey(int key) {
        if (key == -1000) {
            return -1000;
        }
        if (key == Canvas.KEY_STAR) {
            if (Game.dialog.panels.size() == 0) {
                Game.execute("\u001cfModeSet");
            }
            return -1000;
        }
        // For non-digit keys this lands outside 0 to 9, so none of the digit tests below match and
        // the key falls through to the directional handling.
        int digit = key - Canvas.KEY_NUM0;
        int action = Game.mapKey(key);

        // The menu and target branches both need this value to be false, so those keys are ignored
        // while auto fight is on.
        boolean savedAuto = Game.autoFight;
        if (!(digit == 1 || digit == 3 || digit == 7 || digit == 0)) {
            if (digit == 9) {
                Game.execute("f9");
                // The command is sent before the flag flips. The notice text depends on the new
                // value, and switching off also hides the menu and stops the bar animation.
                Game.autoFight = !Game.autoFight;
                Game.dialog.showNotice(new StringBuffer().append("<msg>\u6b63\u5728").append(Game.autoFight ? "\u6253\u5f00" : "\u5173\u95ed").append("\u81ea\u52a8\u6218\u6597\uff0c\u8bf7\u7b49\u5f85").toString());
                if (!Game.autoFight) {
                    this.menuIndex = -1;
                    this.animating = false;
                }
            } else if (this.menuIndex >= 0 && !savedAuto) {
                // LEFT and RIGHT wrap around the five slots: LEFT on slot 0 goes to 4, and RIGHT
                // on slot 4 goes to 0.
                if (action == Canvas.LEFT) {
                    this.menuIndex--;
                    if (this.menuIndex < 0) {
                        this.menuIndex = 4;
                    }
                } else if (action == Canvas.RIGHT) {
                    this.menuIndex++;
                    if (this.menuIndex > 4) {
                        this.menuIndex = 0;
                    }
                } else if (action == Canvas.FIRE || key == -6) {
                    // Pet menu: slot 0 starts choosing a target with the "peta " prefix, 1 opens
                    // pet skills, 2 opens items, 3 sends "~f9" and 4 sends "pete". The menu closes
                    // after every choice.
                    if (petMenuOpen) {
                        if (this.menuIndex == 0) {
                            this.targetMode = 1;
                            this.animating = true;
                            this.selectedIndex = 0;
                            this.actionPrefix = "peta ";
                            // With selectedIndex 0 and next set, findTarget checks units 1, 2 and
                            // so on first and unit 0 last, so the first match after the head of
                            // the list is highlighted.
                            findTarget(this.targetMode, true);
                        } else if (this.menuIndex == 2) {
                            if (this.itemName == null) {
                                Game.dialog.showText("<pmg(g:z)>你查看了行囊，却发现里面没有什么好用的东西。");
                            } else if (Game.lookupText(this.itemName) != null) {
                                Game.dialog.openMenu(Game.lookupText(this.itemName), true);
                            } else {
                                Game.dialog.openMenu(this.itemName, true);
                            }
                            this.menuIndex = -1;
                        } else if (this.menuIndex == 1) {
                            if (this.petSkillName == null) {
                                Game.dialog.showText("<pmg(g:z)>你的宠物还没有学会任何技能。");
                            } else if (Game.lookupText(this.petSkillName) != null) {
                                Game.dialog.openMenu(Game.lookupText(this.petSkillName), true);
                            } else {
                                Game.dialog.openMenu(this.petSkillName, true);
                            }
                        } else if (this.menuIndex == 4) {
                            Game.execute("pete");
                        } else if (this.menuIndex == 3) {
                            Game.execute("~f9");
                        }
                        this.menuIndex = -1;
                    } else if (this.menuIndex == 0) {
                        this.targetMode = 1;
                        this.animating = true;
                        this.selectedIndex = 0;
                        this.actionPrefix = "attack ";
                        findTarget(this.targetMode, true);
                        this.menuIndex = -1;
                    } else if (this.menuIndex == 2) {
                        if (this.itemName == null) {
                            Game.dialog.showText("<pmg(g:z)>你查看了行囊，却发现里面没有什么好用的东西。");
                        } else {
                            Game.dialog.openMenu(this.itemName, true);
                        }
                        this.menuIndex = -1;
                    } else if (this.menuIndex == 1) {
                        if (this.skillName == null) {
                            Game.dialog.showText("<pmg(g:z)>你当前没有可用的战斗技能。");
                        } else if (Game.lookupText(this.skillName) != null) {
                            Game.dialog.openMenu(Game.lookupText(this.skillName), true);
                        } else {
                            Game.dialog.openMenu(this.skillName, true);
                        }
                        this.menuIndex = -1;
                    } else if (this.menuIndex == 4) {
                        // After "escape", togglePetMenu opens the pet menu at slot 0 when a pet id
                        // is set, so the pet still gets its own choice this turn.
                        Game.execute("escape");
                        togglePetMenu();
                    } else if (this.menuIndex == 3) {
                        Game.execute("~f9");
                    }
                    // Runs for every player-menu choice but not for pet-menu choices. The back
                    // code -7 in target mode queues the top of Game.history, so the "<r>fmenu"
                    // pushed here is what reopens the menu.
                    Game.pushHistory("<r>fmenu", 'a');
                }
            } else if (this.targetMode >= 0 && !savedAuto) {
                if (action == Canvas.FIRE || key == -6) {
                    Actor u = (Actor) this.units.elementAt(this.selectedIndex);
                    // For example, a prefix of "peta " and a unit id of 12 send "peta 12".
                    Game.execute(new StringBuffer().append(this.actionPrefix).append(u.id).toString());
                    clearSelection();
                    this.animating = false;
                    Game.history.removeAllElements();
                    // After a player choice this opens the pet menu if a pet id is set. After a
                    // pet choice it closes that menu and resets targetMode.
                    togglePetMenu();
                } else if (action == Canvas.UP) {
                    findTarget(this.targetMode, false);
                } else if (action == Canvas.DOWN) {
                    findTarget(this.targetMode, true);
                } else if (key == -7) {
                    this.animating = false;
                    clearSelection();
                    // If peek throws, for example on an empty history, the menu stays hidden. The
                    // prefix is cleared either way.
                    try {
                        Game.commandQueue.addElement(Game.history.peek());
                    } catch (Exception e) {
                        this.menuIndex = -1;
                    }
                    this.actionPrefix = "";
                }
            }
        } else {
            // Digits 1, 3, 7 and 0 are passed on as a command with the digit appended, whatever
            // the menu state.
            Game.execute(new StringBuffer().append("\u001cf").append(String.valueOf(digit)).toString());
        }
        return -1000;
    }

    /**
     * Turns taps into the same key codes handleKey takes and always returns null. A non-null
     * pointer is a fresh tap, checked in order against the soft keys, menu slots, target units,
     * the auto image and the default handler. A null pointer checks whether the stored press has
     * been held long enough on a menu slot.
     */
    public final int[] handlePointer(int[] pointer) {
        int i;
        int menuX, menuY, slot;

        if (pointer != null) {
            if (Game.isLeftSoftKey(pointer)) {
                handleKey(-6);
                return null;
            }
            if (Game.isRightSoftKey(pointer)) {
                handleKey(-7);
                return null;
            }
            if (this.menuIndex != -1) {
                // Matches where drawMenuBar draws the bar, (screenWidth - 172) / 2, plus 3, with
                // slots 34 pixels wide. On a 240x320 screen the slots start at x 37 and y 224, so
                // slot 2 spans x 105 to 138.
                int menuStartX = Game.screenWidth / 2 - 86 + 3;
                int menuStartY = Game.screenHeight * 3 / 4 - 16;

                for (slot = 0; slot < 5; slot++) {
                    // The first tap on a slot only moves the highlight. A second tap on the slot
                    // already highlighted confirms it through -6.
                    if (Game.hitTest(pointer, menuStartX + slot * 34, menuStartY, 34, 34)) {
                        if (this.menuIndex != slot) {
                            this.menuIndex = (byte) slot;
                        } else {
                            handleKey(-6);
                        }
                        return null;
                    }
                }
            }
            if (this.targetMode >= 0 && !Game.autoFight) {
                // If no sprite is found for a unit, sprite "54" supplies the size of the tap box.
                Sprite s = null;

                for (i = 0; i < this.units.size(); i++) {
                    Actor u = (Actor) this.units.elementAt(i);

                    if (u.spriteId != null) {
                        s = Actor.getSprite(u.spriteId);
                    }

                    if (s == null) {
                        s = Actor.getSprite("54");
                    }

                    // The tap box is centred on homeX + 8, spans one sprite width and reaches from
                    // homeY - height down to homeY. It uses the home position, not the drawn
                    // position.
                    if (Game.hitTest(pointer, u.homeX + 8 - s.width / 2, u.homeY - s.height, s.width, s.height)) {
                        // A tapped unit is picked when it fits the target mode, as with the keys.
                        if (matchesTarget(this.targetMode, u)) {
                            // The first tap moves the highlight to this unit. A tap on the unit
                            // already highlighted confirms it.
                            if (this.selectedIndex != i) {
                                ((Actor) this.units.elementAt(this.selectedIndex)).selected = false;
                                this.selectedIndex = (byte) i;
                                u.selected = true;
                            } else {
                                handleKey(-6);
                            }
                            return null;
                        }
                    }
                }
            }
            // Same rectangle as the auto image drawn in paint. Tapping it toggles auto fight like
            // key 9.
            if (Game.autoFight && Game.hitTest(pointer, Game.screenWidth / 2 - 52, Game.fontHeight, 104, 13)) {
                handleKey(Canvas.KEY_NUM9);
                return null;
            }
            // Taps that fit nothing here are passed to the game's shared pointer handling.
            if (Game.handleDefaultPointer(this)) {
                return null;
            }
        } else {
            // A held press on any menu slot for more than 7 frames confirms the currently
            // highlighted slot, even if another slot was pressed. pendingPointer is then cleared
            // so the hold fires only once.
            if (Game.pendingPointer != null) {
                if (this.menuIndex != -1) {
                    i = 0;
                    menuX = Game.screenWidth / 2 - 86 + 3;
                    menuY = Game.screenHeight * 3 / 4 - 16;

                    while (i < 5) {
                        if (Game.hitTest(Game.pendingPointer, menuX + i * 34, menuY, 34, 34) && Game.pressFrames > 7) {
                            handleKey(-6);
                            Game.pendingPointer = null;
                            return null;
                        }
                        i++;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Runs each queued string through executeCommand and skips array entries. A result of 0 leaves
     * the entry in place and moves on. A positive result removes it and rechecks the same index.
     * -2 means the screen was replaced: the entry is removed too and processing stops. Any
     * other negative result removes the entry and stops.
     */
    public final byte processCommands(Vector commandList) {
        // Example: for ["<r>fight", "x"], "<r>fight" returns 1 and is removed, so index stays 0;
        // "x" returns 0 and stays, index becomes 1 and the loop ends with the result 0.
        int index = 0;
        while (index < commandList.size()) {
            Object cmd = commandList.elementAt(index);
            byte result = 0;

            // Array entries keep result 0, so they stay in the list and are stepped over.
            if (!cmd.getClass().isArray()) {
                result = executeCommand((String) cmd);
            }

            if (result != 0) {
                // Guards the removal in case the list no longer reaches this index after the
                // command has run.
                if (commandList.size() > index) {
                    commandList.removeElementAt(index);
                }
                if (result < 0) {
                    return result;
                }
            } else {
                index++;
            }
        }
        return 0;
    }

    /**
     * Draws one frame. The steps are: clear, advance the transition, background, units, actions,
     * popups, damage totals and hp bars, the menu label, then speech bubbles, then either the auto
     * image or the countdown, menu bar and soft keys. Any exception is printed and swallowed, so a
     * bad frame does not reach the caller.
     */
    public final void paint(Graphics g) {
        int i;
        int x;
        int y;
        Actor u;
        int popupIndex;
        int labelIndex;
        try {
            g.setColor(0);
            g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

            // Counts down the frames after action '9' and pauses in auto fight. On reaching 0 it
            // opens the menu at slot 0 with a full countdown, then parks the timer at -1 so this
            // runs only once.
            if (this.transitionTimer > 0 && !Game.autoFight) {
                transitionTimer = (byte) (this.transitionTimer - 1);
                if (this.transitionTimer == 0) {
                    this.menuIndex = 0;
                    this.countdown = 25;
                    this.animating = true;
                    this.transitionTimer = -1;
                }
            }

            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);

            drawUnits(g, this.units);

            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            // Visibility is reset after the units are drawn and before drawActions runs. A '%' or
            // '!' in an effect frame therefore hides units only on the next paint, unless the next
            // frame of the script hides them again.
            for (i = 0; i < this.units.size(); i++) {
                u = (Actor) this.units.elementAt(i);
                u.visible = true;
            }

            drawActions(g);

            // Walking backwards lets finished popups be removed without skipping the next one.
            for (popupIndex = this.popups.size() - 1; popupIndex >= 0; popupIndex--) {
                if (((FloatText) this.popups.elementAt(popupIndex)).draw(g, Game.frameCount)) {
                    this.popups.removeElementAt(popupIndex);
                }
            }

            for (i = 0; i < this.units.size(); i++) {
                u = (Actor) this.units.elementAt(i);
                x = u.posX;
                y = u.posY;

                // addDamageText sets damageTimer to 15. The total is drawn damageTimer pixels
                // below damageY, so it rises one pixel per frame. Once the timer runs out,
                // damageSum is reset so the next hit starts a new total. For example, hits of -30
                // and -12 within 15 frames show "-42".
                if (u.damageTimer > 0) {
                    drawDamageNumbers(g, u.damageX, u.damageY + u.damageTimer, new StringBuffer().append(u.damageSum > 0 ? "+" : "").append(u.damageSum).toString());
                    u.damageTimer--;
                } else {
                    u.damageSum = 0;
                }

                // shownHp moves toward hp by hpStep each frame, then holds for hpHold frames
                // before hpAnimating clears. Example: from 80 to 50 with step 7 it shows 73, 66,
                // 59, 52, 45, then holds for 4 frames.
                if (this.animating || u.hpAnimating) {
                    if (u.hpRising) {
                        if (u.shownHp < u.hp) {
                            u.shownHp += u.hpStep;
                        } else if (u.hpHold > 0) {
                            u.hpHold--;
                        } else {
                            u.hpAnimating = false;
                        }
                    } else if (u.shownHp > u.hp) {
                        u.shownHp -= u.hpStep;
                    } else if (u.hpHold > 0) {
                        u.hpHold--;
                    } else {
                        u.hpAnimating = false;
                    }

                    if (!u.dead) {
                        // Bars show for every unit when option 2 is set, and otherwise only for
                        // selected or animating units, the playerId unit and the own pet.
                        if ((!Game.options[2] && u.selected) || Game.options[2] || u.hpAnimating || u.id == this.playerId || u.id == this.ownPetId) {
                            // The player and own pet get a 2-pixel hp bar with an mp bar right
                            // below it. Other units get a 3-pixel hp bar only.
                            if (u.id == this.playerId || u.id == this.ownPetId) {
                                // own units show both the hp and the mp bar
                                g.setColor(0);
                                g.drawRect(x - 1, y - 1, 21, 3);

                                g.setColor(6625330);
                                g.fillRect(x, y, 20, 2);

                                // Bar length is (value + 4) / 5 on 20 pixels: 100 fills it, 1 to 5
                                // give 1 pixel and 0 gives none. When hp is falling, the shownHp
                                // part is drawn first in a second colour and the current hp is
                                // drawn over it, so the lost amount stays visible until shownHp
                                // catches up.
                                if (u.hpRising) {
                                    g.setColor(16751923);
                                    g.fillRect(x, y, (u.shownHp + 4) / 5, 2);
                                } else {
                                    g.setColor(16121944);
                                    g.fillRect(x, y, (u.shownHp + 4) / 5, 2);
                                    g.setColor(16751923);
                                    g.fillRect(x, y, (u.hp + 4) / 5, 2);
                                }

                                g.setColor(0);
                                g.drawRect(x - 1, y + 2, 21, 3);

                                g.setColor(4871423);
                                g.fillRect(x, y + 3, 20, 2);

                                g.setColor(2817023);
                                g.fillRect(x, y + 3, (u.mp + 4) / 5, 2);
                            } else {
                                g.setColor(0);
                                g.drawRect(x - 1, y - 1, 21, 4);

                                g.setColor(6625330);
                                g.fillRect(x, y, 20, 3);

                                if (u.hpRising) {
                                    g.setColor(16751923);
                                    g.fillRect(x, y, (u.shownHp + 4) / 5, 3);
                                } else {
                                    g.setColor(16121944);
                                    g.fillRect(x, y, (u.shownHp + 4) / 5, 3);
                                    g.setColor(16751923);
                                    g.fillRect(x, y, (u.hp + 4) / 5, 3);
                                }
                            }
                        }
                    }
                }
            }

            // The label is drawn twice, the second copy one pixel up and to the left, which gives
            // it an outline.
            if (this.menuIndex >= 0) {
                if (this.petMenuOpen) {
                    // The pet menu uses the last label of the row, which for rows with one label
                    // is the same text as the player's.
                    labelIndex = this.menuLabels[this.menuIndex].length - 1;
                } else {
                    labelIndex = 0;
                }
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                g.setColor(0);
                g.drawString(this.menuLabels[this.menuIndex][labelIndex], Game.screenWidth >> 1, Game.screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
                g.setColor(16777215);
                g.drawString(this.menuLabels[this.menuIndex][labelIndex], (Game.screenWidth >> 1) - 1, Game.screenHeight / 4 - 1, Graphics.TOP | Graphics.HCENTER);
            }

            int textHeight;
            int pos;

            for (i = 0; i < this.units.size(); i++) {
                u = (Actor) this.units.elementAt(i);
                y = u.posY - 16;

                // A bubble is centred over the unit unless "<r>emotion" fixed bubbleX and bubbleY.
                // It is then clamped between 5 and screenWidth - width - 9; on a 240-wide screen
                // with a bubble 60 wide that range is 5 to 171.
                if (u.bubble != null && u.bubbleTimer > 0) {
                    int bubbleWidth = u.bubble[0].textWidth;
                    int bubbleX = u.posX - bubbleWidth / 2 + 8;
                    if (u.bubbleX > -1) {
                        bubbleX = u.bubbleX;
                        y = u.bubbleY;
                    }

                    if (bubbleX < 5) {
                        bubbleX = 5;
                    }

                    if (bubbleX > Game.screenWidth - bubbleWidth - 9) {
                        bubbleX = Game.screenWidth - bubbleWidth - 9;
                    }

                    // The bubble is counted down once per paint. When the timer reaches 0, the
                    // else branch below drops the bubble text.
                    u.bubbleTimer--;
                    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

                    // One line uses its own height. Two lines reserve (fontHeight + 4) * 2.
                    if (u.bubble[1] == null) {
                        textHeight = u.bubble[0].height;
                    } else {
                        textHeight = (Game.fontHeight + 4) * 2;
                    }

                    g.setColor(16777215);
                    g.fillRoundRect(bubbleX - 4, y - u.height - textHeight - 4, bubbleWidth + 8, textHeight + 4, 8, 8);

                    g.setColor(0);
                    g.drawRoundRect(bubbleX - 4, y - u.height - textHeight - 4, bubbleWidth + 8, textHeight + 4, 8, 8);

                    pos = 0;
                    int lineIndex = 0;

                    // At most two lines are drawn, stacked by their own heights, and a null second
                    // line stops after the first.
                    while (lineIndex < 2 && u.bubble[lineIndex] != null) {
                        u.bubble[lineIndex].draw(g, 16777215, bubbleX, y - u.height - textHeight + pos, false);
                        pos += u.bubble[lineIndex].height;
                        lineIndex++;
                    }

                    // The tail icon points at the unit's centre, posX + 8, kept at least 20 pixels
                    // inside each end of the bubble.
                    pos = u.posX + 8;
                    if (pos < bubbleX + 20) {
                        pos = bubbleX + 20;
                    } else if (pos > bubbleX + bubbleWidth - 20) {
                        pos = bubbleX + bubbleWidth - 20;
                    }

                    Image pointerIcon = Game.getImage("sa");
                    if (pointerIcon != null) {
                        g.drawImage(pointerIcon, pos, y - u.height, Graphics.TOP | Graphics.HCENTER);
                    }
                } else {
                    u.bubble = null;
                }
            }

            // In auto fight only the auto image is drawn, and paint returns before the countdown,
            // menu and soft keys.
            if (Game.autoFight) {
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                g.drawImage(this.autoImage, Game.screenWidth / 2 - 52, Game.fontHeight, Graphics.TOP | Graphics.LEFT);
                return;
            }
            // Four icon indexes cycle with the frame count behind the number. The counter drops
            // every tenth frame, so 25 reaches -1 after 26 drops, about 260 frames, and the target
            // choice is then cleared.
            if (this.countdown >= 0) {
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                Game.canvas.drawIcon(g, Game.screenWidth / 2 - 17, Game.screenHeight - 16, 36 + Game.frameCount % 4, false);

                Game.canvas.drawNumber(g, Game.screenWidth / 2, Game.screenHeight - 13, String.valueOf(this.countdown), 0, -1);

                if (Game.frameCount % 10 == 0) {
                    this.countdown--;
                }

                if (this.countdown < 0) {
                    clearSelection();
                }
            }

            // The menu bar is shown only for valid slots, with the confirm soft key. A pet-menu
            // title is drawn in the top-left corner.
            if (this.menuIndex >= 0 && this.menuIndex <= 4) {
                drawMenuBar(g, (Game.screenWidth - 172) / 2, Game.screenHeight * 3 / 4 - 16, this.menuIndex);

                Game.leftKeyIcon = 34;
                Game.canvas.drawSoftKeys(g, "\u786e\u5b9a", null, false);

                if (this.petMenuOpen) {
                    Game.drawOutlined(g, 0, 0, "\u9009\u62e9\u5ba0\u7269\u7684\u52a8\u4f5c", 16777215, Graphics.TOP | Graphics.LEFT);
                }
            }

            // While a target is being chosen, both soft keys are shown, matching the -6 and -7
            // codes that handleKey takes.
            if (this.targetMode >= 0) {
                Game.leftKeyIcon = 34;
                Game.rightKeyIcon = 35;
                Game.canvas.drawSoftKeys(g, "\u786e\u5b9a", "\u8fd4\u56de", false);
            }

            // The target prompt appears only for types 1 and 3.
            if (this.targetMode == 1 || this.targetMode == 3) {
                Game.drawOutlined(g, 0, 0, "\u8bf7\u9009\u62e9\u76ee\u6807", 16777215, Graphics.TOP | Graphics.LEFT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every action runs before any is removed, and results are kept by index. Removal then goes
     * from the end so earlier indexes stay valid. Actions added while this runs wait for the next
     * paint, because the count is read once.
     */
    private void drawActions(Graphics g) {
        int actionSize = this.actions.size();
        byte[] results = new byte[actionSize];
        for (int i = 0; i < actionSize; i++) {
            results[i] = runAction(g, (ActionCommand) this.actions.elementAt(i));
        }
        // Removes every action whose runAction result was nonzero, including the 2 that type '9'
        // returns.
        for (int i = actionSize - 1; i >= 0; i--) {
            if (results[i] != 0) {
                this.actions.removeElementAt(i);
            }
        }
    }

    /**
     * Draws the 172x30 bar from two images, then highlights the selected slot. Each drawImage
     * under a small clip shows one region of "fmenu": the highlight frame comes from its x 175
     * onward, and the slot icon from the 20x20 region at (i * 20, 48).
     */
    private static void drawMenuBar(Graphics g, int x, int y, int selIndex) {
        Image menuImg = Game.getImage("fmenu");

        g.setClip(x, y + 1, 172, 30);
        g.drawImage(Game.getImage("tou7"), x, y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(menuImg, x, y, Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < 5; i++) {
            if (i == selIndex) {
                // The loop runs five times but draws only for the selected slot, and a selIndex
                // outside 0 to 4 draws no highlight.
                g.setClip(x - 2 + i * 34, y - 3, 40, 40);
                g.drawImage(menuImg, x - 2 + 3 + i * 34 - 178, y + 1 - 3, Graphics.TOP | Graphics.LEFT);
                g.setClip(x + 9 + i * 34, y + 6, 20, 20);
                g.drawImage(menuImg, x + 9 + i * 34 - i * 20, y + 5 - 47, Graphics.TOP | Graphics.LEFT);
                Game.canvas.drawMenuHint(g, x + 19 + i * 34, y - 17, selIndex);
            }
        }
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    /**
     * Handles one "<r>" command. It returns 1 when the command is done and can be removed, 0 when
     * it is unknown or must wait (an emotion for a unit not yet present), and -2 when Game.screen
     * was replaced and the caller must stop. The startsWith tests run in order, and field offsets
     * count the prefix plus one separator where the code skips one.
     */
    private byte executeCommand(String cmd) {
        Actor u;
        ActionCommand action;
        // A new action ends the player's turn: the menu and countdown are hidden, and the action
        // is timed from the current frame. Any open target choice is cleared.
        if (cmd.startsWith("<r>act")) {
            this.animating = false;
            Game.waitCounter = -1;
            this.menuIndex = -1;
            this.countdown = -1;
            action = new ActionCommand();
            action.parse(cmd, Game.frameCount);
            this.actions.addElement(action);
            if (this.targetMode != -1) {
                clearSelection();
            }
            return 1;
        } else if (cmd.equals("<r>fight")) {
            this.countdown = 25;
            if (!Game.autoFight) {
                this.menuIndex = 0;
                this.animating = true;
            }
            return 1;
        } else if (cmd.startsWith("<r>combat")) {
            BattleScreen next = new BattleScreen();
            next.background = this.background;
            next.offsetX = this.offsetX;
            next.offsetY = this.offsetY;
            Game.dialog.current = null;
            next.playerId = (short) Integer.parseInt(cmd.substring(10));
            Game.screen = next;
            Game.dialog.panels.removeAllElements();
            return -2;
        } else if (cmd.startsWith("<r>fmenu")) {
            if (!Game.autoFight) {
                this.menuIndex = 0;
                this.animating = true;
            }
            Game.history.removeAllElements();
            return 1;
        } else if (cmd.startsWith("<r>cnt")) {
            Game.waiting = false;
            Game.waitCounter = -1;
            return 1;
        } else if (cmd.startsWith("<r>select")) {
            this.targetMode = (byte) (cmd.charAt(9) - '0');
            // Types 2 and 3 need no choice: the command is sent as it is, and togglePetMenu moves
            // the turn to the pet or back.
            if (this.targetMode == 2 || this.targetMode == 3) {
                Game.execute(cmd.substring(11));
                this.targetMode = -1;
                togglePetMenu();
            } else if (this.targetMode == 7) {
                this.actionPrefix = new StringBuffer().append(cmd.substring(11)).append(" ").toString();
                this.animating = true;
                this.selectedIndex = 0;
                // Type 7 always picks the first unit in the list and sends the command at once.
                u = (Actor) this.units.elementAt(this.selectedIndex);
                Game.execute(new StringBuffer().append(this.actionPrefix).append(u.id).toString());
                clearSelection();
                this.animating = false;
                Game.history.removeAllElements();
                togglePetMenu();
            } else {
                this.actionPrefix = new StringBuffer().append(cmd.substring(11)).append(" ").toString();
                this.animating = true;
                this.selectedIndex = 0;
                // Other types highlight the first match after index 0, with index 0 checked last.
                // If nothing matches, the menu reopens at slot 0 and a notice line is queued.
                u = findTarget(this.targetMode, true);
                if (u == null) {
                    this.menuIndex = 0;
                    this.targetMode = -1;
                    this.actionPrefix = null;
                    Game.commandQueue.addElement("<pmg>没有合适的对象");
                }
            }
            return 1;
        } else if (cmd.startsWith("<r>step")) {
            u = findUnitById(Integer.parseInt(cmd.substring(8)));
            if (u != null) {
                u.posX = u.homeX + 16 * (u.facing * 2 - 1);
            }
            return 1;
        } else if (cmd.startsWith("<r>lm")) {
            Game.canvas.tokenize(cmd, 6, ",");
            u = findUnitById(Integer.parseInt(Game.canvas.nextToken()));
            if (u != null) {
                u.hp = Integer.parseInt(Game.canvas.nextToken());
                u.mp = Integer.parseInt(Game.canvas.nextToken());
            }
            return 1;
        } else if (cmd.startsWith("<r>auto")) {
            if (cmd.charAt(8) == '1') {
                Game.autoFight = true;
                Game.dialog.showNotice("<msg>开始自动战斗");
                this.menuIndex = -1;
                this.targetMode = -1;
                clearSelection();
            } else {
                Game.autoFight = false;
                Game.dialog.showNotice("<msg>自动战斗已经关闭");
            }
            return 1;
        } else if (cmd.startsWith("<r>walk") || cmd.startsWith("<r>follow")) {
            Game.screen = new Selection();
            System.gc();
            return -2;
        } else if (cmd.startsWith("<r>person")) {
            this.units.addElement(parseUnit(cmd));
            return 1;
        } else if (cmd.startsWith("<r>skill")) {
            if (cmd.length() < 10) {
                this.skillName = null;
            } else {
                this.skillName = cmd.substring(9);
            }
            return 1;
        } else if (cmd.startsWith("<r>item")) {
            if (cmd.length() < 9) {
                this.itemName = null;
            } else {
                this.itemName = cmd.substring(8);
            }
            return 1;
        } else if (cmd.startsWith("<r>ownpet")) {
            this.ownPetId = Integer.parseInt(cmd.substring(9));
            return 1;
        } else if (cmd.startsWith("<r>peti")) {
            if (cmd.length() >= 8) {
                cmd.substring(7);
            }
            return 1;
        } else if (cmd.startsWith("<r>pets")) {
            if (cmd.length() < 8) {
                this.petSkillName = null;
            } else {
                this.petSkillName = cmd.substring(7);
            }
            return 1;
        } else if (cmd.startsWith("<r>endfight")) {
            this.fightEnded = true;
            return 1;
        } else if (cmd.startsWith("<r>quake")) {
            if (this.firstQuake) {
                this.firstQuake = false;
                return 1;
            }
            Game.canvas.tokenize(cmd, 9, ",");
            Game.shakeMode = Integer.parseInt(Game.canvas.nextToken());
            Game.shakeAmount = Integer.parseInt(Game.canvas.nextToken());
            return 1;
        } else if (cmd.startsWith("<r>dXYZ")) {
            Game.canvas.tokenize(cmd, 8, ",");
            u = findUnitById(Integer.parseInt(Game.canvas.nextToken()));

            int cellX = Integer.parseInt(Game.canvas.nextToken());
            int cellY = Integer.parseInt(Game.canvas.nextToken());

            if (u != null) {
                u.homeX = this.getScreenPosition(cellX, cellY)[0];
                u.homeY = this.getScreenPosition(cellX, cellY)[1];
            // A missing or non-numeric fourth field makes parseInt throw, and the idle action then
            // falls back to 11 for side 0 and 10 for other sides.
            try {
                u.idleAction = Integer.parseInt(Game.canvas.nextToken());
            } catch (NumberFormatException e) {
                u.idleAction = u.side == 0 ? 11 : 10;
            }
            }
            return 1;
        } else if (cmd.startsWith("<r>emotion")) {
            Game.canvas.tokenize(cmd, 11, ",");
            u = findUnitById(Integer.parseInt(Game.canvas.nextToken()));
            // Returning 0 keeps the command in the list, so it is tried again on later passes
            // until the unit has been added.
            if (u == null) {
                return 0;
            }
            u.bubbleTimer = Integer.parseInt(Game.canvas.nextToken());
            u.setBubble(Game.canvas.nextToken());
            if ("n".equals(Game.canvas.nextToken())) {
                u.bubbleX = u.posX - u.bubble[0].textWidth / 2 + 8;
                u.bubbleY = u.posY - 16;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Switches between the player's and the pet's menu. Closing also ends any target choice.
     * Opening needs a pet id above 0 and clears the prefix and selects slot 0; without a pet
     * nothing changes.
     */
    private void togglePetMenu() {
        if (this.petMenuOpen) {
            this.petMenuOpen = false;
            this.targetMode = -1;
        } else {
            if (this.ownPetId > 0) {
                this.petMenuOpen = true;
                this.actionPrefix = null;
                this.menuIndex = 0;
            }
        }
    }

    /**
     * Builds an Actor from a "<r>person" line. Comma fields from index 15 are the name, icon
     * number, id, hp, mp, dead flag "1", x and y. The fixed characters at index 10 and 12 give the
     * side and the facing.
     */
    private Actor parseUnit(String data) {
        Actor u = new Actor();
        u.visible = true;
        Game.canvas.tokenize(data, 15, ",");
        String name = Game.canvas.nextToken();
        String icon = Game.canvas.nextToken();

        // the icon number encodes the sprite: tens are the base id, the last digit an optional letter variant
        int iconNumber = Integer.parseInt(icon);
        // Example: icon 230 gives sprite "23", and icon 232 gives "23b", since 2 - 1 + 'a' is 'b'.
        if (iconNumber % 10 == 0) {
            u.spriteId = new StringBuffer().append("").append(iconNumber / 10).toString();
        } else {
            u.spriteId = new StringBuffer().append("").append(iconNumber / 10).append((char) (iconNumber % 10 - 1 + 'a')).toString();
        }

        u.id = (short) Integer.parseInt(Game.canvas.nextToken());
        u.hp = Integer.parseInt(Game.canvas.nextToken());
        u.shownHp = u.hp;
        u.mp = Integer.parseInt(Game.canvas.nextToken());
        u.dead = "1".equals(Game.canvas.nextToken());
        String sx = Game.canvas.nextToken();
        String sy = Game.canvas.nextToken();

        boolean hasPos = false;

        // A coordinate is taken only when it is present and not "0". Only the y field decides
        // whether the unit is placed on the grid.
        if ((!(sx == null || "".equals(sx))) && (!"0".equals(sx))) {
            u.homeX = Integer.parseInt(sx);
        }

        if ((!(sy == null || "".equals(sy))) && (!"0".equals(sy))) {
            u.homeY = Integer.parseInt(sy);
            hasPos = true;
        }

        // The name is set with 1000 as its second argument, and a leading ':' is cut from the
        // first name.
        u.setName(name, 1000);
        if (u.names[0].startsWith(":")) {
            u.names[0] = u.names[0].substring(1);
        }

        // Read for every unit. Only placed units also read their side from index 10 and pick the
        // idle action from the facing: 10 for 0, 11 otherwise.
        u.facing = (byte) (data.charAt(12) - '0');

        if (hasPos) {
            if (data.charAt(10) == '0') {
                u.side = 0;
            } else {
                u.side = 1;
            }

            if (u.facing == 0) {
                u.action = 10;
            } else {
                u.action = 11;
            }
            u.idleAction = u.action;

            Sprite s = Actor.getSprite(u.spriteId);
            if (s != null) {
                u.width = s.width;
                u.height = s.height;
            } else {
                u.width = 0;
                u.height = 0;
            }
            // The cell centre is moved so the sprite sits on it. Example: cell (5, 10) with gridX
            // 70, gridY 164 and 10x12 cells is (125, 290); a 32x48 sprite gives posX 133 and posY
            // 314. Home then holds these pixels instead of the cell.
            u.posX = this.getScreenPosition(u.homeX, u.homeY)[0] + u.width / 2 - 8;
            u.posY = this.getScreenPosition(u.homeX, u.homeY)[1] + (u.height + 1) / 2;
            u.homeX = u.posX;
            u.homeY = u.posY;
        }
        return u;
    }

    /**
     * Draws each visible unit: its name when option 0 is set, the sprite, a dead icon, the
     * selection marker and highlighted name, and a head icon when option 1 is set. A unit whose
     * sprite is missing gets only its name.
     */
    private static void drawUnits(Graphics g, Vector units) {
        for (int i = 0; i < units.size(); i++) {
            Sprite s;
            Actor u = (Actor) units.elementAt(i);
            int unitX = u.posX;
            int unitY = u.posY;

            if (u.visible) {
                String name = u.names[0];
                if (Game.options[0]) {
                    g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                    g.setColor(0);
                    g.drawString(name, unitX + 8 + 1, u.posY - u.height - Game.fontHeight + 1, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(u.nameColors[0]);
                    g.drawString(name, unitX + 8, u.posY - u.height - Game.fontHeight, Graphics.TOP | Graphics.HCENTER);
                } else {
                    name = null;
                }

                if (u.spriteId == null) {
                    s = null;
                } else {
                    s = Actor.getSprite(u.spriteId);
                }

                // Without a sprite the rest of this unit is skipped, but its name has already been
                // drawn.
                if (s == null) continue;
                s.drawActor(g, u, unitX, unitY, Game.frameCount);

                if (u.dead) {
                    Game.canvas.drawIcon(g, unitX, unitY - 16, 32, false);
                }

                // The marker sits 20 pixels on the facing side. Side 0 adds 10 more pixels, and
                // the icon (40 or 41) depends only on the facing.
                int markerX = unitX + (u.facing == 1 ? 20 : -20);
                int markerY = unitY - u.height / 2;
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                if (u.selected) {
                    markerY -= 2;
                    if (u.side == 0) {
                        if (u.facing == 1) {
                            Game.canvas.drawIcon(g, markerX + 10, markerY, 40, false);
                        } else {
                            Game.canvas.drawIcon(g, markerX + 10, markerY, 41, false);
                        }
                    } else if (u.facing == 0) {
                        Game.canvas.drawIcon(g, markerX, markerY, 41, false);
                    } else {
                        Game.canvas.drawIcon(g, markerX, markerY, 40, false);
                    }
                }

                if (u.selected) {
                    int nameX = u.posX + 8;
                    int nameY = u.posY - u.height - Game.fontHeight;
                    Game.drawOutlined(g, nameX + 1, nameY + 1, u.names[0], 0, Graphics.TOP | Graphics.HCENTER);
                    Game.drawOutlined(g, nameX, nameY, u.names[0], u.nameColors[0], Graphics.TOP | Graphics.HCENTER);
                }


                // The head icon sits on top of the sprite, raised one font height when a non-empty
                // name was drawn. name is null when option 0 is off.
                if (Game.options[1] && u.headIcon != null) {
                    int iconY = u.posY - u.height;
                    if (!(name == null || "".equals(name))) {
                        iconY -= Game.fontHeight;
                    }
                    s = Actor.getSprite(u.headIcon);
                    if (s != null) {
                        s.draw(g, u.posX, iconY, 0, Game.frameCount);
                    }
                }
            }
        }
    }

    /**
     * Clears every selection, then searches the units in a circle from selectedIndex in the given
     * direction, checking the current index last. A match becomes selected and is returned. With
     * no match, null comes back and nothing stays selected. Example with 4 units and index 2:
     * forward checks 3, 0, 1, 2, and backward checks 1, 0, 3, 2.
     */
    private Actor findTarget(int type, boolean next) {
        Actor u = null;
        int i;

        // Type 7 returns before any selection is cleared, since "<r>select" picks its unit
        // directly.
        if (type == 7) {
            return null;
        }

        int count = this.units.size();

        for (i = 0; i < count; i++) {
            u = (Actor) this.units.elementAt(i);
            u.selected = false;
        }

        if (next) {
            i = this.selectedIndex + 1;
            while (i < count) {
                u = (Actor) this.units.elementAt(i);

                if (matchesTarget(type, u)) {
                    this.selectedIndex = (byte) i;
                    u.selected = true;
                    return u;
                }
                i++;
            }

            i = 0;
            while (i <= this.selectedIndex) {
                u = (Actor) this.units.elementAt(i);

                if (matchesTarget(type, u)) {
                    this.selectedIndex = (byte) i;
                    u.selected = true;
                    return u;
                }
                i++;
            }
        } else {
            i = this.selectedIndex - 1;
            while (i >= 0) {
                u = (Actor) this.units.elementAt(i);

                if (matchesTarget(type, u)) {
                    this.selectedIndex = (byte) i;
                    u.selected = true;
                    return u;
                }
                i--;
            }

            i = count - 1;
            while (i >= this.selectedIndex) {
                u = (Actor) this.units.elementAt(i);

                if (matchesTarget(type, u)) {
                    this.selectedIndex = (byte) i;
                    u.selected = true;
                    return u;
                }
                i--;
            }
        }
        return null;
    }

    /**
     * Target types: 0 any side-0 unit, dead or alive; 1 living side-1 units; 5 the unit whose id
     * is playerId; 6 dead side-0 units. Other types match nothing.
     */
    private boolean matchesTarget(int type, Actor u) {
        if (type == 0) {
            if (u.side == 0) {
                return true;
            }
        } else if (type == 1) {
            if (u.side == 1 && !u.dead) {
                return true;
            }
        } else if (type == 5) {
            if (u.id == this.playerId) {
                return true;
            }
        } else if (type == 6 && u.side == 0 && u.dead) {
            return true;
        }
        return false;
    }

    /**
     * Advances one action by a frame and returns 0 to keep it, 1 when it is done, or 2 for the
     * round end '9'. Nothing happens before startFrame. The type character picks the behaviour,
     * and each popup helper nulls the field it uses, so its text is added only once.
     */
    private byte runAction(Graphics g, ActionCommand a) {
        Actor u;

        if (Game.frameCount >= a.startFrame) {
            int framesFromStart = Game.frameCount - a.startFrame;
            // Type '0', a hit: sets hp and pushes the unit 8 pixels back against its facing on
            // frames 0 and 1. For example facing 1 at x 100 gives 92, then 84. Without an effect
            // script it finishes once two frames have passed. With one, it lasts until the script
            // reports its end.
            if (a.type == '0') {
                u = findUnitById(a.actorId);
                u.hp = a.value;
                if (framesFromStart < 2) {
                    if (u.facing == 1) {
                        u.posX -= 8;
                    } else {
                        u.posX += 8;
                    }
                }

                if (a.damage != null) {
                    addDamageText(u, a);
                }
                if (a.hit != null) {
                    addHitText(u, a);
                }
                if (a.text != null) {
                    addSkillBanner(u, a);
                }
                // From the fifth frame on, the unit stands 16 pixels from home toward its facing.
                if (framesFromStart >= 4) {
                    u.posX = u.homeX + (u.facing * 2 - 1) * 16;
                    u.posY = u.homeY;
                }
                if (a.effect == null) {
                    if (framesFromStart >= 2) return 1;
                } else if (drawSpriteFrames(g, a, u.posX, u.posY, u.posX, u.posY, a.startFrame, Game.frameCount) > 0) {
                    return 1;
                }
            } else if (a.type == '1') {
                u = findUnitById(a.actorId);
                Actor target = findUnitById(a.value);

                if (framesFromStart < 4) {
                    u.posX += (target.posX - u.posX) / 4;
                    u.posY += (target.posY - u.posY) / 4;
                } else {
                    if (u.side == 0) {
                        u.posX = target.posX - 4;
                    } else {
                        u.posX = target.posX + 4;
                    }
                    u.posY = target.posY;
                }

                if (a.text != null) {
                    addPetBanner(u, a);
                }
                if (framesFromStart > 4) {
                    // (1 - 2 * side) * 16 places side 0 at home + 16 and side 1 at home - 16.
                    u.posX = u.homeX + (u.side * -2 + 1) * 16;
                    u.posY = u.homeY;
                    return 1;
                }
            } else if (a.type == '2') {
                u = findUnitById(a.actorId);
                u.hp = a.value;
                if (a.text != null) {
                    addSkillBanner(u, a);
                }
                if (framesFromStart > 2 && a.damage != null) {
                    addDamageText(u, a);
                }
                if (a.hit != null) {
                    addHitText(u, a);
                }
                if (drawSpriteFrames(g, a, u.posX, u.posY, u.posX, u.posY, a.startFrame, Game.frameCount) > 0) {
                    return 1;
                }
            } else if (a.type == '3') {
                u = findUnitById(a.actorId);
                int startX = u.posX;
                int startY = u.posY;
                int targetX;
                int targetY;
                // value -1 and 0 aim at the screen edges, anything else at another unit
                if (a.value == -1) {
                    if (u.side == 0) {
                        targetX = 32;
                    } else {
                        targetX = this.screenWidth - 32;
                    }
                    targetY = startY = this.screenHeight / 2;
                } else if (a.value == 0) {
                    if (u.side == 0) {
                        targetX = this.screenWidth - 32;
                    } else {
                        targetX = 32;
                    }
                    targetY = startY = this.screenHeight / 2;
                } else {
                    Actor target = findUnitById(a.value);
                    targetX = target.posX;
                    targetY = target.posY;
                }
                if (a.text != null) {
                    addPetBanner(u, a);
                }
                if (drawSpriteFrames(g, a, startX, startY, targetX, targetY, a.startFrame, Game.frameCount) > 0) {
                    return 1;
                }
            } else {
                // Types '4' and '5' mark the unit dead or alive, and '6' places it 16 pixels from
                // home by its side; each finishes at once.
                if (a.type == '4') {
                    u = findUnitById(a.actorId);
                    u.dead = true;
                    return 1;
                } else if (a.type == '5') {
                    u = findUnitById(a.actorId);
                    u.dead = false;
                    return 1;
                } else if (a.type == '6') {
                    u = findUnitById(a.actorId);
                    if (u != null) {
                        u.posX = u.homeX + 16 * (u.side * 2 - 1);
                    }
                    return 1;
                } else if (a.type == '7') {
                    addCenterBanner(a);
                    a.text = null;
                    return 1;
                } else if (a.type == '8') {
                    Game.commandQueue.addElement(a.text);
                    a.text = null;
                    return 1;
                } else {
                    // Type '9' ends the round: every unit goes back home, and the menu transition
                    // starts unless the fight has ended.
                    if (a.type == '9') {
                        int unitsSize = this.units.size();
                        for (int i = 0; i < unitsSize; i++) {
                            u = (Actor) this.units.elementAt(i);
                            u.posX = u.homeX;
                            u.posY = u.homeY;
                        }

                        if (!this.fightEnded) {
                            this.transitionTimer = 6;
                            this.animating = true;
                        }
                        // Example: with effectCommands ["a", "b", "c"] the command is "eft a,c,",
                        // since only even indexes are used.
                        StringBuffer command = new StringBuffer("eft ");
                        for (int i = 0; i < effectCommands.size(); i += 2) {
                            command.append(new StringBuffer().append((String) effectCommands.elementAt(i)).append(",").toString());
                        }
                        Game.execute(command.toString());
                        return 2;
                    } else if (a.type == 'a') {
                        int xCount = Game.screenWidth / a.cellSize;
                        int yCount = Game.screenHeight / a.cellSize;
                        int offsetX = Game.screenWidth - xCount * a.cellSize >> 1;
                        int offsetY = Game.screenHeight - yCount * a.cellSize >> 1;
                        int maxResult = 0;

                        for (int i = 0; i < xCount; i++) {
                            for (int j = 0; j < yCount; j++) {
                                maxResult |= drawSpriteFrames(g, a, offsetX + i * a.cellSize, offsetY + j * a.cellSize + a.cellSize, offsetX + i * a.cellSize, offsetY + j * a.cellSize + a.cellSize, a.startFrame, Game.frameCount);
                            }
                        }

                        if (maxResult > 0) {
                            return 1;
                        }
                    } else if (a.type == 'b') {
                        if (Game.frameCount == a.startFrame) {
                            int[] pos = this.getScreenPosition(a.posX, a.posY);
                            a.posX = pos[0];
                            a.posY = pos[1];
                        }
                        if (drawSpriteFrames(g, a, a.posX, a.posY, a.posX, a.posY, a.startFrame, Game.frameCount) > 0) {
                            return 1;
                        }
                    } else if (a.type == 'c') {
                        return 1;
                    } else {
                        // Type 's' shows its text once, centred on the converted position, and
                        // finishes.
                        if (a.type == 's') {
                            int[] pos = this.getScreenPosition(a.posX, a.posY);
                            this.addTextAt(a, pos[0], pos[1]);
                            return 1;
                        } else if (a.type == 'z') {
                            u = this.findUnitById(a.actorId);
                            int sep;
                            if ((sep = a.text.indexOf("\u001e")) > 0) {
                                a.text.substring(0, sep);
                                Integer.parseInt(a.text.substring(sep + 1), 16);
                            }
                            return 1;
                        } else if (a.type == 'x') {
                            Actor npc = this.findUnitById(a.actorId);

                            int[] pos = this.getScreenPosition(a.posX, a.posY);
                            Sprite s = Actor.getSprite(npc.spriteId);

                            if (s != null) {
                                npc.width = s.width;
                                npc.height = s.height;
                            } else {
                                npc.width = 0;
                                npc.height = 0;
                            }
                            pos[0] = pos[0] + npc.width / 2 - 8;
                            pos[1] = pos[1] + (npc.height + 1) / 2;

                            if (a.startFrame == Game.frameCount) {
                                npc.stepX = (pos[0] - npc.posX) / a.duration;
                                npc.stepY = (pos[1] - npc.posY) / a.duration;
                            }

                            // A direction that does not start with a lower-case letter is the
                            // action number itself. The letters d, r, l and u give 1, 7, 5 and 3,
                            // but only when the sprite exists.
                            if (a.direction.charAt(0) < 'a' || a.direction.charAt(0) > 'z') {
                                npc.action = (byte) Integer.parseInt(a.direction);
                            } else if (s != null) {
                                switch (a.direction.charAt(0)) {
                                    case 'd':
                                        npc.action = 1;
                                        break;
                                    case 'r':
                                        npc.action = 7;
                                        break;
                                    case 'l':
                                        npc.action = 5;
                                        break;
                                    case 'u':
                                        npc.action = 3;
                                        break;
                                }
                            }

                            // At the end the unit snaps to the target and its action drops by one,
                            // so d, r, l and u leave 0, 6, 4 and 2.
                            if (Game.frameCount >= a.startFrame + a.duration) {
                                npc.posX = pos[0];
                                npc.posY = pos[1];
                                npc.action--;
                                return 1;
                            }
                            npc.posX += npc.stepX;
                            npc.posY += npc.stepY;
                        } else if (a.type == 'r') {
                            Vector actors = new Vector();
                            actors.removeAllElements();
                            if (a.actorId > -1) {
                                actors.addElement(this.findUnitById(a.actorId));
                            } else {
                                actors = this.units;
                            }

                            for (int i = 0; i < actors.size(); i++) {
                                Actor npc = (Actor) actors.elementAt(i);

                                if (a.startFrame == Game.frameCount) {
                                    npc.stepX = (npc.homeX - npc.posX) / a.duration;
                                    npc.stepY = (npc.homeY - npc.posY) / a.duration;
                                    if (Actor.getSprite(npc.spriteId) != null) {
                                        npc.action++;
                                    }
                                }

                                if (Game.frameCount >= a.startFrame + a.duration) {
                                    npc.posX = npc.homeX;
                                    npc.posY = npc.homeY;
                                    npc.action = (byte) npc.idleAction;
                                    continue;
                                }

                                npc.posX += npc.stepX;
                                npc.posY += npc.stepY;
                            }
                            if (Game.frameCount >= a.startFrame + a.duration) return 1;
                        } else if (a.type == 'y') {
                            u = this.findUnitById(a.actorId);
                            u.hp = a.value;
                            if (a.damage != null) {
                                this.addDamageText(u, a);
                            }
                            if (a.hit != null) {
                                this.addHitText(u, a);
                            }
                            return 1;
                        } else if (a.type == 'q') {
                            Game.shakeMode = 0;
                            Game.shakeAmount = a.posX;
                            return 1;
                        } else if (a.type == 'e') {
                            Game.commandQueue.addElement(new StringBuffer().append("<r>emotion ").append(a.text).toString());
                            return 1;
                        } else if (a.type == 'h') {
                            u = this.findUnitById(a.actorId);
                            if (a.text != null && !a.text.equals("")) {
                                u.headIcon = a.text;
                            } else {
                                u.headIcon = null;
                            }
                            return 1;
                        } else {
                            // Unknown types return 0 and stay in the action list.
                            return 0;
                        }
                    }
                }
            }
        }
        return 0;
    }

    // plays the effect script of an action: '$' separates frames, '_' selects a sprite,
    // each 4-character group after it draws one frame at an encoded offset
    private byte drawSpriteFrames(Graphics g, ActionCommand a, int fromX, int fromY, int toX, int toY, int startFrame, int currentFrame) {
        // No script counts as not finished.
        if (a.effect == null) {
            return 0;
        }

        Sprite s = null;
        StringBuffer sb = new StringBuffer("");

        boolean readingFrameDef = false;
        boolean useOwnSprite = false;
        int groupLength = 0;

        // Negative steps mean the start frame is still ahead.
        int step = currentFrame - startFrame;
        if (step < 0) {
            return -1;
        }
        int framesCount = 0;

        // The number of '$' marks fixes the length. With three, steps 0 to 2 draw the segments
        // after the first, second and third '$', step 3 draws nothing and returns 0, and step 4
        // returns 1 for the end. Text before the first '$' is never drawn.
        int i = 0;
        while (i < a.effect.length()) {
            if (a.effect.charAt(i) == '$') {
                framesCount++;
            }
            i++;
        }

        if (step > framesCount) {
            return 1;
        }

        int drawX;
        int drawY;

        // The last step lands exactly on the target point.
        if (step == framesCount) {
            drawX = toX;
            drawY = toY;
        } else {
            // Each step covers the remaining distance divided by the number of frames left,
            // counted from fromX. With fromX fixed at 0, toX 100 and 4 frames, steps 0 to 4 draw
            // at 25, 33, 50, 100 and 100.
            drawX = (toX - fromX) / (framesCount - step) + fromX;
            drawY = (toY - fromY) / (framesCount - step) + fromY;
        }

        // Frame offset used by "DQ" groups. It stays 0 unless a '*' sprite with a known base frame
        // set it.
        int offset = 0;
        i = 0;
        while (i < a.effect.length()) {
            char c = a.effect.charAt(i);
            // Skips whole segments: each '$' uses up one step, and the segment drawn starts after
            // the '$' that takes step to -1. The next '$' ends the frame.
            if (step > -1) {
                // While step is still 0 or more, only '$' marks are counted, so nothing of the
                // earlier frames is drawn.
                if (c == '$') {
                    step--;
                }
            } else if (c == '_') {
                // After '*', the acting unit's own sprite is used and its baseFrame gives the "DQ"
                // frame: 130 gives (130 - 128) * 2 + 1 = 5, and 3 gives 6.
                if (useOwnSprite) {
                    Actor u = findUnitById(a.actorId);
                    s = Actor.getSprite(u.spriteId);

                    if (s != null) {
                        int baseFrame = s.baseFrame;
                        if (baseFrame >= 128) {
                            offset = (baseFrame - 128) * 2 + 1;
                        } else {
                            offset = baseFrame * 2;
                        }
                    }
                    useOwnSprite = false;
                } else {
                    // Otherwise the text gathered before '_' names the sprite. The characters
                    // after '_' are read as 4-character draw groups.
                    s = Actor.getSprite(sb.toString());
                }
                groupLength = 0;
                readingFrameDef = true;
                sb.delete(0, sb.length());
            } else if (c == '|') {
                readingFrameDef = false;
                sb.delete(0, sb.length());
            } else if (c == '*') {
                useOwnSprite = true;
            } else if (c == '$') {
                return 0;
            } else if (c == '%') {
                Actor u = findUnitById(a.actorId);
                u.visible = false;
            } else if (c == '!') {
                int j = 0;
                while (j < this.units.size()) {
                    Actor u = (Actor) this.units.elementAt(j);
                    if (u.id != a.actorId) {
                        u.visible = false;
                    }
                    j++;
                }
            } else if (readingFrameDef) {
                sb.append(c);
                groupLength++;
                // A group is two characters of frame number, or "DQ" for the own-sprite offset,
                // then two offset letters. For example "03Cb" draws frame 3 at x + 16 and y - 4,
                // since 'C' gives 8 plus the fixed 8 and 'b' gives -4.
                if (groupLength == 4) {
                    String frameCode = sb.toString().substring(0, 2);
                    int frameNum;
                    boolean parallel;
                    if (frameCode.equals("DQ")) {
                        parallel = true;
                        frameNum = offset;
                    } else {
                        parallel = false;
                        frameNum = Integer.parseInt(frameCode);
                    }
                    int ox = charToIndex(sb.toString().charAt(2)) + 8;
                    int oy = charToIndex(sb.toString().charAt(3));

                    sb.delete(0, sb.length());
                    groupLength = 0;
                    if (s != null) {
                        s.drawFrame(g, drawX + ox, drawY + oy, frameNum, parallel);
                    }
                }
            } else {
                sb.append(c);
            }
            i++;
        }
        return 0;
    }

    // upper-case letters give positive, lower-case letters negative offsets in steps of 4 pixels
    private static int charToIndex(char c) {
        // Example: 'A' and 'a' give 0, 'D' gives 12 and 'c' gives -8; any other character gives 0.
        if (c <= 'Z' && c >= 'A') {
            return (c - 'A') * 4;
        } else if (c <= 'z' && c >= 'a') {
            return ('a' - c) * 4;
        }
        return 0;
    }

    /**
     * Adds a rising damage popup above the unit, starts the hp bar animation and adds the amount
     * to the unit's 15-frame running total. Text like "-35|1" gives value "-35" with style 1.
     * Without '|' the style is picked at random from 0 to 2.
     */
    private void addDamageText(Actor u, ActionCommand a) {
        u.hpAnimating = true;
        FloatText popup;
        (popup = new FloatText()).kind = 2;

        int pos = a.damage.indexOf('|');
        if (pos == -1) {
            popup.value = a.damage;
            popup.style = (byte) (Math.abs(Game.random.nextInt()) % 3);
        } else {
            popup.value = a.damage.substring(0, pos);
            popup.style = Byte.parseByte(a.damage.substring(pos + 1, a.damage.length()));
        }

        popup.duration = 0;
        popup.leftSide = u.side == 0;
        popup.x = u.posX - 8;
        popup.y = u.posY - u.height - 8;
        popup.targetY = popup.y - 4;
        popup.targetX = popup.x;
        popup.motion = 2;

        // The hp bar then moves a quarter of the gap (at least 1) per frame and holds for 4 more
        // frames. For example, going from 80 to 50 moves 7 per frame.
        if (u.hp > u.shownHp) {
            u.hpRising = true;
        } else {
            u.hpRising = false;
        }
        // The bar holds for 4 frames once shownHp reaches hp, and the step is at least 1 so small
        // changes still move.
        u.hpHold = 4;
        u.hpStep = Math.max(1, Math.abs(u.shownHp - u.hp) / 4);

        this.popups.addElement(popup);
        a.damage = null;
        u.damageTimer = 15;

        // A leading '+' is cut before parsing. The popup then shows no plus, and only paint's
        // total adds it back for positive sums.
        if (popup.value.charAt(0) == '+') {
            popup.value = popup.value.substring(1);
        }
        u.damageSum += Integer.parseInt(popup.value);
        u.damageX = u.posX;
        u.damageY = u.posY - 30;
    }

    /**
     * Same popup as a damage text but of kind 1. It leaves hp, the bar animation and the running
     * total alone.
     */
    private void addHitText(Actor u, ActionCommand a) {
        FloatText popup = new FloatText();
        popup.kind = 1;

        int pos = a.hit.indexOf('|');
        if (pos == -1) {
            popup.value = a.hit;
            popup.style = (byte) (Math.abs(Game.random.nextInt()) % 3);
        } else {
            popup.value = a.hit.substring(0, pos);
            popup.style = Byte.parseByte(a.hit.substring(pos + 1, a.hit.length()));
        }

        popup.duration = 0;
        popup.leftSide = u.side == 0;
        popup.x = u.posX - 8;
        popup.y = u.posY - u.height - 8;
        popup.targetY = popup.y - 4;
        popup.targetX = popup.x;
        popup.motion = 2;

        this.popups.addElement(popup);
        a.hit = null;
    }

    /**
     * Shows the action text as a banner at the unit's head height for 4 frames.
     */
    private void addSkillBanner(Actor u, ActionCommand a) {
        FloatText popup = new FloatText();

        popup.text = a.text;
        popup.layout();

        // Side 0 banners sit at the left edge, and others end 10 pixels from the right edge.
        if (u.side == 0) {
            popup.x = 0;
        } else {
            popup.x = Game.screenWidth - popup.width - 10;
        }

        popup.y = u.posY - u.height;
        popup.duration = 4;
        this.popups.addElement(popup);
        a.text = null;
    }

    /**
     * Shows the action text moving across the middle third of the capped width. Its y is not set
     * here.
     */
    private void addPetBanner(Actor u, ActionCommand a) {
        FloatText popup = new FloatText();

        popup.text = a.text;
        popup.layout();

        // Side 0 moves from one third to two thirds of the width, and other sides move the other
        // way.
        if (u.side == 0) {
            popup.x = this.screenWidth / 3;
            popup.targetX = this.screenWidth / 3 * 2;
        } else {
            popup.x = this.screenWidth / 3 * 2;
            popup.targetX = this.screenWidth / 3;
        }

        popup.motion = 3;
        popup.duration = 4;
        this.popups.addElement(popup);
        a.text = null;
    }

    /**
     * Centres the text at a quarter of the capped height and keeps it still for the action's
     * duration.
     */
    private void addCenterBanner(ActionCommand a) {
        FloatText popup = new FloatText();
        popup.text = a.text;
        popup.layout();

        popup.x = Game.screenWidth / 2 - popup.width / 2;
        popup.targetX = popup.x;
        popup.y = this.screenHeight / 4;
        popup.targetY = popup.y;
        popup.motion = 0;
        popup.duration = a.duration;
        this.popups.addElement(popup);
        a.text = null;
    }

    // negative slots are relative to a unit, 0..21 are cell centers, 22..43 cell corners
    private int[] getScreenPosition(int slot, int unitId) {
        // The second argument is a grid row for slots 0 to 43 but a unit id for negative slots.
        // Slot 5, row 10 with gridX 70, gridY 164 and 10x12 cells gives (125, 290).
        int[] pos = new int[2];
        Actor u;
        // Unit-relative slots put x half a sprite width left of posX, and y at the head for -1,
        // the middle for -2 and the feet for any other negative slot.
        if (slot < 0) {
            u = findUnitById(unitId);
            pos[0] = u.posX - u.width / 2;
            if (slot == -1) {
                pos[1] = u.posY - u.height;
            } else if (slot == -2) {
                pos[1] = u.posY - u.height / 2;
            } else {
                pos[1] = u.posY;
            }
        } else if (slot < 22) {
            pos[0] = gridX + cellWidth * slot + (cellWidth >> 1);
            pos[1] = gridY + cellHeight * unitId + (cellHeight >> 1);
        } else if (slot < 44) {
            pos[0] = gridX + cellWidth * (slot - 22);
            pos[1] = gridY + cellHeight * (unitId - 26);
        }
        return pos;
    }

    /**
     * Centres the text on the point, horizontally by its width and vertically by half a font
     * height, for 4 frames.
     */
    private void addTextAt(ActionCommand a, int x, int y) {
        FloatText popup = new FloatText();
        popup.text = a.text;
        popup.layout();

        popup.x = x - (popup.width >> 1);
        popup.y = y - (Game.fontHeight >> 1);
        popup.targetX = popup.x;
        popup.targetY = popup.y;
        popup.motion = 0;
        popup.duration = 4;
        this.popups.addElement(popup);
        a.text = null;
    }

    /**
     * Linear search that returns the first unit with this id, or null when none matches.
     */
    private Actor findUnitById(int id) {
        Actor u = null;
        int i = 0;
        for (int count = this.units.size(); i < count; i++) {
            u = (Actor) this.units.elementAt(i);
            if (id == u.id) {
                return u;
            }
        }
        return null;
    }

    /**
     * Ends any target choice and deselects every unit. selectedIndex is kept.
     */
    private void clearSelection() {
        this.targetMode = -1;
        Actor u = null;
        int i = 0;
        for (int count = this.units.size(); i < count; i++) {
            u = (Actor) this.units.elementAt(i);
            u.selected = false;
        }
    }

    /**
     * Draws a number from 13x16 cells of the "damage" image, centred on x. The digit d comes from
     * cell d, '+' from cell 10 and '-' from cell 11, and any other character leaves a gap. "-42"
     * is 39 pixels wide and starts at x - 19.
     */
    private static void drawDamageNumbers(Graphics g, int x, int y, String s) {
        Image image = Game.getImage("damage");
        int dx = x - s.length() * 13 / 2;

        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            g.setClip(dx, y, 13, 16);
            if (c >= '0' && c <= '9') {
                g.drawImage(image, dx - 13 * (c - '0'), y, Graphics.TOP | Graphics.LEFT);
            } else if (c == '-') {
                g.drawImage(image, dx - 143, y, Graphics.TOP | Graphics.LEFT);
            } else if (c == '+') {
                g.drawImage(image, dx - 130, y, Graphics.TOP | Graphics.LEFT);
            }
            dx += 13;
            i++;
        }
        g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    /**
     * Repeats the static initializer, so the "ai" registration, a new effect list and the loaded
     * flag can be set up again.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ai");
        effectCommands = new Vector(40);
        loaded = false;
    }

    /**
     * Zeros the shared grid and drops the effect list. effectCommands stays null until
     * staticClinitSuperClone runs again.
     */
    public static void staticSuperCleaningRoutine() {
        gridX = 0;
        gridY = 0;
        cellWidth = 0;
        cellHeight = 0;
        effectCommands = null;
        loaded = false;
    }
}

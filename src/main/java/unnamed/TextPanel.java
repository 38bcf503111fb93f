/*
 * Turns a markup string into a scrolling, framed text panel with an optional header, footer, soft
 * keys and option submenu. parseMarkup reads the options, records history, lays out the header and
 * body as ListItem lines and places the text area. paint then draws the panel each frame and
 * records lastVisible, contentHeight and the arrow positions that handleKey and handlePointer
 * read. handleKey scrolls or pages, runs the soft-key, submenu or left/right target commands, and
 * closes the panel by removing it from Game.dialog.panels. handlePointer maps touches onto key
 * codes and passes them to handleKey.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class TextPanel
  implements Panel
{
  /**
   * Holds the body's laid-out lines, filled by appendText; paint and the key handlers index into
   * it.
   */
  public Vector items;
  /**
   * topY and bottomY bound the body area in screen pixels. parseMarkup sets both, and paint shifts
   * topY down by headerHeight once so the header sits above the lines.
   */
  public int topY;
  public int bottomY;
  /**
   * Height of the lines drawn on the last paint; the RIGHT key uses it to estimate how many lines
   * fill a page.
   */
  public int contentHeight;
  /**
   * Sum of the header and body heights from parseMarkup. It is compared with the area height to
   * decide whether scrolling and arrows apply.
   */
  public int totalHeight;
  /**
   * firstVisible is the index of the first line drawn. lastVisible is set by paint to the last
   * line that fit, and the scroll keys read it.
   */
  public int firstVisible;
  public int lastVisible;
  public int textWidth;
  /**
   * Soft-key data read by index: entries 1 and 3 are the left and right labels, and entries 0 and
   * 2 are the commands run for keys -6 and -7.
   */
  public String[] actionLabels;
  public String[] menuOptions;
  public String prefix = "";
  public String footerText;
  /**
   * Passed to Game.goBack and Game.pushHistory. parseMarkup clears the history when it is 0 and
   * turns 'X' into 0.
   */
  public char actionCode;
  public int left;
  /**
   * Background style checked in paint: 100 fills a rectangle, -3 tiles an image, -1 draws no frame
   * and any other value draws a frame.
   */
  public int mode;
  public byte selectState;
  public MenuPage subMenu;
  /**
   * Arrow positions from the last paint, used as touch targets; -1000 means no arrow is shown.
   */
  public int upArrowY = -1000;
  public int downArrowY = -1000;
  public ListItem headerItem = null;
  /**
   * 'c', 'l' or 'r' positions the header. Any other value, such as the default 'm', leaves the
   * header at left spanning the full width.
   */
  public char align;
  public int headerHeight;
  public boolean headerShown;
  /**
   * With lockSelection set, appendText marks new lines as state 2 and paint promotes the first of
   * them to the selected state 1. The first key press clears the lock.
   */
  public boolean lockSelection = false;
  public boolean autoScroll = false;
  /**
   * Starts at 2 so the first auto-scrolling frame reveals a line at once; it is reset to 0 after
   * each reveal.
   */
  public int scrollCounter = 2;
  public int visibleCount;
  /**
   * Created lazily by paint from the button setting and shared by all panels; the static cleanup
   * drops it.
   */
  public static Sprite spinner;
  public String buttonImage;
  public String touImage;
  public String leftTarget;
  public String rightTarget;
  public boolean showMarker;

  static {
    MultiME.classLoaded("p");
  }

  public TextPanel()
  {
    this.align = 'm';
    this.headerShown = false;
    // parseMarkup replaces this, setting left to 8 and the width to the screen width minus 16.
    this.textWidth = (Game.screenWidth - 20);
    this.items = new Vector();
  }

  public final void paint(Graphics graphics)
  {
    graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    // parseMarkup counts the header in the area. The first paint therefore moves topY below the
    // header, and headerShown stops this from happening again.
    if ((this.headerItem != null) && (!this.headerShown)) {
      this.topY += this.headerHeight;
      this.headerShown = true;
    }

    int markerY;
    // Example: topY 100 and bottomY 250 give an area of 150, so markerY is 26. A short area places
    // the image 176 px above bottomY instead, and negative values clamp to 0.
    if (this.bottomY - this.topY > 100)
      markerY = this.topY - 74;
    else {
      markerY = this.bottomY - 176;
    }if (markerY < 0) {
      markerY = 0;
    }if (this.showMarker) {
      // Hours before 6 or from 18 on use the "mm2" images, other hours "mm1". The image's right
      // edge lines up with the text's right edge.
      if ((Game.hour < 6) || (Game.hour >= 18)) {
        graphics.drawImage(Game.getImage("mm2"), this.left + this.textWidth - 136, markerY, Graphics.TOP | Graphics.LEFT);
        if (Game.frameCount % 50 < 3) {
          graphics.drawImage(Game.getImage("mmy2"), this.left + this.textWidth - 136 + 52, markerY + 39, Graphics.TOP | Graphics.LEFT);
        }

      }
      else
      {
        graphics.drawImage(Game.getImage("mm1"), this.left + this.textWidth - 136, markerY, Graphics.TOP | Graphics.LEFT);
        if (Game.frameCount % 50 < 3) {
          graphics.drawImage(Game.getImage("mmy1"), this.left + this.textWidth - 136 + 58, markerY + 42, Graphics.TOP | Graphics.LEFT);
        }
      }
    }

    if (this.headerItem != null) {
      this.headerItem.state = 0;
      graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      int panelWidth = this.textWidth;
      int panelX = this.left;
      int textX = this.left;
      switch (this.align)
      {
      case 'c':
        panelX = this.left;
        // Example: a textWidth of 200 and a header width of 120 put a centred header at left + 40.
        textX = this.left + (this.textWidth - this.headerItem.textWidth) / 2;
        panelWidth = this.textWidth;
        break;
      case 'l':
        panelX = this.left;
        textX = this.left;
        panelWidth = this.headerItem.textWidth;
        break;
      case 'r':
        panelX = this.left + (this.textWidth - this.headerItem.textWidth);
        textX = this.left + (this.textWidth - this.headerItem.textWidth);
        panelWidth = this.headerItem.textWidth;
        break;
      }

      if ((this.mode != -1) && (this.mode != -3)) {
        Game.canvas.drawFrame(graphics, panelX - 5, this.topY - this.headerHeight - 4, panelWidth + 10, this.headerHeight, 1);
      }

      // A header wider than the text area is drawn from left, with its width capped at textWidth.
      if (this.headerItem.textWidth > this.textWidth) {
        this.headerItem.maxWidth = this.textWidth;
        this.headerItem.draw(graphics, 16777215, this.left, this.topY - this.headerHeight, true);
      } else {
        this.headerItem.maxWidth = panelWidth;
        this.headerItem.draw(graphics, 16777215, textX, this.topY - this.headerHeight, false);
      }

    }

    if (this.mode == 100) {
      graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
      graphics.setColor(5786911);
      graphics.fillRect(this.left - 5, this.topY - 2, this.textWidth + 10, this.bottomY - this.topY + 2);
      graphics.setColor(16710297);
      graphics.drawRect(this.left - 5, this.topY - 2, this.textWidth + 10, this.bottomY - this.topY + 2);
    } else if (this.mode == -3) {
      Game.canvas.drawTiled(graphics, "tou5", this.left, this.topY - 2, this.textWidth, this.bottomY - this.topY + 2);
    } else if (this.mode != -1) {
      if (this.footerText != null) {
        // A footer adds 22 px to the frame height so the frame encloses the footer strip.
        Game.canvas.drawFrame(graphics, this.left - 5, this.topY - 2, this.textWidth + 10, this.bottomY - this.topY + 4 + 22, 0);
      }
      else
      {
        Game.canvas.drawFrame(graphics, this.left - 5, this.topY - 2, this.textWidth + 10, this.bottomY - this.topY + 4, 0);
      }

    }

    // contentHeight is rebuilt each frame from the lines actually drawn.
    this.contentHeight = 0;
    int index = 0;
    ListItem item;
    if (this.autoScroll) {
      // Reveal one more line per frame until all lines are shown
      this.scrollCounter += 1;
      // visibleCount grows by one line each time the counter reaches 0. autoScroll turns off on
      // the frame after all lines have been revealed.
      if (this.scrollCounter >= 0) {
        if (this.visibleCount < this.items.size()) {
          if (this.contentHeight <= this.bottomY - this.topY) {
            this.visibleCount += 1;
          }
        } else {
          this.autoScroll = false;
        }
        this.scrollCounter = 0;
      }
      for (index = 0; index < this.visibleCount; index++) {
        item = (ListItem)this.items.elementAt(index);
        item.state = 1;
        item.limit = 1000;
        // Drawing stops at the first revealed line that would overflow the area.
        item.maxWidth = this.textWidth; if (
          this.contentHeight + item.height > this.bottomY - this.topY) break;
        item.draw(graphics, 0, this.left, this.topY + this.contentHeight, false);
        this.contentHeight += item.height;
      }

      // While auto-scrolling, all lines count as shown, so no down arrow appears and RIGHT does
      // not page.
      this.lastVisible = (this.items.size() - 1);
    } else {
      if (0 < this.firstVisible) {
        index = this.firstVisible;
      }

      boolean selectionFound = false;
      for (; (this.contentHeight <= this.bottomY - this.topY) && (index != this.items.size()); index++) {
        item = (ListItem)this.items.elementAt(index);
        // Without lockSelection, every visible line is drawn unselected. With it, line states
        // persist and only the first state-2 line becomes selected.
        if (!this.lockSelection) {
          item.state = 0;
        }
        if (item.state == 1) {
          selectionFound = true;
        }
        if ((item.state == 2) && (!selectionFound)) {
          selectionFound = true;
          item.state = 1;
        }
        // The line that would overflow is still checked for selection but not drawn, so
        // lastVisible stays on the line before it.
        if (this.topY + this.contentHeight + item.height > this.bottomY) break;
        graphics.setClip(this.left, this.topY, this.textWidth, this.bottomY - this.topY);
        item.maxWidth = this.textWidth;
        item.draw(graphics, 0, this.left, this.topY + this.contentHeight, false);
        this.contentHeight += item.height;
        this.lastVisible = index;
      }

      // If no selectable line was visible, the lock is released.
      if (!selectionFound) {
        this.lockSelection = false;
      }
    }
    // Arrows appear only when the content is taller than the area. The 0 to 3 px bounce follows
    // the frame counter. The stored arrow positions are used as touch targets; -1000 (no arrow)
    // matches no touch.
    this.upArrowY = -1000;
    this.downArrowY = -1000;
    // Example: a bounce of 2 with topY 80 puts the up arrow at 81; with bottomY 300 the down arrow
    // sits at 290.
    if (this.totalHeight > this.bottomY - this.topY) {
      int bounce = Game.frameCount % 4;
      if (this.firstVisible > 0) {
        this.upArrowY = (this.topY - bounce + 3);
        Game.canvas.drawArrow(graphics, this.textWidth, this.upArrowY, 2);
      }
      if (this.lastVisible < this.items.size() - 1) {
        this.downArrowY = (this.bottomY - 12 + bounce);
        Game.canvas.drawArrow(graphics, this.textWidth, this.downArrowY, 3);
      }
    }

    if (this.footerText != null) {
      // The footer is clipped to a 25 px strip below bottomY.
      graphics.setClip(this.left, this.bottomY, this.textWidth, 25);
      graphics.drawImage(Game.getImage("5back"), this.left + this.textWidth / 2, this.bottomY - 2, Graphics.TOP | Graphics.HCENTER);

      graphics.setColor(16777215);
      graphics.drawString(this.footerText, Game.screenWidth / 2, this.bottomY + 1, Graphics.TOP | Graphics.HCENTER);

      graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);

      // The setting is reread every frame, and a missing or empty value falls back to "15". The
      // sprite is loaded on the first footer frame and drawn from the next frame on, with the
      // frame counter passed in.
      this.buttonImage = Game.readSetting("button");
      if ((this.buttonImage == null) || ("".equals(this.buttonImage))) {
        this.buttonImage = "15";
      }
      if (spinner == null)
        spinner = Actor.getSprite(this.buttonImage);
      else {
        spinner.draw(graphics, Game.screenWidth - 33, this.bottomY + 2 + 12, 0, Game.frameCount);
      }
    }
    if (this.actionLabels != null) {
      Game.canvas.drawSoftKeys(graphics, this.actionLabels[1], this.actionLabels[3], this.selectState == 2);
    }

    if (this.subMenu != null) this.subMenu.paint(graphics);

    // Clearing the ListItem style and colour flags stops markup state from carrying into the next
    // drawing.
    ListItem.styleOpen = false;
    ListItem.colorOpen = false;
  }

  public final int handleKey(int keyCode)
  {
    // Always returns -1000. Each key first clears the hold flags, and then the first matching
    // branch handles it.
    Game.holdLeft = false;
    Game.holdRight = false;
    int action = Game.mapKey(keyCode);

    // While a selection is locked or lines are still being revealed, a key press only ends that
    // state and does nothing else.
    if (this.lockSelection) {
      this.lockSelection = false;
      return -1000;
    }

    if (this.autoScroll) {
      this.autoScroll = false;
      return -1000;
    }

    if (this.subMenu != null) {
      if (keyCode == -7) {
        this.subMenu = null;
      }
      else if ((keyCode == -6) || (action == Canvas.FIRE)) {
        // The chosen entry is selected plus headerCount, which skips the submenu's header rows.
        // Its link is replaced by its expanded form and run with the prefix, and then the panel
        // closes.
        ListItem selectedItem = (ListItem)this.subMenu.items.elementAt(this.subMenu.selected + this.subMenu.headerCount);
        selectedItem.link = Game.expand(selectedItem.link);
        Game.execute(this.prefix + selectedItem.link); this.subMenu = null;
        Game.dialog.active = false;
        Game.dialog.panels.removeElement(this);
      }
      else {
        this.subMenu.moveCursor(this.subMenu, action);
      }
    }
    else if (action == Canvas.UP) {
      // Up and Down scroll one line, and only when the content is taller than the area and there
      // is more to show in that direction.
      if ((this.totalHeight > this.bottomY - this.topY) && (this.firstVisible > 0))
        this.firstVisible -= 1;
    }
    else if (action == Canvas.DOWN) {
      if ((this.totalHeight > this.bottomY - this.topY) && (this.lastVisible < this.items.size() - 1))
        this.firstVisible += 1;
    }
    else if (action == Canvas.LEFT) {
      // Page up walks backwards from the line above the first one, adding heights until they
      // exceed the visible area; the page then starts at the last line that fit. Example: lines
      // 20 px, area 100, firstVisible 10: the sum passes 100 at index 4, so firstVisible becomes 5.
      if (this.firstVisible > 0) {
        // Page up: walk back until a screenful of lines is covered
        int pageHeight = 0;
        this.lastVisible = (this.firstVisible - 1);
        do {
          if (this.lastVisible < 0) {
            return -1000;
          }
          pageHeight += ((ListItem)this.items.elementAt(this.lastVisible)).height;
          if (pageHeight > this.bottomY - this.topY) {
            this.firstVisible = (this.lastVisible + 1);
            return -1000;
          }

          this.lastVisible -= 1;
        }while (this.lastVisible >= 0);

        this.firstVisible = 0;
        return -1000;
      }
      else if (this.leftTarget != null) {
        Selection.lastTarget = this.leftTarget;
        Game.execute(this.leftTarget);
        this.leftTarget = null;
        Game.dialog.panels.removeElement(this);
        Game.dialog.active = false;
      }
    }
    else if (action == Canvas.RIGHT) {
      // Page down starts at the line after the last one drawn, capped so the page stays full.
      // Example: with 30 lines, contentHeight 100 and lineHeight 20, the cap is 25, so a
      // firstVisible of 27 becomes 26. On the last page, the right target runs once instead and
      // the panel closes.
      if (this.lastVisible < this.items.size() - 1) {
        this.firstVisible = (this.lastVisible + 1);
        if (this.firstVisible > this.items.size() - this.contentHeight / Game.lineHeight) {
          this.firstVisible = (this.items.size() - this.contentHeight / Game.lineHeight + 1);
        }
      }
      else if (this.rightTarget != null) {
        Selection.lastTarget = this.rightTarget;
        Game.execute(this.rightTarget);
        this.rightTarget = null;
        Game.dialog.panels.removeElement(this);
        Game.dialog.active = false;
      }
    }
    else if (this.actionLabels == null) {
      // Without soft keys, any other key closes the panel, going back first when actionCode is
      // positive.
      if (this.actionCode > 0) Game.goBack(this.prefix, this.actionCode);
      Game.dialog.panels.removeElement(this);
      Game.dialog.active = false;
    } else if (this.actionLabels != null) {
      // The left soft key opens the option submenu when menuOptions exist and otherwise runs
      // command 0; the right soft key runs command 2. Both commands run with prefix prepended.
      if ((this.actionLabels[1] != null) && (keyCode == -6)) {
        if (this.menuOptions != null) {
          this.subMenu = Game.dialog.openMenu(joinOptions(), false);
        } else {
          runAction(this.prefix + this.actionLabels[0]);
        }
      } else if ((this.actionLabels[3] != null) && (keyCode == -7)) {
        runAction(this.prefix + this.actionLabels[2]);
      }
    }
    return -1000;
  }

  /**
   * Turns touches into key codes for handleKey and always returns null. A non-null touch is a new
   * tap; a null touch while Game.pendingPointer is set is a held press.
   */
  public final int[] handlePointer(int[] touch)
  {
    if (touch != null) {
      // The soft-key areas act as keys -6 and -7. The arrow boxes are 40 px wide at the right
      // edge, start 10 px above each arrow and are 28 or 38 px tall; tapping them pages up or
      // down. An arrow at -1000 fails the >= 0 check and takes no touch.
      if (Game.isLeftSoftKey(touch)) {
        Game.pendingPointer = null;
        handleKey(-6);
      } else if (Game.isRightSoftKey(touch)) {
        Game.pendingPointer = null;
        handleKey(-7);
      } else if ((this.upArrowY >= 0) && (Game.hitTest(touch, Game.screenWidth - 40, this.upArrowY - 10, 40, 28))) {
        handleKey(Game.canvas.getKeyCode(Canvas.LEFT));
        Game.pendingPointer = null;
      } else if ((this.downArrowY >= 0) && (Game.hitTest(touch, Game.screenWidth - 40, this.downArrowY - 10, 40, 38))) {
        handleKey(Game.canvas.getKeyCode(Canvas.RIGHT));
        Game.pendingPointer = null;
      } else if (this.subMenu == null) {
        // Any other touch with no submenu acts like the 5 key.
        handleKey(Canvas.KEY_NUM5);
      }
      else if (this.subMenu != null) {
        int offset = 0;
        // Entries are drawn from the submenu's first visible row; selected counts from its first
        // entry after the header lines.
        for (int index = this.subMenu.firstIndex; index < this.subMenu.items.size(); index++) {
          ListItem item = (ListItem)this.subMenu.items.elementAt(index);
          // A first tap on an entry selects it, and a tap on the already selected entry confirms
          // it as the left soft key would. Touches that miss every entry go to
          // Game.handleDefaultPointer.
          if (Game.hitTest(touch, 0, this.subMenu.itemsEnd + offset, this.subMenu.width, item.height)) {
            if (this.subMenu.selected != index - this.subMenu.headerCount) {
              this.subMenu.selected = index - this.subMenu.headerCount;
            } else {
              handleKey(-6);
            }
            return null;
          }
          offset += item.height;
        }
        Game.handleDefaultPointer(this);
      }
    }
    else if (Game.pendingPointer != null) {
      // A press held for more than 7 frames on an entry confirms it; this scan starts at index 0,
      // not at firstIndex.
      if (this.subMenu != null) {
        int offset = 0;
        int index = 0;
        while (index < this.subMenu.items.size()) {
          ListItem item = (ListItem)this.subMenu.items.elementAt(index);
          // A held touch on a menu entry confirms it
          if (Game.hitTest(Game.pendingPointer, 0, this.subMenu.itemsEnd + offset, this.subMenu.width, item.height) && (Game.pressFrames > 7)) {
            handleKey(-6);
            Game.pendingPointer = null;
            return null;
          }
          offset += item.height;
          index++;
        }
      }
    }
    else touch = null;

    return null;
  }

  /**
   * Example: options {"A","B"} give "<menu(s)(nonum)>|A|B", which is the markup passed to
   * openMenu.
   */
  private String joinOptions()
  {
    StringBuffer buffer = new StringBuffer("<menu(s)(nonum)>");
    for (int index = 0; index < this.menuOptions.length; index++) {
      buffer.append('|');
      buffer.append(this.menuOptions[index]);
    }
    return buffer.toString();
  }

  /**
   * A command equal to the single ESC character goes back with actionCode; any other command is
   * expanded and run when the result is non-empty. In both cases the dialog closes and the panel
   * leaves the panel list.
   */
  private void runAction(String command)
  {
    if (command.equals("\033"))
      Game.goBack(this.prefix, this.actionCode);
    else {
      String expanded = Game.expand(command);
      if (expanded.length() > 0) Game.execute(expanded);
    }
    Game.dialog.active = false;
    Game.dialog.panels.removeElement(this);
  }

  public final byte processCommands(Vector commands) { return 0; } 
  /**
   * Lays out text as successive ListItem lines of the given width until the whole string is used;
   * layout returns the position where the next line starts. Empty text adds nothing and returns 0.
   * Each line's height is added both to totalHeight and to the returned sum.
   */
  public final int appendText(String text, char style, int width) {
    ListItem.styleOpen = false; ListItem.colorOpen = false;
    // The static style flags are cleared so no style left open by earlier text leaks into this
    // text.
    int pos = 0; int addedHeight = 0; char startStyle = style; ListItem.styleCarry = false; ListItem.colorCarry = false;

    while (pos < text.length()) {
      ListItem line = new ListItem();
      pos = line.layout(text, pos, width, style, startStyle);
      // Each new line starts with the style left by the previous parse.
      style = ListItem.lastChar;

      addedHeight += line.height;
      this.totalHeight += line.height;
      if (this.lockSelection) {
        line.state = 2;
      }
      this.items.addElement(line);
    }

    return addedHeight;
  }

  /**
   * Configures the panel from a markup string in this order: options, history, header, body lines,
   * then the vertical placement of topY and bottomY. totalHeight and items are only added to, so
   * the panel is expected to be fresh.
   */
  public final void parseMarkup(String markup) {
    // Options sit between position 4 and textStart. Each step jumps past the next ')', and a
    // missing ')' ends the scan. Later options overwrite earlier ones.
    int textStart = TextUtil.headerEnd(markup);
    int pinned = 0;

    // Options in parentheses precede the text
    for (int pos = 4; (pos > 0) && (pos < textStart); pos = markup.indexOf(')', pos) + 1)
      if (markup.startsWith("(c:", pos)) {
        String spec = markup.substring(pos + 3, markup.indexOf(')', pos)); int separator;
        // Example: "a|b|c" splits at the second '|' into "a|b" and "c", while "a|[b" splits at the
        // first into "a" and "[b". A '|' at position 0, or no '|' at all, makes the whole spec the
        // left key.
        if ((separator = spec.indexOf('|')) > 0) {
          if ((separator < spec.length() - 1) && (spec.charAt(separator + 1) != '['))
            separator = spec.indexOf('|', separator + 1);
          // With no further '|', the whole spec is the left key.
          this.actionLabels = separator < 0 ? TextUtil.makeSoftKeys(spec, "") : TextUtil.makeSoftKeys(spec.substring(0, separator), spec.substring(separator + 1));
        }
        else
          this.actionLabels = TextUtil.makeSoftKeys(spec, "");
      }
      else if (markup.startsWith("(i)", pos)) {
        this.mode = 0; this.selectState = 0;
      }
      else if (markup.startsWith("(mm)", pos)) {
        this.showMarker = true;
        // pinned stops the panel from being centred vertically during placement below.
        pinned = 1;
      }
      else if (markup.startsWith("(x:", pos)) {
        this.prefix = markup.substring(pos + 3, markup.indexOf(')', pos));
      }
      else if (markup.startsWith("(g:", pos)) {
        this.actionCode = markup.charAt(pos + 3);
      }
      else if (markup.startsWith("(im:", pos)) {
        // Receives the whole markup string, not just this option.
        TextUtil.images.load(markup, true);
      }
      else if (markup.startsWith("(_)", pos)) {
        pinned = 1;
      }
      else if (markup.startsWith("(t:", pos)) {
        this.align = markup.charAt(pos + 3);
      }
      else if (markup.startsWith("(a)", pos)) {
        this.lockSelection = true;
      }
      else if (markup.startsWith("(w)", pos)) {
        this.autoScroll = true;
        this.visibleCount = 0;
      }
      else if (markup.startsWith("(tou:", pos)) {
        // Only 3, 5 and 7 produce an image name such as "tou3"; any other value clears it.
        this.touImage = markup.substring(pos + 5, markup.indexOf(")", pos));
        if (("3".equals(this.touImage)) || ("5".equals(this.touImage)) || ("7".equals(this.touImage)))
          this.touImage = ("tou" + this.touImage);
        else
          this.touImage = null;
      }
      else if (markup.startsWith("(u)", pos)) {
      }
      else if (markup.startsWith("(l:", pos)) {
        this.leftTarget = markup.substring(pos + 3, markup.indexOf(')', pos));
      }
      else if (markup.startsWith("(r:", pos)) {
        this.rightTarget = markup.substring(pos + 3, markup.indexOf(')', pos));
      }
      else if (markup.startsWith("(cc:", pos)) { String spec = markup.substring(pos + 4, markup.indexOf(')', pos));
        Vector options = new Vector(); String token;
        // The spec is split on '|' and '[' into option strings. An empty result leaves menuOptions
        // unchanged, but the soft keys are always replaced by a fixed pair.
        Game.canvas.tokenize(spec, 0, "|[");
        while ((token = Game.canvas.nextToken()) != null) options.addElement(token);
        if (options.size() > 0) {
          this.menuOptions = new String[options.size()];
          options.copyInto(this.menuOptions);
        }
        this.actionLabels = TextUtil.makeSoftKeys("[]{ok}操作", "[cl]{del}返回");
      }

    // actionCode 0 clears the history. 'X' skips recording and becomes 0, so goBack is never
    // called. Any other code records this markup together with the code.
    if (this.actionCode == 0)
      Game.history.removeAllElements();
    else if (this.actionCode == 'X')
      this.actionCode = '\000';
    else {
      Game.pushHistory(markup, this.actionCode);
    }

    this.left = 8;
    this.textWidth = (Game.screenWidth - this.left * 2);

    // Text before the 0x1D separator is the header
    int headerEnd = markup.indexOf('\u001d', textStart);
    if (headerEnd > -1) {
      this.headerItem = new ListItem();
      // The header is laid out with width 10000, and headerHeight adds 5 px of spacing to its
      // height.
      this.headerItem.layout(markup.substring(textStart + 1, headerEnd), 0, 10000, '0', '0');
      this.headerHeight = (this.headerItem.height + 5);
      this.totalHeight += this.headerHeight;
      TextUtil.textProcessor.measure(markup.substring(textStart + 1, headerEnd), '9', 0, null, null);
      // The body then starts after the separator.
      textStart = headerEnd;
    }
    else
    {
      this.headerItem = null;
      this.selectState = 1;
    }

    String body = markup.substring(textStart + 1);
    // The old totalHeight is read before appendText runs, so the increments appendText makes are
    // overwritten; the body counts once, as the old total plus the returned sum.
    this.totalHeight += appendText(body, '0', this.textWidth);
    TextUtil.textProcessor.measure(body, '9', 0, null, null);

    this.bottomY = Game.screenHeight - Game.lineHeight - 9;

    // The area is at least 4 lines tall, plus the header's height when there is a header.
    if (this.totalHeight > Game.lineHeight * 4)
      this.topY = (this.bottomY - this.totalHeight);
    else {
      this.topY = (this.bottomY - Game.lineHeight * 4);
      if (this.headerItem != null) this.topY -= this.headerHeight;
    }
    // Example: screenHeight 320 and lineHeight 20 give bottomY 291. A 60 px body gives an area of
    // 80 and space of 210, less 20 for the footer, so both edges of an unpinned panel move up 95,
    // to topY 116 and bottomY 196.
    int space = Game.screenHeight - 30 - (this.bottomY - this.topY);
    if (this.actionLabels == null) {
      this.footerText = "按 5 键继续";
      space -= Game.lineHeight;
    }
    if ((pinned == 0) && (space > 0)) {
      this.topY -= space / 2;
      this.bottomY -= space / 2;
    }
    // A pinned panel with a footer keeps bottomY at or above screenHeight - 2 * lineHeight - 5,
    // moving topY by the same amount.
    if ((pinned != 0) && (this.footerText != null) && (this.bottomY > Game.screenHeight - 2 * Game.lineHeight - 5)) {
      this.topY -= this.bottomY - (Game.screenHeight - 2 * Game.lineHeight - 5);
      this.bottomY = (Game.screenHeight - 2 * Game.lineHeight - 5);
    }

    int minHeight = 3 * Game.lineHeight;
    if (this.headerItem != null) minHeight += this.headerItem.height;
    if (this.actionLabels == null) minHeight += Game.lineHeight;
    // An area below minHeight grows to minHeight; otherwise the area is reset to totalHeight,
    // which can be smaller. In the example above, minHeight and the area are both 80, so topY
    // becomes 196 - 60 = 136.
    if (this.bottomY - this.topY < minHeight) this.topY = (this.bottomY - minHeight); else {
      this.topY = (this.bottomY - this.totalHeight);
    }

    // Clamping topY at 10 keeps the area's top on screen for tall content, and scrolling reaches
    // the rest.
    if (this.topY < 10) this.topY = 10;
  }

  public static void staticClinitSuperClone()
  {
    // Repeats the static initializer's registration call.
    MultiME.classLoaded("p");
  }

  public static void staticSuperCleaningRoutine()
  {
    // Dropping the sprite makes the next footer paint load it again from the button setting.
    spinner = null;
  }
}

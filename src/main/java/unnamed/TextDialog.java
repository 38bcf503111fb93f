/*
 * A scrolling text dialog panel. parseOptions reads "(name:value)" options from a markup string,
 * lays out an optional header and the body into ListItems through appendText, and computes the
 * body window from scrollY down to bottomY. paint draws the frame, the header and the rows that
 * fit from firstVisible on, and records lastVisible, usedHeight and the arrow positions. handleKey
 * reads those fields to scroll, page, follow links, run soft-key commands or drive a submenu.
 * handlePointer turns taps into the same key codes. The dialog closes itself by clearing
 * Game.dialog.active and removing itself from Game.dialog.panels.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class TextDialog implements Panel
{
  public Vector entries;    //内容列表，元素类型为ListItem
  /**
   * Top y of the body area. The first paint that has a header adds headerHeight to it once, and
   * the header is drawn in the strip just above it.
   */
  public int scrollY;    //原点纵坐标
  public int bottomY;    //底部纵坐标
  /**
   * paint resets this to 0 and then adds the height of each drawn row; page-down divides it by
   * Game.lineHeight to estimate how many rows fit on a page.
   */
  public int usedHeight;    //已用高度
  public int totalHeight;  //内容总高度
  public int firstVisible; //顶部item序号值
  /**
   * Set by paint to the index of the last row drawn in full; page-up also uses it as a temporary
   * cursor.
   */
  public int lastVisible;  //底部item序号
  public int contentWidth; //内容区宽度
  /**
   * Soft-key pair: [1] and [3] are the left and right labels passed to drawSoftKeys, while [0] and
   * [2] are the commands run by keys -6 and -7.
   */
  public String[] actionItems;
  /**
   * Entries of the submenu that the left soft key opens; set by the "(cc:" option.
   */
  public String[] menuItems;
  /**
   * Prepended to every command this dialog executes; set by "(x:".
   */
  public String pathPrefix =  "";
  /**
   * Set only when there are no soft keys; paint then extends the frame by 22 px and draws this
   * label under it.
   */
  public String bottomLabel;
  /**
   * From "(g:". 0 clears Game.history, 'X' is reset to 0 without being pushed, and any other value
   * pushes the markup onto the history and is later passed to Game.goBack.
   */
  public char softKeyChar;
  public int upArrowY = -1000;
  public int downArrowY = -1000;
  public ListItem header = null;
  /**
   * Header alignment: 'c', 'l' or 'r' from "(t:"; the default 'm' matches none of them.
   */
  public char textAlign;
  public int headerHeight;
  /**
   * Guards the one-time scrollY shift in paint.
   */
  public boolean headerDrawn;
  /**
   * Set by "(a)". Rows added while it is set start in state 2, and the next key press only clears
   * it.
   */
  public boolean keepSelection = false;
  /**
   * Set by "(w)": rows are revealed one per tick from the top, and any key press stops this.
   */
  public boolean scrolling = false;
  /**
   * Incremented on each paint during the reveal. Once it is at least 0, one more row is shown and
   * it goes back to 0.
   */
  public int scrollTick = 2;
  public int visibleCount;
  /**
   * Shared by all instances: it is loaded from the "button" setting on the first paint that has a
   * bottom label and drawn on later paints. staticSuperCleaningRoutine clears it.
   */
  public static Sprite overlay;
  public String buttonKey;
  public String touIcon;
  public String leftLink;
  public String rightLink;
  public boolean showMascot;
  /**
   * Passed to drawSoftKeys as the flag mode == 2. "(i)" sets it to 0, and a missing header sets it
   * to 1.
   */
  public byte mode;
  /**
   * While this is non-null, key presses go to the submenu instead of the body.
   */
  public MenuPage submenu;
  public int left;
  /**
   * Chooses the background: 100 is a filled and outlined box, -3 is the tiled "tou5" image, and -1
   * draws no frame.
   */
  public int state;

  /**
   * Reports loading of this class to MultiME under "ck".
   */
  static
  {
    MultiME.classLoaded("ck");
  }

  /**
   * Every path returns -1000. Checks run in order: a pending keepSelection flag or a running
   * reveal swallows the key; an open submenu takes the key next; then come the direction actions
   * and finally the soft keys. Keys -6 and -7 are the left and right soft keys, as handlePointer
   * maps them.
   */
  public final int handleKey(int key)
  {
    // Clears any held-direction state in Game before the key is handled.
    Game.holdLeft = false;
    Game.holdRight = false;
    int action = Game.mapKey(key);

    if(keepSelection)
    {
      keepSelection = false;
      return -1000;
    }

    if(scrolling)
    {
      scrolling = false;
      return -1000;
    }

    if(submenu != null)
    {
      // In a submenu, -7 closes it; -6 or FIRE confirms the row; any other action moves its
      // cursor.
      if(key == -7)
      {
        submenu = null;
      } else if(key != -6 && action != Canvas.FIRE)
      {
        submenu.moveCursor(submenu, action);
      } else
      {
        // submenu.selected counts from the first entry after the header lines, so headerCount is
        // added to get the Vector index.
        ListItem selectedItem = (ListItem)submenu.items.elementAt(submenu.selected + submenu.headerCount);

        // The expanded link is stored back on the item before it is run.
        selectedItem.link = Game.expand(selectedItem.link);

        Game.execute(pathPrefix + selectedItem.link);

        submenu = null;

        Game.dialog.active = false;
        Game.dialog.panels.removeElement(this);
        return -1000;
      }
    } else
    if(action == Canvas.UP)
    {
      // Scrolls one row only when the content is taller than the body window.
      if((totalHeight > bottomY - scrollY) && (firstVisible > 0))
      {
        firstVisible--;
        return -1000;
      }
    } else
    if(action == Canvas.DOWN)
    {
      // Moves down one row while the last entry is not yet drawn; paint recomputes lastVisible
      // afterwards.
      if((totalHeight > bottomY - scrollY) && (lastVisible < entries.size() - 1))
      {
        firstVisible++;
        return -1000;
      }
    } else
    if(action == Canvas.LEFT)
    {
      // Page up. lastVisible is used as a cursor walking back from the row above the top, adding
      // up row heights; the page starts at the last row that fit. paint() sets it again
      // afterwards. With a viewport of 60, rows of 25 and firstVisible 5: rows 4, 3 and 2 give
      // 25, 50 and 75, so firstVisible becomes 3.
      if(firstVisible > 0)
      {
        lastVisible = firstVisible - 1;
        int sum = 0;

        do
        {
          if(lastVisible < 0)
          {
            return -1000;
          }
          sum += ((ListItem)entries.elementAt(lastVisible)).height;
          if(sum > bottomY - scrollY)
          {
            firstVisible = lastVisible + 1;
            return -1000;
          }
          lastVisible--;
        } while(lastVisible >= 0);

        firstVisible = 0;
        return -1000;
      } else
      {
        // When already at the top, page up follows leftLink once, records it in Selection.lastTarget
        // and closes the dialog.
        if(leftLink != null)
        {
          Selection.lastTarget = leftLink;
          Game.execute(leftLink);

          leftLink = null;

          Game.dialog.panels.removeElement(this);
          Game.dialog.active = false;
        }
        return -1000;
      }
    } else
    if(action == Canvas.RIGHT)
    {
      // Page down starts at the row after the last drawn one, capped by the estimated rows per
      // page. With 20 entries and usedHeight 100 at lineHeight 20 (5 rows), any start above 15
      // becomes 16.
      if(lastVisible < entries.size() - 1)
      {
        firstVisible = lastVisible + 1;
        if(firstVisible > entries.size() - usedHeight / Game.lineHeight)
        {
          firstVisible = entries.size() - usedHeight / Game.lineHeight + 1;
        }
      } else
      {
        // At the bottom, page down follows rightLink once, records it in Selection.lastTarget and
        // closes the dialog.
        if(rightLink != null)
        {
          Selection.lastTarget = rightLink;
          Game.execute(rightLink);

          rightLink = null;

          Game.dialog.panels.removeElement(this);
          Game.dialog.active = false;
        }
        return -1000;
      }
    } else
    if(actionItems == null)
    {
      // Without soft keys, any other key closes the dialog, first going back through the history
      // when softKeyChar is set.
      if(softKeyChar > 0)
      {
        Game.goBack(pathPrefix, softKeyChar);
      }

      Game.dialog.panels.removeElement(this);
      Game.dialog.active = false;
    } else
    if(actionItems != null)
    {
      // Left soft key: opens the menu built from menuItems when there is one, else runs command
      // [0]; a null label turns the key off.
      if((actionItems[1] != null) && (key == -6))
      {
        if(menuItems != null)
        {
          submenu = Game.dialog.openMenu(buildMenuString(), false);
        } else
        {
          runAction(pathPrefix + actionItems[0]);
        }
      } else
      if((actionItems[3] != null) && (key == -7))
      {
        // Right soft key runs command [2] when its label [3] is set.
        runAction(pathPrefix + actionItems[2]);
      }
    }
    return -1000;
  }

  /**
   * Builds submenu markup: for menuItems {"x","y"} the result is "<menu(s)(nonum)>|x|y".
   */
  private String buildMenuString()
  {
    StringBuffer menu = new StringBuffer("<menu(s)(nonum)>");

    for (int i = 0; i < menuItems.length; i++)
    {
      menu.append('|');
      menu.append(menuItems[i]);
    }

    return menu.toString();
  }

  /**
   * The single character "\033" means go back through the history; any other command is expanded
   * and executed only when the expansion is non-empty. Both paths close the dialog.
   */
  private void runAction(String command)
  {

    if (command.equals("\033"))
        Game.goBack(pathPrefix, softKeyChar);
    else
    {
        String target;
        if ((target = Game.expand(command)).length() > 0)
          Game.execute(target);
    }

    Game.dialog.active = false;
    Game.dialog.panels.removeElement(this);
  }

  public final void paint(Graphics g)
  {
        // The loop body runs once and the break at the end leaves it.
        for(; ; )
        {
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

            // Moves the body down by the header's height on the first paint only, so the header
            // has room above scrollY.
            if ((header != null) && (!headerDrawn))
            {
                scrollY += headerHeight;
                headerDrawn = true;
            }

            int markerY;

            // Mascot y: with a body taller than 100 px it sits 74 px above the body top, else 176
            // px above bottomY, never below 0. For scrollY 150 and bottomY 280 the height is 130,
            // so it is 76.
            if (bottomY - scrollY > 100)
                markerY = scrollY - 74;
            else
                markerY = bottomY - 176;

            if (markerY < 0)
            {
                markerY = 0;
            }

            if (showMascot)
            {
                 // Day images are used from hour 6 to 17. The extra overlay shows on 3 of every 50
                 // frames.
                 if ((Game.hour >= 6) && (Game.hour < 18))
                 {
                    g.drawImage(Game.getImage("mm1"), this.left + this.contentWidth - 136, markerY, Graphics.TOP | Graphics.LEFT);

                    if (Game.frameCount % 50 < 3)
                        g.drawImage(Game.getImage("mmy1"), this.left + this.contentWidth - 136 + 58, markerY + 42, Graphics.TOP | Graphics.LEFT);

                  }
                  else
                  {
                    g.drawImage(Game.getImage("mm2"), this.left + this.contentWidth - 136, markerY, Graphics.TOP | Graphics.LEFT);

                    if (Game.frameCount % 50 < 3)
                        g.drawImage(Game.getImage("mmy2"), this.left + this.contentWidth - 136 + 52, markerY + 39, Graphics.TOP | Graphics.LEFT);
                  }
            }

            if (header != null)
            {
                header.state = 0;

                int panelX = left;
                int panelWidth = contentWidth;
                int textX = left;

                // panelX and panelWidth are the header panel's x and width. textX is where the text
                // starts. The constructor's 'm' matches no case, so it keeps the full-width panel
                // with text at left.
                switch (textAlign)
                {
                case 'c':
                    panelX = left;
                    panelWidth = contentWidth;
                    textX = left + (contentWidth - header.textWidth) / 2;
                    break;
                case 'l':
                    textX = left;
                    panelX = left;
                    panelWidth = header.textWidth;
                    break;
                case 'r':
                    textX = (panelX = left + (contentWidth - header.textWidth));
                    panelWidth = header.textWidth;
                    break;
                }

                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);

                // The header frame is skipped for states -1 and -3, which also draw no body frame.
                if ((state != -1) && (state != -3))
                    Game.canvas.drawFrame(g, panelX - 5, this.scrollY - this.headerHeight - 4, panelWidth + 10, this.headerHeight, 1);

                // A header wider than the body is drawn at the left edge and limited to
                // contentWidth; otherwise it is placed at textX within panelWidth.
                if (header.textWidth > contentWidth)
                {
                    header.maxWidth = contentWidth;
                    header.draw(g, 16777215, left, this.scrollY - this.headerHeight, true);
                }
                else
                {
                    header.maxWidth = panelWidth;
                    header.draw(g, 16777215, textX, this.scrollY - this.headerHeight, false);
                }
            }

            if (state == 100)
            {
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                g.setColor(5786911);
                g.fillRect(left - 5, scrollY - 2, contentWidth + 10, bottomY - scrollY + 2);
                g.setColor(16710297);
                g.drawRect(left - 5, scrollY - 2, contentWidth + 10, bottomY - scrollY + 2);
            } else if (state == -3)
            {
                Game.canvas.drawTiled(g, "tou5", left, scrollY - 2, contentWidth, bottomY - scrollY + 2);
            }
            else
            if (state != -1)
            {
                if (bottomLabel != null)
                    Game.canvas.drawFrame(g, left - 5, scrollY - 2, contentWidth + 10, bottomY - scrollY + 4 + 22, 0);
                else
                    Game.canvas.drawFrame(g, left - 5, scrollY - 2, contentWidth + 10, bottomY - scrollY + 4, 0);
            }

            // usedHeight is rebuilt by the row loops below.
            usedHeight = 0;

            if (this.scrolling)
            {
                scrollTick += 1;

                if (scrollTick >= 0)
                {
                    if (visibleCount < entries.size())
                    {
                        if (usedHeight <= bottomY - scrollY)
                            visibleCount += 1;
                    }
                    else
                    {
                        scrolling = false;
                    }

                    scrollTick = 0;
                }

                // During the reveal, rows from index 0 are drawn up to visibleCount and
                // firstVisible is ignored; the loop stops at the first row that would pass
                // bottomY.
                for (int i = 0; i < visibleCount; i++)
                {
                    ListItem item;

                    (item = ((ListItem)entries.elementAt(i))).state = 1; // 均设置为可见状态
                    item.limit = 1000;
                    item.maxWidth = contentWidth; // width
                    if (usedHeight + item.height > bottomY - scrollY) // bottomY为底部实际值
                        break;
                    item.draw(g, 0, left, scrollY + usedHeight, false);

                    usedHeight += item.height;// 累加已用高度
                }

                // Marking everything as drawn keeps the down arrow off while the reveal runs.
                lastVisible = (entries.size() - 1);
            }
            else
            {
                boolean selectionFound = false;
                int startIndex = 0;

                if (startIndex < firstVisible)
                    startIndex = firstVisible;

                // Normal drawing starts at firstVisible and stops at the end of entries or once
                // the body is full.
                for (int i = startIndex; (usedHeight <= bottomY - scrollY) && (i != entries.size()); i++) // 逐行show
                {
                    ListItem listItem = (ListItem)entries.elementAt(i);

                    // Unless keepSelection is set, every drawn row is reset to state 0. With it
                    // set, the first state-2 row becomes state 1 unless a state-1 row came
                    // earlier, so one row is highlighted.
                    if (!keepSelection)
                    {
                        listItem.state = 0;
                    }

                    if (listItem.state == 1) // 如果当前元素 = 可见
                    {
                        selectionFound = true;
                    }

                    if ((listItem.state == 2) && (!selectionFound)) // 如果是 反显 状态
                    {
                        listItem.state = 1; // 改为 可见 状态
                        selectionFound = true;
                    }

                    // The check comes before drawing, so only rows that fit in full are drawn and
                    // lastVisible points at the last of them.
                    if (this.scrollY + usedHeight + listItem.height > this.bottomY) // 超出底部则不再绘制
                        break;
                    g.setClip(left, scrollY, contentWidth, bottomY - scrollY);

                    listItem.maxWidth = contentWidth;
                    listItem.draw(g, 0, left, scrollY + usedHeight, false); // 输出可显示的元素

                    usedHeight += listItem.height; // 累加被此元素占用的高度
                    lastVisible = i;
                }

                // With no highlighted row in view, the selection mode ends.
                if (!selectionFound)
                    keepSelection = false;
            }

            // Arrow positions are stored for pointer hit tests and move by Game.frameCount % 4 px.
            // They are -1000, which keeps the pointer tests off, while no arrow is drawn.
            upArrowY = -1000;
            downArrowY = -1000;
            if (totalHeight > bottomY - scrollY) // 内容总高度超过可视高度时显示滚动箭头
            {
                int bounce = Game.frameCount % 4;

                if (firstVisible > 0)
                {
                    // With scrollY 40 and Game.frameCount 6, bounce is 2 and the up arrow sits at
                    // 41.
                    upArrowY = (scrollY - bounce + 3);
                    Game.canvas.drawArrow(g, contentWidth, upArrowY, 2);
                }

                if (lastVisible < entries.size() - 1)
                {
                    downArrowY = (bottomY - 12 + bounce);
                    Game.canvas.drawArrow(g, contentWidth, downArrowY, 3);
                }
            }

            if (bottomLabel != null)
            {
                // The label strip is 25 px high under bottomY; the clip is reset right after.
                g.setClip(left, bottomY, contentWidth, 25);
                g.drawImage(Game.getImage("5back"), left + contentWidth / 2, bottomY - 2, Graphics.TOP | Graphics.HCENTER);
                g.setColor(16777215);
                g.drawString(bottomLabel, Game.screenWidth / 2, bottomY + 1, Graphics.TOP | Graphics.HCENTER);
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                // The setting is read on every paint; null or empty falls back to "15".
                buttonKey = Game.readSetting("button");

                if ((buttonKey == null) || ("".equals(buttonKey)))
                {
                    buttonKey = "15";
                }

                // Because overlay is static and set once, a later change of buttonKey does not
                // replace the sprite until staticSuperCleaningRoutine clears it.
                if (overlay == null)
                {
                    overlay = Actor.getSprite(buttonKey);
                }
                else
                {
                    overlay.draw(g, Game.screenWidth - 33, bottomY + 2 + 12, 0, Game.frameCount);
                }
            }

            if (actionItems != null)
            {
                Game.canvas.drawSoftKeys(g, actionItems[1], actionItems[3], mode == 2);
            }

            if (submenu != null)
            {
                submenu.paint(g);
            }

            // Resets ListItem's shared style flags so the next text drawn starts without an open
            // style or color.
            ListItem.styleOpen = false;
            ListItem.colorOpen = false;

            break;
        }
    }

  /**
   * Ignores the commands and always returns 0.
   */
  public final byte processCommands(Vector commands)
  {
    return 0;
  }

  /**
   * Splits text into ListItems. Each layout call returns the index where the next item starts,
   * so layout must move the index forward for the loop to end. The style carries over between
   * items through ListItem.lastChar, while startStyle keeps the starting style. The field
   * totalHeight grows as well, and only the height added here is returned.
   */
  public final int appendText(String text, char style, int width)
  {
    ListItem.styleOpen = false;
    ListItem.colorOpen = false;

    int index = 0;
    int addedHeight = 0;
    char startStyle = style;

    ListItem.styleCarry = false;
    ListItem.colorCarry = false;

    while (index < text.length())
    {
      ListItem item = new ListItem();

      index = item.layout(text, index, width, style, startStyle);

      style = ListItem.lastChar;

      addedHeight += item.height;
      this.totalHeight += item.height;

      // With "(a)" set, new rows start in state 2 so paint can highlight the first one.
      if (keepSelection)
      {
        item.state = 2;
      }

      this.entries.addElement(item);
    }

    return addedHeight;
  }

  /**
   * Reads the "(name:value)" options between index 4 and textStart. Each option must end with ')'.
   * When no ')' is left, pos becomes 0 and the loop stops.
   */
  public final void parseOptions(String markup)
  {
    // Index where the option header ends; the body or header text starts at textStart + 1.
    int textStart = TextUtil.headerEnd(markup);

    int pinned = 0;
    int pos;

    for (pos = 4; (pos > 0) && (pos < textStart); pos = markup.indexOf(')', pos) + 1)
    {
      if (markup.startsWith("(c:", pos))
      {
        String spec = markup.substring(pos + 3, markup.indexOf(')', pos));
        int separator;

        if ((separator = spec.indexOf('|')) > 0)
        {
          // When the character after the first '|' is not '[', the split moves to the next '|'.
          // "A|B|C" gives "A|B" and "C", while "A|[B" gives "A" and "[B".
          if ((separator < spec.length() - 1) && (spec.charAt(separator + 1) != '['))
            separator = spec.indexOf('|', separator + 1);
          // With no further '|', the whole text is the left key.
          actionItems = separator < 0 ? TextUtil.makeSoftKeys(spec, "") : TextUtil.makeSoftKeys(spec.substring(0, separator), spec.substring(separator + 1));
        }
        else
        {
          actionItems = TextUtil.makeSoftKeys(spec, "");
        }

      }
      else if (markup.startsWith("(i)", pos))
      {
        // "(i)" resets both state and mode to 0.
        state = 0;
        mode = 0;
      } else if (markup.startsWith("(mm)", pos)) {
        // "(mm)" turns on the mascot and, like "(_)", turns off vertical centering.
        showMascot = true;
        pinned = 1;
      } else if (markup.startsWith("(x:", pos))
      {
        pathPrefix = markup.substring(pos + 3, markup.indexOf(')', pos));
      }
      else if (markup.startsWith("(g:", pos))
      {
        softKeyChar = markup.charAt(pos + 3);
      }
      else if (markup.startsWith("(im:", pos))
      {
        // The whole markup string is handed to the image loader.
        TextUtil.images.load(markup, true);
      }
      else if (markup.startsWith("(_)", pos))
      {
        pinned = 1;
      }
      else if (markup.startsWith("(t:", pos))
      {
        textAlign = markup.charAt(pos + 3);
      }
      else if (markup.startsWith("(a)", pos))
      {
        keepSelection = true;
      }
      else if (markup.startsWith("(w)", pos))
      {
        scrolling = true;
        visibleCount = 0;
      }
      else if (markup.startsWith("(tou:", pos))
      {
        // Only "3", "5" and "7" are kept, as "tou3", "tou5" and "tou7"; any other value makes
        // touIcon null.
        touIcon = markup.substring(pos + 5, markup.indexOf(")", pos));

        if (("3".equals(touIcon)) || ("5".equals(touIcon)) || ("7".equals(touIcon)))
          touIcon = new StringBuffer().append("tou").append(touIcon).toString();
        else
          touIcon = null;
      }
      else if (markup.startsWith("(u)", pos))
      {
      }
      else if (markup.startsWith("(l:", pos))
      {
        leftLink = markup.substring(pos + 3, markup.indexOf(')', pos));
      }
      else if (markup.startsWith("(r:", pos))
      {
        rightLink = markup.substring(pos + 3, markup.indexOf(')', pos));
      }
      else if (markup.startsWith("(cc:", pos)) {
        // "(cc:" splits its value on '|' and '[' into menuItems and replaces the soft keys with a
        // fixed pair whose left key opens that menu.
        String spec = markup.substring(pos + 4, markup.indexOf(')', pos));
        Vector options = new Vector();

        Game.canvas.tokenize(spec, 0, "|[");

        String token;

        while ((token = Game.canvas.nextToken()) != null) {
          options.addElement(token);
        }

        if (options.size() > 0)
        {
          menuItems = new String[options.size()];
          options.copyInto(menuItems);
        }

        actionItems = TextUtil.makeSoftKeys("[]{ok}操作", "[cl]{del}返回"); }
    }

    int headerEnd = 0;

    if (softKeyChar == 0)
    {
      Game.history.removeAllElements();
    } else if (softKeyChar == 'X')
    {
      softKeyChar = '\000';
    } else
    {
      Game.pushHistory(markup, softKeyChar);
    }

    // Fixed 8 px side margins: on a 240 px screen contentWidth is 224.
    left = 8;
    contentWidth = (Game.screenWidth - left * 2);

    if ((headerEnd = markup.indexOf('\u001d', textStart)) > -1)
    {
      header = new ListItem();
      header.layout(markup.substring(textStart + 1, headerEnd), 0, 10000, '0', '0');

      headerHeight = (header.height + 5);
      totalHeight += headerHeight;
      TextUtil.textProcessor.measure(markup.substring(textStart + 1, headerEnd), '9', 0, null, null);

      textStart = headerEnd;
    } else {
      header = null;
      mode = 1;
    }

    String body = markup.substring(textStart + 1);
    totalHeight += appendText(body, '0', contentWidth);
    TextUtil.textProcessor.measure(body, '9', 0, null, null);
    // On a 320 px screen with lineHeight 20, bottomY is 291.
    bottomY = Game.screenHeight - Game.lineHeight - 9;
    // Short content reserves at least four lines, plus the header when there is one. With
    // totalHeight 60 and lineHeight 20, scrollY becomes 291 - 80 = 211.
    if (totalHeight > Game.lineHeight * 4)
    {
      scrollY = (bottomY - totalHeight);
    } else {
      scrollY = (bottomY - Game.lineHeight * 4);
      if (header != null)
        scrollY -= headerHeight;
    }
    // Vertical space left besides 30 px and the body: 320 - 30 - 80 = 210 in the example above.
    int space = Game.screenHeight - 30 - (bottomY - scrollY);

    if (actionItems == null)
    {
      bottomLabel = "按 5 键继续";
      space -= Game.lineHeight;
    }

    // Unpinned dialogs are centred: with space 190 (after the label line) both edges move up 95,
    // giving scrollY 116 and bottomY 196.
    if ((pinned == 0) && (space > 0))
    {
      scrollY -= space / 2;
      bottomY -= space / 2;
    }

    // Pinned dialogs with a bottom label keep bottomY at most screenHeight - 2 * lineHeight - 5,
    // moving the whole window up.
    if ((pinned != 0) && (bottomLabel != null) && (bottomY > Game.screenHeight - 2 * Game.lineHeight - 5))
    {
      scrollY -= bottomY - (Game.screenHeight - 2 * Game.lineHeight - 5);
      bottomY = (Game.screenHeight - 2 * Game.lineHeight - 5);
    }

    // Minimum body height: three lines, plus the header and one line for the bottom label when
    // present.
    int minHeight = 3 * Game.lineHeight;

    if (header != null)
    {
      minHeight += header.height;
    }

    if (actionItems == null)
    {
      minHeight += Game.lineHeight;
    }

    // A shorter window grows to minHeight; otherwise the top is recomputed from totalHeight. In
    // the example, 80 is not below 80, so scrollY becomes 196 - 60 = 136.
    if (bottomY - scrollY < minHeight)
      scrollY = (bottomY - minHeight);
    else
      scrollY = (bottomY - totalHeight);

    // The top is clamped so it never goes above y 10.
    if (scrollY < 10)
      scrollY = 10;
  }

  /**
   * Repeats the load registration done by the static block.
   */
  public static void staticClinitSuperClone()
  {
    MultiME.classLoaded("ck");
  }

  /**
   * Drops the shared button sprite so the next paint loads it again.
   */
  public static void staticSuperCleaningRoutine() {
    overlay = null; }

  /**
   * The default width of screenWidth - 20 holds until parseOptions sets it to screenWidth - 16.
   */
  public TextDialog()
  {
    this.textAlign = 'm';

    this.headerDrawn = false;
    this.contentWidth = (Game.screenWidth - 20);
    this.entries = new Vector();
  }

  /**
   * A new event is mapped to keys: soft-key areas give -6 or -7, the arrow areas page with LEFT or
   * RIGHT, and other taps give '5' or select or confirm a submenu row. With no new event, a press
   * held over a submenu row for more than 7 frames confirms it. Every return path shown gives
   * null.
   */
  public final int[] handlePointer(int[] pointerEvent)
  {
    if (pointerEvent != null)
    {
        if (Game.isLeftSoftKey(pointerEvent))
        {
          Game.pendingPointer = null;
          handleKey(-6);
          return null;
        }
        if (Game.isRightSoftKey(pointerEvent))
        {
          Game.pendingPointer = null;
          handleKey(-7);
          return null;
        }

        // Arrow hit boxes are 40 px wide at the right screen edge, starting 10 px above the arrow.
        // The up arrow pages up through the LEFT code and the down arrow pages down through RIGHT.
        if (upArrowY >= 0)
            if (Game.hitTest(pointerEvent, Game.screenWidth - 40, upArrowY - 10, 40, 28))
            {
                handleKey(Game.canvas.getKeyCode(Canvas.LEFT));
                Game.pendingPointer = null;
                return null;
            }

        if (downArrowY >= 0)
            if (Game.hitTest(pointerEvent, Game.screenWidth - 40, downArrowY - 10, 40, 38))
            {
                handleKey(Game.canvas.getKeyCode(Canvas.RIGHT));
                Game.pendingPointer = null;
                return null;
            }

        // Any other tap without a submenu acts as the '5' key.
        if (submenu == null)
        {
          handleKey(Canvas.KEY_NUM5);
          return null;
        }
        else
        {
            if (submenu != null)
            {
                int offset = 0;
                ListItem listItem;
                // offset grows in the update clause with the height of the row just tested, so
                // each row's box starts below the one before it.
                for (int i = submenu.firstIndex; i < submenu.items.size(); offset += listItem.height)
                {
                    listItem = (ListItem)submenu.items.elementAt(i);

                    // Submenu rows are stacked from itemsEnd, from its first visible row. The
                    // first tap on a row selects it, and a second tap on the same row confirms it;
                    // selected counts from the first entry after the header lines.
                    if (Game.hitTest(pointerEvent, 0, submenu.itemsEnd + offset, submenu.width, listItem.height))
                    {
                        if (submenu.selected != i - submenu.headerCount)
                            submenu.selected = i - submenu.headerCount;
                        else
                            handleKey(-6);

                        return null;
                    }
                    i++;
                }
            }
        }

        // A tap that hit no submenu row is offered to the default pointer handler.
        if (Game.handleDefaultPointer(this))
          return null;

      return null;
    }

    if (Game.pendingPointer != null)
    {
        if (submenu != null)
        {
            int offset = 0;
            ListItem listItem;
            for (int i = 0; i < submenu.items.size(); offset += listItem.height)
            {
             listItem = (ListItem)submenu.items.elementAt(i);

             // The held-press check walks the submenu from entry 0, not from firstIndex.
             if ((Game.hitTest(Game.pendingPointer, 0, submenu.itemsEnd + offset, submenu.width, listItem.height)) && (Game.pressFrames > 7))
             {
                 handleKey(-6);

                 Game.pendingPointer = null;
                 return null;
              }
                 i++;
            }
        }
        return null;
   }else
      return pointerEvent;
  }
}

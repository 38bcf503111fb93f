package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class MenuPage implements Panel {

    public byte type;
    public String prefix = "";
    public char group;
    public int x;
    public boolean confirmOnly, closeOnly;
    public int bgMode;
    public byte softKeyMode;
    public MenuPage submenu;
    public int pageStep;
    public ListItem titleItem;
    public char alignment;
    public int titleHeight;
    public boolean scrolled;
    public String touchKey;
    public String leftLink, rightLink;
    public boolean showTabs;
    public int contentHeight;
    public int numberCounter;
    public int visibleCount;
    public int upArrowY, downArrowY;
    public int itemsEnd;
    public boolean hasMascot;
    public int subStart = -1;
    public MenuPage subPage;
    public String lineData;
    public boolean subMode;

    public Vector items;
    public int scrollY;
    public int bottom;
    public int firstIndex, lastIndex, selected, headerCount;
    public String[] softKeys;
    public int width;
    public String[] menuOptions;
    public int offset;

    static {
        MultiME.classLoaded("ap");
    }

    public MenuPage(byte type) {
        this.type = type;
        this.titleItem = null;
        this.alignment = 'm';
        this.scrolled = false;
        this.width = Game.screenWidth - 20;
        this.items = new Vector();
    }

    public final void paint(Graphics g) {
        int i;
        if (type != 50) {
            g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            if (titleItem != null) {
                if (!scrolled) {
                    scrollY += titleHeight;
                    scrolled = true;
                }
            }

            int mascotY;
            if (bottom - scrollY > 100) {
                mascotY = scrollY - 74;
            } else {
                mascotY = bottom - 176;
            }
            if (mascotY < 0) {
                mascotY = 0;
            }
            if (hasMascot) {
                if (Game.hour >= 6 && Game.hour < 18) {
                    g.drawImage(Game.getImage("mm1"), x + width - 136, mascotY, Graphics.TOP | Graphics.LEFT);
                    if (Game.frameCount % 50 < 3) {
                        g.drawImage(Game.getImage("mmy1"), x + width - 136 + 58, mascotY + 42, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    g.drawImage(Game.getImage("mm2"), x + width - 136, mascotY, Graphics.TOP | Graphics.LEFT);
                    if (Game.frameCount % 50 < 3) {
                        g.drawImage(Game.getImage("mmy2"), x + width - 136 + 52, mascotY + 39, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            if (titleItem != null) {
                titleItem.state = 0;
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                int drawWidth = width;
                int drawX = x;
                int titleX = x;
                switch (alignment) {
                case 'l':
                    drawWidth = titleItem.textWidth;
                    titleX = x;
                    drawX = x;
                    break;

                case 'c':
                    drawWidth = width;
                    drawX = x;
                    titleX = x + (width - titleItem.textWidth) / 2;
                    break;

                case 'r':
                    drawWidth = titleItem.textWidth;
                    drawX = x + (width - titleItem.textWidth);
                    titleX = x + (width - titleItem.textWidth);
                    break;

                case 'm':
                    break;
                }
                if (!showTabs) {
                    if (bgMode != -1 && bgMode != -3) {
                        Game.canvas.drawFrame(g, drawX - 5, scrollY - titleHeight - 4, drawWidth + 10, titleHeight, 1);
                    }
                    if (titleItem.textWidth > width) {
                        titleItem.maxWidth = width;
                        titleItem.draw(g, 0xffffff, x, scrollY - titleHeight, true);
                    } else {
                        titleItem.maxWidth = drawWidth;
                        titleItem.draw(g, 0xffffff, titleX, scrollY - titleHeight, false);
                    }
                    
                } else {
                    int tabX = x - 5;
                    String current = null;
                    for (i = 0; i < Game.tabIds.length; i++) {
                        if (Game.tabIds[i].equals(Selection.currentId)) {
                            if (i < 5) {
                                current = Game.tabNames[i].substring(Game.tabNames[i].indexOf("-") + 1);
                            } else {
                                current = Game.tabNames[i];
                            }
                        }

                    }
                    // 名称
                    int nameWidth = Game.font.stringWidth(current);
                    int itemW, otherTabsW, selectW;
                    if (nameWidth > (width + 10) / 6) {
                        itemW = (width + 10 - nameWidth) / 6;
                        otherTabsW = itemW * 6;
                        selectW = width + 9 - otherTabsW;
                    } else {
                        itemW = (width + 10) / 7;
                        otherTabsW = itemW * 6;
                        selectW = width + 9 - otherTabsW;

                    }

                    int itemH = Game.fontHeight + 4;
                    int selectedX = 0;

                    String tabName = null;
                    for (int tab = 0; tab < Game.tabIds.length; tab++) {

                        if (tab < 5) {
                            tabName = Game.tabNames[tab].substring(Game.tabNames[tab].indexOf("-") + 1);
                        } else {
                            tabName = Game.tabNames[tab];
                        }
                        if (Game.tabIds[tab].equals(Selection.currentId)) {
                            current = tabName;
                            selectedX = tabX;
                            tabX += itemW + selectW;
                        } else {
                            int stringWidth = Game.font.stringWidth(tabName);
                            Game.canvas.drawFrame(g, tabX, scrollY - itemH, itemW + 1, itemH, 2);
                            g.setColor(0xffffff);
                            g.setClip(tabX, scrollY - itemH, itemW, itemH);
                            g.drawString(tabName, tabX + (itemW - stringWidth) / 2, scrollY - itemH + 2, Graphics.TOP | Graphics.LEFT);
                            tabX += itemW;
                        }

                    }
                    int stringWidth = Game.font.stringWidth(current);
                    Game.canvas.drawFrame(g, selectedX, scrollY - itemH - 5, itemW + selectW + 1, itemH + 5, 2);
                    g.setColor(0xffffff);
                    g.setClip(selectedX, scrollY - itemH - 5, itemW + selectW, itemH + 5);
                    g.drawString(current, selectedX + (itemW + selectW - stringWidth) / 2+2, scrollY - itemH, Graphics.TOP | Graphics.LEFT);

                }
            }

            if (bgMode == 100) {
                g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                g.setColor(0x584D1F);
                g.fillRect(x - 5, scrollY - 2, width + 10, bottom - scrollY + 2);
                g.setColor(0xFEFA99);
                g.drawRect(x - 5, scrollY - 2, width + 10, bottom - scrollY + 2);
                
            } else if (bgMode == -3) {
                Game.canvas.drawTiled(g, "tou5", x, scrollY - 2, width, bottom - scrollY + 2);
            } else if (bgMode != -1) {
                if (type == 31 || showTabs) {
                    Game.canvas.drawFrame(g, x - 5, scrollY - 2, width + 10, bottom - scrollY + 4, 1);
                } else {
                    Game.canvas.drawFrame(g, x - 5, scrollY - 2, width + 10, bottom - scrollY + 4, 0);
                }
            }
        }
        
        offset = 0;
        itemsEnd = -1000;
        for (i = 0; i < headerCount; i++) {
            ListItem headerLine = (ListItem) items.elementAt(i);
            g.setClip(x, scrollY, width, bottom - scrollY);
            headerLine.draw(g, 0xffffff, x, scrollY + offset, headerLine.textWidth > headerLine.maxWidth);
            offset += headerLine.height;
        }
        itemsEnd = scrollY + offset;

        if (i < firstIndex) {
            i = firstIndex;
        }
        visibleCount = 0;
        int reachedEnd = 0;
        
        if (type == 50) {
            g.setClip(x, scrollY, width, contentHeight);
        }
        while (offset <= bottom - scrollY) {
            if (i == items.size()) {
                reachedEnd = 1;
                break;
            }
            visibleCount++;
            ListItem item = (ListItem) items.elementAt(i);
            if (scrollY + offset + item.height > bottom) {
                break;
            }
            g.setClip(x, scrollY, width, bottom - scrollY);
            if (i == headerCount + selected && (type == 3 || type == 31 || type == 8 || type == 50)) {
                g.setColor(0xA89168);
                g.fillRoundRect(x, scrollY + offset + 1, width, item.height - 2, 5, 5);
                item.highlighted = true;
            }

            item.maxWidth = width;
            if (item.nested) {
                item.draw(g, 0, x + 10, scrollY + offset, i == headerCount + selected && (type == 3 || type == 8 || type == 50) && item.textWidth > item.maxWidth - 10);
            } else {
                item.draw(g, 0, x, scrollY + offset, i == headerCount + selected && (type == 3 || type == 8 || type == 50) && item.textWidth > item.maxWidth);
            }
            item.highlighted = false;
            offset += item.height;
            lastIndex = i;
            i++;
        }

        if (type == 50) {
            return;
        }

        if (reachedEnd == 0) {
            visibleCount--;
        }
        upArrowY = -1000;
        downArrowY = -1000;
        if (contentHeight > bottom - scrollY && type != 6) {
            int animY = Game.frameCount % 4;
            if (firstIndex > headerCount) {
                upArrowY = scrollY - animY + 3;
                Game.canvas.drawArrow(g, width, upArrowY, 2);
            }
            if (lastIndex < items.size() - 1) {
                downArrowY = bottom - 12 + animY;
                Game.canvas.drawArrow(g, width, downArrowY, 3);
            }
        }
        if (softKeys != null) {
            Game.canvas.drawSoftKeys(g, softKeys[1], softKeys[3], softKeyMode == 2);
        }
        if (submenu != null) {
            submenu.paint(g);
        }
        ListItem.styleOpen = false;
        ListItem.colorOpen = false;
    }

    public final int handleKey(int key) {
        if (type != 8) {
            Game.holdLeft = false;
            Game.holdRight = false;
        }
        int action = Game.mapKey(key);
        if (submenu != null) {
            if (key == -7) {
                submenu = null;
            } else if (key == -6 || action == Canvas.FIRE) {
                String commandPrefix = prefix;
                ListItem selItem = null;
                if (type == 3) {
                    selItem = (ListItem) items.elementAt(selected + headerCount);
                    commandPrefix = commandPrefix + selItem.link;
                }
                selItem = (ListItem) submenu.items.elementAt(submenu.selected + submenu.headerCount);
                selItem.link = Game.expand(selItem.link);
                Game.execute(commandPrefix + selItem.link);
                submenu = null;
                Game.dialog.active = false;
                Game.dialog.panels.removeElement(this);
            } else {
                moveCursor(submenu, action);
            }
        } else if (type == 3 || type == 31) {
            if (key == -7) {
                if (closeOnly || confirmOnly && group <= 'a') {
                    Game.dialog.panels.removeElement(this);
                } else {
                    Game.goBack(prefix, group);
                    Game.dialog.panels.removeElement(this);
                }
            } else if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
                int index = key - Canvas.KEY_NUM1;
                if (numberCounter == 11 && key == Canvas.KEY_NUM0) {
                    index = 9;
                }
                if (subStart > -1 && index > subStart) {
                    index += subPage.items.size();
                }
                selectItem(index);
            } else if (key == -6 || action == Canvas.FIRE) {
                if (closeOnly) {
                    Navigator.mode = 0;
                    Game.delay = 60;
                }
                selectItem(selected);
            } else {
                moveCursor(this, action);
            }
        }
        return -1000;
    }

    public final int[] handlePointer(int[] pointer) {
        if (pointer != null) {// 1.按下
            int i;
            if (showTabs) {
                int tabX = x - 5;
                int itemW = (width + 10 - 26 + 5) / 6;
                int itemH = Game.fontHeight + 4;

                for (i = 0; i < Game.tabIds.length; i++) {

                    if (Game.tabIds[i].equals(Selection.currentId)) {

                        tabX += itemW + 26 - 1;

                    } else {

                        if (Game.hitTest(pointer, tabX, scrollY - itemH, itemW, itemH)) {
                            Game.dialog.panels.removeElement(this);
                            Game.execute("\u001c" + Game.tabIds[i]);
                            Selection.currentId = String.valueOf(Game.tabIds[i]);
                            return null;
                        }

                        tabX += itemW - 1;
                    }

                }
            }
            if (Game.isLeftSoftKey(pointer) && type != 5) {
                Game.pendingPointer = null;
                handleKey(-6);
                return null;
            }
            if (Game.isRightSoftKey(pointer) && type != 5) {
                Game.pendingPointer = null;
                handleKey(-7);
                return null;
            }
            if (upArrowY >= 0 && Game.hitTest(pointer, Game.screenWidth - 40, upArrowY - 10, 40, 28)) {
                handleKey(Game.canvas.getKeyCode(Canvas.LEFT));
                Game.pendingPointer = null;
                return null;
            } else if (downArrowY >= 0 && Game.hitTest(pointer, Game.screenWidth - 40, downArrowY - 10, 40, 38)) {
                handleKey(Game.canvas.getKeyCode(Canvas.RIGHT));
                Game.pendingPointer = null;
                return null;
            } else if ((type == 3 || type == 31 || type == 8) && itemsEnd >= 0 && submenu == null) {
                int offset = 0;
                int base = headerCount; // rows start at firstIndex
                for (int row = firstIndex; row < firstIndex + visibleCount; row++) {
                    ListItem touchItem = (ListItem) items.elementAt(row);
                    if (Game.hitTest(pointer, 0, itemsEnd + offset, Game.screenWidth, touchItem.height)) {
                        if (selected != row - base) {
                            selected = row - base;
                        } else if (type == 8) {
                            if (Game.hitTest(Game.touchPoint, width * 3 / 4 + 15, itemsEnd + offset, 15, 15)) {
                                handleKey(Canvas.KEY_NUM4);
                            } else if (Game.hitTest(Game.touchPoint, width * 3 / 4 + 30, itemsEnd + offset, 15, 15)) {
                                handleKey(Canvas.KEY_NUM6);
                            }
                            return pointer;

                        } else {
                            handleKey(-6);
                        }
                        return null;
                    }
                    offset += touchItem.height;
                }
            } else if (submenu != null) {
                int off = 0;
                // submenu rows start at its firstIndex; selected counts from its first entry
                for (int row = submenu.firstIndex; row < submenu.items.size(); row++) {
                     ListItem touchItem = (ListItem) submenu.items.elementAt(row);
                    if (Game.hitTest(pointer, 0, submenu.itemsEnd + off, submenu.width, touchItem.height)) {
                        if (submenu.selected != row - submenu.headerCount) {
                            submenu.selected = row - submenu.headerCount;
                        } else {
                            handleKey(-6);
                        }
                        return null;
                    }
                    off += touchItem.height;
                }
            }
            if (Game.handleDefaultPointer(this)) {
                return null;
            }
            return null;
        } // 2.拖动
        else if (Game.pendingPointer != null) {
            int off;
            ListItem touchItem;
            if ((type == 3 || type == 31) && itemsEnd >= 0 && submenu == null) {
                off = 0;
                for (int row = headerCount; row < items.size(); row++) {
                    touchItem = (ListItem) items.elementAt(row);
                    if (Game.hitTest(Game.pendingPointer, 0, itemsEnd + off, Game.screenWidth, touchItem.height) && Game.pressFrames > 7) {
                        handleKey(-6);
                        Game.pendingPointer = null;
                        return null;
                    }
                    off += touchItem.height;
                }
            } else if (submenu != null) {
                off = 0;
                for (int row = 0; row < submenu.items.size(); row++) {
                    touchItem = (ListItem) submenu.items.elementAt(row);
                    if (Game.hitTest(Game.pendingPointer, 0, submenu.itemsEnd + off, submenu.width, touchItem.height) && Game.pressFrames > 7) {
                        handleKey(-6);
                        Game.pendingPointer = null;
                        return null;
                    }
                    off += touchItem.height;
                }
            } else if (type == 8) {
                off = 0;
                for (int row = headerCount; row < items.size(); row++) {
                    touchItem = (ListItem) items.elementAt(row);
                    if (selected == row - headerCount) {
                        if (Game.hitTest(Game.pendingPointer, width * 3 / 4 + 15, itemsEnd + off, 15, 15)) {
                            handleKey(Canvas.KEY_NUM4);
                        }
                        if (Game.hitTest(Game.pendingPointer, width * 3 / 4 + 30, itemsEnd + off, 15, 15)) {
                            handleKey(Canvas.KEY_NUM6);
                        }
                    }
                    off += touchItem.height;
                }
            }
        } else {// 3.松开
            return pointer;
        }
        return null;
    }

    public final void moveCursor(MenuPage menu, int direction) {
        int shown = menu.lastIndex - menu.firstIndex + 1;
        if (menu.pageStep < shown) {
            menu.pageStep = shown;
        }

        if (direction == Canvas.UP) {// 上
            if (menu.selected > 0) {
                menu.selected--;
            } else {
                menu.selected = menu.items.size() - menu.headerCount - 1;
            }
        } else if (direction == Canvas.DOWN) {
            if (menu.selected < menu.items.size() - menu.headerCount - 1) {// 下
                menu.selected++;
            } else {
                menu.selected = 0;
            }
        } else if (direction == Canvas.LEFT) {
            if (menu.firstIndex > menu.headerCount) {// 左
                menu.firstIndex -= menu.pageStep;
                menu.lastIndex -= menu.pageStep;
                menu.selected -= menu.pageStep;

                if (menu.firstIndex < menu.headerCount) {
                    menu.firstIndex = menu.headerCount;
                }
                if (menu.selected < 0) {
                    menu.selected = 0;
                }
            } else if (leftLink != null) {
                Selection.currentId = leftLink.substring(1);
                Game.execute(leftLink);
                leftLink = null;
                Game.dialog.panels.removeElement(this);
            }
        } else if (direction == Canvas.RIGHT) {
            if (menu.lastIndex < menu.items.size() - 1) {// 右
                menu.firstIndex += menu.pageStep;
                menu.lastIndex += menu.pageStep;
                menu.selected += menu.pageStep;

                int firstOverflow = menu.items.size() - 1 - menu.firstIndex;
                if (firstOverflow < 0) {
                    menu.firstIndex += firstOverflow;
                }
                int selectedOverflow = menu.items.size() - 1 - menu.headerCount - menu.selected;
                if (selectedOverflow < 0) {
                    menu.selected += selectedOverflow;
                }

            } else if (rightLink != null) {
                Selection.currentId = rightLink.substring(1);
                Game.execute(rightLink);
                rightLink = null;
                Game.dialog.panels.removeElement(this);
            }
        }

        while (menu.firstIndex > menu.selected + menu.headerCount) {
            --menu.firstIndex;
        }
        int j;
        for (j = 0; menu.lastIndex + j < menu.selected + menu.headerCount; ++j) {
            ++menu.firstIndex;
        }
    }

    private void selectItem(int index) {
        if (index < 0 || index + headerCount >= items.size()) {
            return;
        }
        selected = index;
        ListItem item = (ListItem) items.elementAt(selected + headerCount);

        item.link = Game.expand(item.link);

        int separator = item.text.indexOf('\u0018');
        if (separator > 0) {// 设置项
            if (menuOptions == null) {
                openMenu(item, separator);

                Game.dialog.panels.removeElement(this);
                return;
            }
            StringBuffer targetBuffer = new StringBuffer();
            targetBuffer.append("<menu(s)(nonum)>");

            char option = item.text.charAt(separator + 1);

            if (option == 'z') {//第一位为z的过滤
                for (int j = 0; j < menuOptions.length; ++j) {
                    targetBuffer.append('|');
                    targetBuffer.append(menuOptions[j]);
                }
            } else {
                for (int j = separator + 1; j < item.text.length(); ++j) {
                    int optionIndex;
                    char c = item.text.charAt(j);
                    if (c >= 'a') {
                        optionIndex = c - 'a' + 10;
                    } else {
                        optionIndex = c - '0';
                    }
                    if (optionIndex >= 0 && optionIndex < 36) {
                        targetBuffer.append('|');
                        targetBuffer.append(menuOptions[optionIndex]);
                    }
                }
            }
            submenu = Game.dialog.openMenu(targetBuffer.toString(), false);
            return;
        }
        if (confirmOnly) {
            int line;
            String targets;
            if (item.link.charAt(0) == '1') {
                // 跳转
                Game.jumpTarget = item.link.substring(1);
                
                if (item.nested) {
                    line = selected + headerCount - subStart - 1;
                    targets = subPage.lineData;
                } else {
                    if (subStart != -1 && selected + headerCount > subStart) {
                        line = selected + headerCount - subPage.items.size();
                    } else {
                        line = selected + headerCount;
                    }
                    targets = lineData;
                }
                Navigator.target = Game.split(targets, ",")[line];

                if (Navigator.target.length() == 1 && Navigator.target.charAt(0) == '0') {
                    Game.returnPrefix = prefix;
                    Game.state = 200;
                    Game.applyState();
                    Game.dialog.panels.removeElement(this);
                    return;
                }

                Navigator.title = item.text.substring(item.text.indexOf(".") + 1).trim();

                Navigator.open(Navigator.target);

                Game.dialog.panels.removeElement(this);
                return;
            } else if (item.link.charAt(0) == '\u001c' || item.link.charAt(0) == '\u001b') {
                String menuData;
                subPage = new MenuPage((byte) 50);
                menuData = Game.lookupMenu(item.link.substring(1));
                if (menuData == null) {
                    Game.execute(item.link);

                    Game.dialog.panels.removeElement(this);
                    return;
                }
                int row;
                if (subStart != -1) {
                    for (row = subStart + 1; row < items.size() && ((ListItem) items.elementAt(row)).nested; ++row) {
                        items.removeElement(items.elementAt(row));
                        --row;
                        if (index > subStart) {
                            --index;
                        }
                    }
                }
                subPage.subMode = true;
                subPage.parseItems(menuData, false);
                subPage.x += 5;
                subPage.width -= 5;
                bottom += subPage.contentHeight;
                if (bottom > Game.screenHeight - Game.fontHeight - 9) {
                    bottom = Game.screenHeight - Game.fontHeight - 9;
                }
                if (index < firstIndex) {
                    firstIndex = index;
                }
                if (subStart == index) {
                    subStart = -1;
                } else {
                    for (row = 0; row < subPage.items.size(); ++row) {
                        ListItem entry = (ListItem) subPage.items.elementAt(row);
                        entry.nested = true;
                        items.insertElementAt(entry, index + 1 + row);
                    }
                    selected = index;
                    subStart = index;
                }
            }
        } else {
            String command = prefix + item.link;
            if (command.length() > 0) {
                Game.execute(command);
            }

            Game.dialog.panels.removeElement(this);
        }
    }

    private void openMenu(ListItem item, int separator) {
        StringBuffer targetBuffer = new StringBuffer();

        if (item.text.charAt(separator + 1) == 's') {
            String command = "<r>select" + item.text.charAt(separator + 2) + " ";
            if (prefix != null) {
                command += prefix;
            }
            command += item.link;
            Game.commandQueue.addElement(command);
            return;
        }

        targetBuffer.append("<menu");

        if (group >= 'a') {
            targetBuffer.append("(g:");
            targetBuffer.append((char) (group + 1));
            targetBuffer.append(")");
        }
        if (touchKey != null) {
            targetBuffer.append("(tou:");
            targetBuffer.append(touchKey.substring(3));
            targetBuffer.append(")");
        }

        targetBuffer.append(">");
        targetBuffer.append(item.text.substring(item.text.indexOf(".") + 1, separator));

        int optionsEnd = item.text.indexOf(";", separator + 1);
        if (optionsEnd < 0) {
            optionsEnd = item.text.length();
        }

        for (int j = separator + 1; j < optionsEnd; ++j) {
            char c = item.text.charAt(j);
            if (c >= 'a' && c <= 'r') {
                String desc;
                desc = Game.lookupText("" + c);
                if (desc == null || desc.equals("")) {
                    // 系统描述
                    desc = Game.optionTexts[c - 'a'];
                }
                if (desc == null) {
                    return;
                }
                targetBuffer.append("|[");
                if (prefix != null) {
                    targetBuffer.append(prefix);
                }
                targetBuffer.append(item.link);
                targetBuffer.append(" ");
                targetBuffer.append(c);
                targetBuffer.append("]");
                targetBuffer.append(desc);
            }
        }

        Game.canvas.tokenize(item.text, optionsEnd + 1, ";[");
        String token = null;

        while ((token = Game.canvas.nextToken()) != null) {
            int close = token.indexOf("]");
            targetBuffer.append("|[");
            if (prefix != null) {
                targetBuffer.append(prefix);
            }
            targetBuffer.append(item.link);
            targetBuffer.append(" ");
            targetBuffer.append(token.substring(1, close));
            targetBuffer.append("]");
            targetBuffer.append(token.substring(close + 1));
        }

        Game.commandQueue.addElement(targetBuffer.toString());

    }

    public final byte processCommands(Vector url) {
        return 0;
    }

    public final void parseItems(String data, boolean replace) {
        int firstItem = TextUtil.headerEnd(data);

        boolean noNumbers = false;
        boolean random = false;

        int position = 5;
        while (position > 0 && position < firstItem) {
            if (data.startsWith("(c:", position)) {
                String value = data.substring(position + 3, data.indexOf(')', position));
                Vector options = new Vector();
                Game.canvas.tokenize(value, 0, "|[");
                while ((value = Game.canvas.nextToken()) != null) {
                    options.addElement(value);
                }
                if (options.size() > 0) {
                    menuOptions = new String[options.size()];
                    options.copyInto(menuOptions);
                }
            } else if (data.startsWith("(x:", position)) {
                prefix = data.substring(position + 3, data.indexOf(')', position));
            } else if (data.startsWith("(sel:", position)) {
                selected = Integer.parseInt(data.substring(position + 5, data.indexOf(")", position)));
            } else if (data.startsWith("(g:", position)) {
                group = data.charAt(position + 3);
            } else if (data.startsWith("(s)", position)) {
                type = 31;
                width = 0;
                x = 7;
                softKeyMode = 1;
                bgMode = 0;
            } else if (data.startsWith("(b)", position)) {
                confirmOnly = true;
                bgMode = 0;
            } else if (data.startsWith("(c)", position)) {
                closeOnly = true;
                bgMode = 0;
            } else if (data.startsWith("(nonum)", position)) {
                noNumbers = true;
            } else if (data.startsWith("(ran)", position)) {
                random = true;
            } else if (data.startsWith("(bg)", position)) {
                bgMode = -1;
                softKeyMode = 0;
            } else if (data.startsWith("(mm)", position)) {
                hasMascot = true;
            } else if (data.startsWith("(u)", position)) {
                showTabs = true;
            } else if (data.startsWith("(t:", position)) {
                alignment = data.charAt(position + 3);
            } else if (data.startsWith("(tou:", position)) {
                touchKey = data.substring(position + 5, data.indexOf(")", position));
                if (!"3".equals(touchKey) && !"5".equals(touchKey) && !"7".equals(touchKey)) {
                    touchKey = null;
                } else {
                    touchKey = "tou" + touchKey;
                }
            } else if (data.startsWith("(l:", position)) {
                leftLink = data.substring(position + 3, data.indexOf(')', position));
            } else if (data.startsWith("(r:", position)) {
                rightLink = data.substring(position + 3, data.indexOf(')', position));
            } else if (data.startsWith("(line:", position)) {
                lineData = data.substring(position + 6, data.indexOf(')', position));
            }

            position = data.indexOf(')', position) + 1;
        }//end while

        if (group == '\u0000') {
            if (replace) {
                Game.history.removeAllElements();
            }
        } else if (group == 'X') {
            group = '\u0000';
        } else {
            Game.pushHistory(data, group);
        }

        firstItem++;
        char baseStyle = '0';
        char style = '0';
        if (confirmOnly) {
            style = baseStyle = '9';
        }
        x = 10;
        int listStart = firstItem;
        if (!data.startsWith("|[", firstItem)) {
            listStart = data.indexOf("|[", firstItem);
            width = Game.screenWidth - x * 2;

            int titleEnd = data.indexOf('\u001d');
            if (titleEnd == -1) {
                titleEnd = listStart;
            }

            titleItem = new ListItem();
            titleItem.layout(data.substring(firstItem, titleEnd), 0, 1000, '0', '0');
            if (titleItem.height < 20) {
                titleItem.height = 20;
            }

            titleHeight = titleItem.height + 5;
            contentHeight += titleHeight;
            if (titleEnd != listStart) {
                contentHeight += addLines(data.substring(titleEnd + 1, listStart), style, width);
            }

            headerCount = items.size();
            firstIndex = headerCount;
        }

        Game.canvas.tokenize(data, listStart + 1, "|[");
        numberCounter = 1;
        if (type == 50) {
            contentHeight = 0;
        }

        String token = "";
        while ((token = Game.canvas.nextToken()) != null) {
            ListItem listItem = new ListItem();
            int close = token.indexOf(']');
            listItem.link = token.substring(1, close);

            String display = token.substring(close + 1);

            if (subMode) {
                display = "-." + display;
            } else if (!noNumbers && !random) {
                if (Game.canvas.tokenSource.indexOf(Game.canvas.tokenDelimiter, Game.canvas.tokenPos - 1) == -1 && numberCounter == 10) {
                    display = "0." + display;
                } else {
                    display = numberCounter + "." + display;
                }
                numberCounter ++;
            }

            listItem.layout(display, 0, 1000, style, baseStyle);
            if (listItem.height < 20) {
                listItem.height = 20;
            }

            contentHeight += listItem.height;
            items.addElement(listItem);
            if (width < listItem.textWidth) {
                width = listItem.textWidth;
            }
        }

        if (contentHeight < 80 && type != 31) {
            contentHeight = 80;
        }

        if (random) {
            int pickedSlot = Game.frameCount % (items.size() - headerCount) + headerCount;
            Object swapItem = items.elementAt(pickedSlot);
            items.setElementAt(items.elementAt(headerCount), pickedSlot);
            items.setElementAt(swapItem, headerCount);
        }

        if (width > Game.screenWidth - x * 2) {
            width = Game.screenWidth - x * 2;
        }

        if (!hasMascot) {
            scrollY = 10;

            bottom = scrollY + contentHeight;
            if (bottom < 60) {
                bottom = 60;
            }
            if (bottom > Game.screenHeight - Game.fontHeight - 9) {
                bottom = Game.screenHeight - Game.fontHeight - 9;
            }
        } else {
            bottom = Game.screenHeight - 50;
            scrollY = bottom - contentHeight;
            if (scrollY < 10) {
                scrollY = 10;
            }
        }

        softKeys = TextUtil.makeSoftKeys("[]{ok}\u786e\u5b9a", "[]{del}\u8fd4\u56de");

        if (menuOptions != null) {
            softKeys[1] = "\u64cd\u4f5c";
        }

        if (confirmOnly) {
            softKeys = TextUtil.makeSoftKeys("[]{ok}\u786e\u5b9a", "[\u001bback]{del}\u8fd4\u56de");
        }

        if (bgMode == 0) {
            softKeyMode = 1;
        }

        if (type == 31) {
            bottom = Game.screenHeight - Game.fontHeight - 9;
            x = 8;
            scrollY = bottom - contentHeight;
        }
    }

    private int addLines(String text, char startStyle, int maxWidth) {
        ListItem.styleOpen = false;
        ListItem.colorOpen = false;
        char style = startStyle;
        char baseStyle = startStyle;
        ListItem.styleCarry = false;
        ListItem.colorCarry = false;
        int height = 0;
        int position = 0;
        ListItem item;
        while (position < text.length()) {
            item = new ListItem();
            position = item.layout(text, position, maxWidth, style, baseStyle);
            style = ListItem.lastChar;
            height += item.height;
            contentHeight += item.height;
            this.items.addElement(item);
        }
        return height;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ap");
    }

    public static void staticSuperCleaningRoutine() {}
}

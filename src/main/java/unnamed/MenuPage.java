package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class MenuPage implements Drawable2 {

    public byte type;
    public String prefix = "";
    public char group;
    public int x;
    public boolean confirmOnly, closeOnly;
    public int bgMode;
    public byte softKeyMode;
    public MenuPage submenu;
    public int pageStep;
    public ListItem3 body;
    public char alignment;
    public int lineHeight;
    public boolean scrolled;
    public String touchKey;
    public String leftLink, rightLink;
    public boolean listMode;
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
        this.body = null;
        this.alignment = 'm';
        this.scrolled = false;
        this.width = Display2.screenWidth - 20;
        this.items = new Vector();
    }

    public final void paint(Graphics g) {
        int i;
        if (type != 50) {
            g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
            if (body != null) {
                if (!scrolled) {
                    scrollY += lineHeight;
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
                if (Display2.hour >= 6 && Display2.hour < 18) {
                    g.drawImage(Display2.getImage("mm1"), x + width - 136, mascotY, 20);
                    if (Display2.frameCount % 50 < 3) {
                        g.drawImage(Display2.getImage("mmy1"), x + width - 136 + 58, mascotY + 42, 20);
                    }
                } else {
                    g.drawImage(Display2.getImage("mm2"), x + width - 136, mascotY, 20);
                    if (Display2.frameCount % 50 < 3) {
                        g.drawImage(Display2.getImage("mmy2"), x + width - 136 + 52, mascotY + 39, 20);
                    }
                }
            }

            if (body != null) {
                body.scrollX = 0;
                g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
                int drawWidth = width;
                int drawX = x;
                int bodyX = x;
                switch (alignment) {
                case 'l':
                    drawWidth = body.textWidth;
                    bodyX = x;
                    drawX = x;
                    break;

                case 'c':
                    drawWidth = width;
                    drawX = x;
                    bodyX = x + (width - body.textWidth) / 2;
                    break;

                case 'r':
                    drawWidth = body.textWidth;
                    drawX = x + (width - body.textWidth);
                    bodyX = x + (width - body.textWidth);
                    break;

                case 'm':
                    break;
                }
                if (!listMode) {
                    if (bgMode != -1 && bgMode != -3) {
                        Display2.canvas.drawFrame(g, drawX - 5, scrollY - lineHeight - 4, drawWidth + 10, lineHeight, 1);
                    }
                    if (body.textWidth > width) {
                        body.maxWidth = width;
                        body.draw(g, 0xffffff, x, scrollY - lineHeight, true);
                    } else {
                        body.maxWidth = drawWidth;
                        body.draw(g, 0xffffff, bodyX, scrollY - lineHeight, false);
                    }
                    
                } else {
                    int fx = x - 5;
                    String current = null;
                    for (i = 0; i < Display2.tabIds.length; i++) {
                        if (Display2.tabIds[i].equals(Selection.currentId)) {
                            if (i < 5) {
                                current = Display2.tabNames[i].substring(Display2.tabNames[i].indexOf("-") + 1);
                            } else {
                                current = Display2.tabNames[i];
                            }
                        }

                    }
                    // 名称
                    int nameWidth = Display2.font.stringWidth(current);
                    int itemW, itemW2, selectW;
                    if (nameWidth > (width + 10) / 6) {
                        itemW = (width + 10 - nameWidth) / 6;
                        itemW2 = itemW * 6;
                        selectW = width + 9 - itemW2;
                    } else {
                        itemW = (width + 10) / 7;
                        itemW2 = itemW * 6;
                        selectW = width + 9 - itemW2;

                    }

                    int itemH = Display2.fontHeight + 4;
                    int fxx = 0;

                    String drawString = null;
                    for (int jj = 0; jj < Display2.tabIds.length; jj++) {

                        if (jj < 5) {
                            drawString = Display2.tabNames[jj].substring(Display2.tabNames[jj].indexOf("-") + 1);
                        } else {
                            drawString = Display2.tabNames[jj];
                        }
                        if (Display2.tabIds[jj].equals(Selection.currentId)) {
                            current = Display2.tabNames[jj];
                            fxx = fx;
                            fx += itemW + selectW;
                        } else {
                            int stringWidth = Display2.font.stringWidth(drawString);
                            Display2.canvas.drawFrame(g, fx, mascotY + 0 * 0 + scrollY - itemH - mascotY, itemW + 1, itemH, 2);
                            g.setColor(0xffffff);
                            g.setClip(fx, scrollY - itemH, itemW, itemH);
                            g.drawString(drawString, fx + (itemW - stringWidth) / 2, scrollY - itemH + 2, 20);
                            fx += itemW;
                        }

                    }
                    int stringWidth = Display2.font.stringWidth(current);
                    Display2.canvas.drawFrame(g, fxx, scrollY - itemH - 5, itemW + selectW + 1, itemH + 5, 2);
                    g.setColor(0xffffff);
                    g.setClip(fxx, scrollY - itemH - 5, itemW + selectW, itemH + 5);
                    g.drawString(current, fxx + (itemW + selectW - stringWidth) / 2+2, scrollY - itemH, 20);

                }
            }

            if (bgMode == 100) {
                g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
                g.setColor(0x584D1F);
                g.fillRect(x - 5, scrollY - 2, width + 10, bottom - scrollY + 2);
                g.setColor(0xFEFA99);
                g.drawRect(x - 5, scrollY - 2, width + 10, bottom - scrollY + 2);
                
            } else if (bgMode == -3) {
                Display2.canvas.drawSkin(g, "tou5", x, scrollY - 2, width, bottom - scrollY + 2);
            } else if (bgMode != -1) {
                if (type == 31 || listMode) {
                    Display2.canvas.drawFrame(g, x - 5, scrollY - 2, width + 10, bottom - scrollY + 4, 1);
                } else {
                    Display2.canvas.drawFrame(g, x - 5, scrollY - 2, width + 10, bottom - scrollY + 4, 0);
                }
            }
        }
        
        offset = 0;
        itemsEnd = -1000;
        for (i = 0; i < headerCount; i++) {
            ListItem3 l_1 = (ListItem3) items.elementAt(i);
            g.setClip(x, scrollY, width, bottom - scrollY);
            l_1.draw(g, 0xffffff, x, scrollY + offset, l_1.textWidth > l_1.maxWidth);
            offset += l_1.height;
        }
        itemsEnd = scrollY + offset;

        if (i < firstIndex) {
            i = firstIndex;
        }
        visibleCount = 0;
        int temp_1 = 0;
        
        if (type == 50) {
            g.setClip(x, scrollY, width, contentHeight);
        }
        while (offset <= bottom - scrollY) {
            if (i == items.size()) {
                temp_1 = 1;
                break;
            }
            visibleCount++;
            ListItem3 step_1 = (ListItem3) items.elementAt(i);
            if (scrollY + offset + step_1.height > bottom) {
                break;
            }
            g.setClip(x, scrollY, width, bottom - scrollY);
            if (i == headerCount + selected && (type == 3 || type == 31 || type == 8 || type == 50)) {
                int xt = x, wt = width, ht = step_1.height - 2;
                g.setColor(0xA89168);
                g.fillRoundRect(xt, scrollY + offset + 1, wt, ht, 5, 5);
                step_1.highlighted = true;
            }

            step_1.maxWidth = width;
            if (step_1.nested) {
                step_1.draw(g, 0, x + 10, scrollY + offset, i == headerCount + selected && (type == 3 || type == 8 || type == 50) && step_1.textWidth > step_1.maxWidth - 10);
            } else {
                step_1.draw(g, 0, x, scrollY + offset, i == headerCount + selected && (type == 3 || type == 8 || type == 50) && step_1.textWidth > step_1.maxWidth);
            }
            step_1.highlighted = false;
            offset += step_1.height;
            lastIndex = i;
            i++;
        }

        if (type == 50) {
            return;
        }

        if (temp_1 == 0) {
            visibleCount--;
        }
        upArrowY = -1000;
        downArrowY = -1000;
        if (contentHeight > bottom - scrollY && type != 6) {
            int animY = Display2.frameCount % 4;
            if (firstIndex > headerCount) {
                upArrowY = scrollY + 0 - animY + 3;
                Display2.canvas.drawArrow(g, width, upArrowY, 2);
            }
            if (lastIndex < items.size() - 1) {
                downArrowY = bottom - 12 + animY;
                Display2.canvas.drawArrow(g, width, downArrowY, 3);
            }
        }
        if (softKeys != null) {
            Display2.canvas.drawSoftKeys(g, softKeys[1], softKeys[3], softKeyMode == 2);
        }
        if (submenu != null) {
            submenu.paint(g);
        }
        ListItem3.styleOpen = false;
        ListItem3.colorOpen = false;
    }

    public final int handleKey(int key) {
        if (type != 8) {
            Display2.holdLeft = false;
            Display2.holdRight = false;
        }
        int code = Display2.mapKey(key);
        if (submenu != null) {
            if (key == -7) {
                submenu = null;
            } else if (key == -6 || code == 8) {
                String tName = prefix;
                ListItem3 selItem = null;
                if (type == 3) {
                    selItem = (ListItem3) items.elementAt(selected + headerCount);
                    tName = tName + selItem.id;
                }
                selItem = (ListItem3) submenu.items.elementAt(submenu.selected + submenu.headerCount);
                selItem.id = Display2.resolveId(selItem.id);
                Display2.execute(tName + selItem.id);
                submenu = null;
                Display2.screens.busy = false;
                Display2.screens.layers.removeElement(this);
            } else {
                moveCursor(submenu, code);
            }
        } else if (type == 3 || type == 31) {
            if (key == -7) {
                if (closeOnly || confirmOnly && group <= 'a') {
                    Display2.screens.layers.removeElement(this);
                } else {
                    Display2.goBack(prefix, group);
                    Display2.screens.layers.removeElement(this);
                }
            } else if (key >= 48 && key <= 57) {
                int index = key - 49;
                if (numberCounter == 11 && key == 48) {
                    index = 9;
                }
                if (subStart > -1 && index > subStart) {
                    index += subPage.items.size();
                }
                selectItem(index);
            } else if (key == -6 || code == 8) {
                if (closeOnly) {
                    Navigator2.mode = 0;
                    Display2.delay = 60;
                }
                selectItem(selected);
            } else {
                moveCursor(this, code);
            }
        }
        return -1000;
    }

    public final int[] handlePointer(int[] pointer) {
        if (pointer != null) {// 1.按下
            int i;
            if (listMode) {
                int fx = x - 5;
                int fww = (width + 10 - 26 + 5) / 6;
                int itemW = fww;
                int itemH = Display2.fontHeight + 4;

                for (i = 0; i < Display2.tabIds.length; i++) {

                    if (Display2.tabIds[i].equals(Selection.currentId)) {

                        fx += itemW + 26 - 1;

                    } else {

                        if (Display2.hit(pointer, fx, scrollY - itemH, itemW, itemH)) {
                            Display2.screens.layers.removeElement(this);
                            Display2.execute("\u001c" + Display2.tabIds[i]);
                            Selection.currentId = String.valueOf(Display2.tabIds[i]);
                            return null;
                        }

                        fx += itemW - 1;
                    }

                }
            }
            if (Display2.hitLeftSoftKey(pointer) && type != 5) {
                Display2.dragPoint = null;
                handleKey(-6);
                return null;
            }
            if (Display2.hitRightSoftKey(pointer) && type != 5) {
                Display2.dragPoint = null;
                handleKey(-7);
                return null;
            }
            if (upArrowY >= 0 && Display2.hit(pointer, Display2.screenWidth - 40, upArrowY - 10, 40, 28)) {
                handleKey(Display2.canvas.getKeyCode(2));
                Display2.dragPoint = null;
                return null;
            } else if (downArrowY >= 0 && Display2.hit(pointer, Display2.screenWidth - 40, downArrowY - 10, 40, 38)) {
                handleKey(Display2.canvas.getKeyCode(5));
                Display2.dragPoint = null;
                return null;
            } else if ((type == 3 || type == 31 || type == 8) && itemsEnd >= 0 && submenu == null) {
                int offset = 0;
                int itemI = headerCount == firstIndex ? headerCount : headerCount - firstIndex;
                for (int i2 = headerCount; i2 < headerCount + visibleCount; i2++) {
                    ListItem3 touchItem = (ListItem3) items.elementAt(i2);
                    if (Display2.hit(pointer, 0, itemsEnd + offset, Display2.screenWidth, touchItem.height)) {
                        if (selected != i2 - itemI) {
                            selected = i2 - itemI;
                        } else if (type == 8) {
                            if (Display2.hit(Display2.pressPoint, width * 3 / 4 + 15, itemsEnd + offset, 15, 15)) {
                                handleKey(52);
                            } else if (Display2.hit(Display2.pressPoint, width * 3 / 4 + 30, itemsEnd + offset, 15, 15)) {
                                handleKey(54);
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
                for (int i2 = 0; i2 < submenu.items.size(); i2++) {
                     ListItem3 touchItem = (ListItem3) submenu.items.elementAt(i2);
                    if (Display2.hit(pointer, 0, submenu.itemsEnd + off, submenu.width, touchItem.height)) {
                        if (submenu.selected != i2) {
                            submenu.selected = i2;
                        } else {
                            handleKey(-6);
                        }
                        return null;
                    }
                    off += touchItem.height;
                }
            }
            if (Display2.handleTouch(this)) {
                return null;
            }
            return null;
        } // 2.拖动
        else if (Display2.dragPoint != null) {
            int off;
            ListItem3 touchItem;
            if ((type == 3 || type == 31) && itemsEnd >= 0 && submenu == null) {
                off = 0;
                for (int i2 = headerCount; i2 < items.size(); i2++) {
                    touchItem = (ListItem3) items.elementAt(i2);
                    if (Display2.hit(Display2.dragPoint, 0, itemsEnd + off, Display2.screenWidth, touchItem.height) && Display2.dragTicks > 7) {
                        handleKey(-6);
                        Display2.dragPoint = null;
                        return null;
                    }
                    off += touchItem.height;
                }
            } else if (submenu != null) {
                off = 0;
                for (int i2 = 0; i2 < submenu.items.size(); i2++) {
                    touchItem = (ListItem3) submenu.items.elementAt(i2);
                    if (Display2.hit(Display2.dragPoint, 0, submenu.itemsEnd + off, submenu.width, touchItem.height) && Display2.dragTicks > 7) {
                        handleKey(-6);
                        Display2.dragPoint = null;
                        return null;
                    }
                    off += touchItem.height;
                }
            } else if (type == 8) {
                off = 0;
                for (int i2 = headerCount; i2 < items.size(); i2++) {
                    touchItem = (ListItem3) items.elementAt(i2);
                    if (selected == i2 - headerCount) {
                        if (Display2.hit(Display2.dragPoint, width * 3 / 4 + 15, itemsEnd + off, 15, 15)) {
                            handleKey(52);
                        }
                        if (Display2.hit(Display2.dragPoint, width * 3 / 4 + 30, itemsEnd + off, 15, 15)) {
                            handleKey(54);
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

    public final void moveCursor(MenuPage currentMenu, int direction) {
        int difference = currentMenu.lastIndex - currentMenu.firstIndex + 1;
        if (currentMenu.pageStep < difference) {
            currentMenu.pageStep = difference;
        }

        if (direction == 1) {// 上
            if (currentMenu.selected > 0) {
                currentMenu.selected--;
            } else {
                currentMenu.selected = currentMenu.items.size() - currentMenu.headerCount - 1;
            }
        } else if (direction == 6) {
            if (currentMenu.selected < currentMenu.items.size() - currentMenu.headerCount - 1) {// 下
                currentMenu.selected++;
            } else {
                currentMenu.selected = 0;
            }
        } else if (direction == 2) {
            if (currentMenu.firstIndex > currentMenu.headerCount) {// 左
                currentMenu.firstIndex -= currentMenu.pageStep;
                currentMenu.lastIndex -= currentMenu.pageStep;
                currentMenu.selected -= currentMenu.pageStep;

                if (currentMenu.firstIndex < currentMenu.headerCount) {
                    currentMenu.firstIndex = currentMenu.headerCount;
                }
                if (currentMenu.selected < 0) {
                    currentMenu.selected = 0;
                }
            } else if (leftLink != null) {
                Selection.currentId = leftLink.substring(1);
                Display2.execute(leftLink);
                leftLink = null;
                Display2.screens.layers.removeElement(this);
            }
        } else if (direction == 5) {
            if (currentMenu.lastIndex < currentMenu.items.size() - 1) {// 右
                currentMenu.firstIndex += currentMenu.pageStep;
                currentMenu.lastIndex += currentMenu.pageStep;
                currentMenu.selected += currentMenu.pageStep;

                int differenceR = currentMenu.items.size() - 1 - currentMenu.firstIndex;
                if (differenceR < 0) {
                    currentMenu.firstIndex += differenceR;
                }
                int differenceG = currentMenu.items.size() - 1 - currentMenu.headerCount - currentMenu.selected;
                if (differenceG < 0) {
                    currentMenu.selected += differenceG;
                }

            } else if (rightLink != null) {
                Selection.currentId = rightLink.substring(1);
                Display2.execute(rightLink);
                leftLink = null;
                Display2.screens.layers.removeElement(this);
            }
        }

        while (currentMenu.firstIndex > currentMenu.selected + currentMenu.headerCount) {
            --currentMenu.firstIndex;
        }
        int j;
        for (j = 0; currentMenu.lastIndex + j < currentMenu.selected + currentMenu.headerCount; ++j) {
            ++currentMenu.firstIndex;
        }
    }

    private void selectItem(int index) {
        if (index < 0 || index + headerCount >= items.size()) {
            return;
        }
        selected = index;
        ListItem3 item = (ListItem3) items.elementAt(selected + headerCount);

        item.id = Display2.resolveId(item.id);

        int separator = item.text.indexOf(24);
        if (separator > 0) {// 设置项
            if (menuOptions == null) {
                openMenu(item, separator);

                Display2.screens.layers.removeElement(this);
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
                int start = separator + 1;
                for (int j = start; j < item.text.length(); ++j) {
                    int k;
                    char c = item.text.charAt(j);
                    if (c >= 'a') {
                        k = c - 'a' + 10;
                    } else {
                        k = c - '0';
                    }
                    if (k >= 0 && k < 36) {
                        targetBuffer.append('|');
                        targetBuffer.append(menuOptions[k]);
                    }
                }
            }
            MenuPage menu = Display2.screens.createMenu(targetBuffer.toString(), false);
            submenu = menu;
            return;
        }
        if (confirmOnly) {
            int line;
            String data;
            if (item.id.charAt(0) == '1') {
                // 跳转
                Display2.jumpTarget = item.id.substring(1);
                
                if (item.nested) {
                    line = selected + headerCount - subStart - 1;
                    data = subPage.lineData;
                } else {
                    if (subStart != -1 && selected + headerCount > subStart) {
                        line = selected + headerCount - subPage.items.size();
                    } else {
                        line = selected + headerCount;
                    }
                    data = lineData;
                }
                Navigator2.target = Display2.split(data, ",")[line];

                if (Navigator2.target.length() == 1 && Navigator2.target.charAt(0) == '0') {
                    Display2.returnPrefix = prefix;
                    Display2.state = 200;
                    Display2.applyState();
                    Display2.screens.layers.removeElement(this);
                    return;
                }

                int dataIndex = item.text.indexOf(".");
                Navigator2.title = item.text.substring(dataIndex + 1).trim();

                Navigator2.open(Navigator2.target);

                Display2.screens.layers.removeElement(this);
                return;
            } else if (item.id.charAt(0) == '\u001c' || item.id.charAt(0) == '\u001b') {
                String dataString;
                subPage = new MenuPage((byte) 50);
                dataString = Display2.lookupMenu(item.id.substring(1));
                if (dataString == null) {
                    Display2.execute(item.id);

                    Display2.screens.layers.removeElement(this);
                    return;
                }
                int subItem;
                if (subStart != -1) {
                    for (subItem = subStart + 1; subItem < items.size() && ((ListItem3) items.elementAt(subItem)).nested; ++subItem) {
                        items.removeElement(items.elementAt(subItem));
                        --subItem;
                        if (index > subStart) {
                            --index;
                        }
                    }
                }
                subPage.subMode = true;
                subPage.parseItems(dataString, false);
                subPage.x += 5;
                subPage.width -= 5;
                bottom += subPage.contentHeight;
                if (bottom > Display2.screenHeight - Display2.fontHeight - 9) {
                    bottom = Display2.screenHeight - Display2.fontHeight - 9;
                }
                if (index < firstIndex) {
                    firstIndex = index;
                }
                if (subStart == index) {
                    subStart = -1;
                } else {
                    for (subItem = 0; subItem < subPage.items.size(); ++subItem) {
                        ListItem3 l_4 = (ListItem3) subPage.items.elementAt(subItem);
                        l_4.nested = true;
                        items.insertElementAt(l_4, index + 1 + subItem);
                    }
                    selected = index;
                    subStart = index;
                }
            }
        } else {
            String T = prefix + item.id;
            if (T.length() > 0) {
                Display2.execute(T);
            }

            Display2.screens.layers.removeElement(this);
        }
    }

    private void openMenu(ListItem3 item, int separator) {
        String menuURL;
        StringBuffer targetBuffer = new StringBuffer();

        if (item.text.charAt(separator + 1) == 's') {
            String tempString = "<r>select" + item.text.charAt(separator + 2) + " ";
            if (prefix != null) {
                tempString += prefix;
            }
            tempString += item.id;
            Display2.commandQueue.addElement(tempString);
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

        int options = item.text.indexOf(";", separator + 1);
        if (options < 0) {
            options = item.text.length();
        }

        for (int j = separator + 1; j < options; ++j) {
            char c = item.text.charAt(j);
            if (c >= 'a' && c <= 'r') {
                String desc;
                desc = Display2.lookupText("" + c);
                if (desc == null || desc.equals("")) {
                    // 系统描述
                    desc = Display2.optionTexts[c - 'a'];
                }
                if (desc == null) {
                    return;
                }
                targetBuffer.append("|[");
                if (prefix != null) {
                    targetBuffer.append(prefix);
                }
                targetBuffer.append(item.id);
                targetBuffer.append(" ");
                targetBuffer.append(c);
                targetBuffer.append("]");
                targetBuffer.append(desc);
            }
        }

        Display2.canvas.tokenize(item.text, options + 1, ";[");
        String item2 = null;

        while ((item2 = Display2.canvas.nextToken()) != null) {
            int closeSpecial = item2.indexOf("]");
            targetBuffer.append("|[");
            if (prefix != null) {
                targetBuffer.append(prefix);
            }
            targetBuffer.append(item.id);
            targetBuffer.append(" ");
            targetBuffer.append(item2.substring(1, closeSpecial));
            targetBuffer.append("]");
            targetBuffer.append(item2.substring(closeSpecial + 1));
        }

        menuURL = targetBuffer.toString();

        Display2.commandQueue.addElement(menuURL);

    }

    public final byte kind(Vector url) {
        return 0;
    }

    public final void parseItems(String data, boolean replace) {
        int firstItem = Strings.headerEnd(data);

        boolean noNumbers = false;
        boolean random = false;

        int position = 5;
        while (position > 0 && position < firstItem) {
            if (data.startsWith("(c:", position)) {
                String value = data.substring(position + 3, data.indexOf(')', position));
                Vector menuVector = new Vector();
                Display2.canvas.tokenize(value, 0, "|[");
                while ((value = Display2.canvas.nextToken()) != null) {
                    menuVector.addElement(value);
                }
                if (menuVector.size() > 0) {
                    menuOptions = new String[menuVector.size()];
                    menuVector.copyInto(menuOptions);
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
                listMode = true;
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
                Display2.history.removeAllElements();
            }
        } else if (group == 'X') {
            group = '\u0000';
        } else {
            Display2.pushHistory(data, group);
        }

        firstItem++;
        char endChar = '0';
        char startChar = '0';
        if (confirmOnly) {
            startChar = endChar = '9';
        }
        x = 10;
        int endIdx = firstItem;
        if (!data.startsWith("|[", firstItem)) {
            endIdx = data.indexOf("|[", firstItem);
            width = Display2.screenWidth - x * 2;

            int space = data.indexOf(29);
            if (space == -1) {
                space = endIdx;
            }

            body = new ListItem3();
            body.layout(data.substring(firstItem, space), 0, 1000, '0', '0');
            if (body.height < 20) {
                body.height = 20;
            }

            lineHeight = body.height + 5;
            contentHeight += lineHeight;
            if (space != endIdx) {
                contentHeight += addLines(data.substring(space + 1, endIdx), startChar, width);
            }

            headerCount = items.size();
            firstIndex = headerCount;
        }

        Display2.canvas.tokenize(data, endIdx + 1, "|[");
        numberCounter = 1;
        if (type == 50) {
            contentHeight = 0;
        }

        String z = "";
        while ((z = Display2.canvas.nextToken()) != null) {
            ListItem3 listItem = new ListItem3();
            int end = z.indexOf(']');
            listItem.id = z.substring(1, end);

            String display = z.substring(end + 1);

            if (subMode) {
                display = "-." + display;
            } else if (!noNumbers && !random) {
                if (Display2.canvas.tokenSource.indexOf(Display2.canvas.tokenDelimiter, Display2.canvas.tokenPos - 1) == -1 && numberCounter == 10) {
                    display = "0." + display;
                } else {
                    display = numberCounter + "." + display;
                }
                numberCounter ++;
            }

            listItem.layout(display, 0, 1000, startChar, endChar);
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
            int pickedSlot = Display2.frameCount % (items.size() - headerCount) + headerCount;
            Object swapItem = items.elementAt(pickedSlot);
            items.setElementAt(items.elementAt(headerCount), pickedSlot);
            items.setElementAt(swapItem, headerCount);
        }

        if (width > Display2.screenWidth - x * 2) {
            width = Display2.screenWidth - x * 2;
        }

        if (!hasMascot) {
            scrollY = 10;

            bottom = scrollY + contentHeight;
            if (bottom < 60) {
                bottom = 60;
            }
            if (bottom > Display2.screenHeight - Display2.fontHeight - 9) {
                bottom = Display2.screenHeight - Display2.fontHeight - 9;
            }
        } else {
            bottom = Display2.screenHeight - 50;
            scrollY = bottom - contentHeight;
            if (scrollY < 10) {
                scrollY = 10;
            }
        }

        softKeys = Strings.makeSoftKeys("[]{ok}\u786e\u5b9a", "[]{del}\u8fd4\u56de");

        if (menuOptions != null) {
            softKeys[1] = "\u64cd\u4f5c";
        }

        if (confirmOnly) {
            softKeys = Strings.makeSoftKeys("[]{ok}\u786e\u5b9a", "[\u001bback]{del}\u8fd4\u56de");
        }

        if (bgMode == 0) {
            softKeyMode = 1;
        }

        if (type == 31) {
            bottom = Display2.screenHeight - Display2.fontHeight - 9;
            x = 8;
            scrollY = bottom - contentHeight;
        }
    }

    private int addLines(String items, char before, int maxwidth) {
        ListItem3.styleOpen = false;
        ListItem3.colorOpen = false;
        char priority1 = before;
        char priority2 = before;
        ListItem3.styleCarry = false;
        ListItem3.colorCarry = false;
        int length = 0;
        int position = 0;
        ListItem3 item;
        while (position < items.length()) {
            item = new ListItem3();
            position = item.layout(items, position, maxwidth, priority1, priority2);
            priority1 = ListItem3.lastColor;
            length += item.height;
            contentHeight += item.height;
            this.items.addElement(item);
        }
        return length;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("ap");
    }

    public static void staticSuperCleaningRoutine() {}
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

final public class ListView
implements Panel {
    public ListItem titleItem;
    public int left;
    public int width;
    public int scrollY;
    public int listY;
    public int viewBottom;
    public int headerCount;
    public int selected;
    public int totalHeight;
    public int contentHeight;
    public int visibleCount;
    public int lastDrawn;
    public int scrollStart;
    public byte layoutMode;
    public int frameStyle;
    public int arrowDownY;
    public int arrowUpY;
    public int score;
    public int titleHeight;
    public String title;
    public String scoreLabel;
    public char historyGroup;
    public char align;
    public boolean titleDrawn;
    public String[] buttonLabels;
    public String background;
    public Vector items;

    public ListView() {
        this.title = null;
        this.scoreLabel = null;
        this.titleItem = null;
        this.align = 'm';
        this.titleDrawn = false;
        this.width = Game.screenWidth - 20;
        this.background = null;
        this.items = new Vector();
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        if (this.background != null) {
            Game.canvas.drawTiled(graphics, this.background, 0, 0, Game.screenWidth, Game.screenHeight);
        }
        if (this.titleItem != null && !this.titleDrawn) {
            this.scrollY += this.titleHeight;
            this.titleDrawn = true;
        }
        if (this.titleItem != null) {
            this.titleItem.state = 0;
            graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            int frameWidth = this.width;
            int frameX = this.left;
            int textX = this.left;
            switch (this.align) {
                case 'c': {
                    frameX = this.left;
                    frameWidth = this.width;
                    textX = this.left + (this.width - this.titleItem.textWidth) / 2;
                    break;
                }
                case 'l': {
                    frameX = this.left;
                    frameWidth = this.titleItem.textWidth;
                    textX = this.left;
                    break;
                }
                case 'r': {
                    frameX = this.left + (this.width - this.titleItem.textWidth);
                    frameWidth = this.titleItem.textWidth;
                    textX = this.left + (this.width - this.titleItem.textWidth);
                    break;
                }
                default:
                    break;
            }
            if (this.frameStyle != -1 && this.frameStyle != -3) {
                Game.canvas.drawFrame(graphics, frameX - 5, this.scrollY - this.titleHeight - 4, frameWidth + 10, this.titleHeight, 1);
            }
            if (this.titleItem.textWidth > this.width) {
                this.titleItem.maxWidth = this.width;
                this.titleItem.draw(graphics, 16777215, this.left, this.scrollY - this.titleHeight, true);
            } else {
                this.titleItem.maxWidth = frameWidth;
                this.titleItem.draw(graphics, 0xFFFFFF, textX, this.scrollY - this.titleHeight, false);
            }
        }
        if (this.frameStyle == 100) {
            graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            graphics.setColor(5786911);
            graphics.fillRect(this.left - 5, this.scrollY - 2, this.width + 10, this.viewBottom - this.scrollY + 2);
            graphics.setColor(16710297);
            graphics.drawRect(this.left - 5, this.scrollY - 2, this.width + 10, this.viewBottom - this.scrollY + 2);
        } else if (this.frameStyle == -3) {
            Game.canvas.drawTiled(graphics, "tou5", this.left, this.scrollY - 2, this.width, this.viewBottom - this.scrollY + 2);
        } else if (this.frameStyle != -1) {
            Game.canvas.drawFrame(graphics, this.left - 5, this.scrollY - 2, this.width + 10, this.viewBottom - this.scrollY + 4, 0);
        }
        this.contentHeight = 0;
        graphics.setClip(this.left, this.scrollY, this.width, this.viewBottom - this.scrollY);
        this.visibleCount = 0;
        int index = 0;
        while (index < this.headerCount) {
            ListItem headerItem = (ListItem)this.items.elementAt(index);
            headerItem.maxWidth = this.width;
            headerItem.draw(graphics, 0, this.left, this.scrollY + this.contentHeight, true);
            this.contentHeight += headerItem.height;
            ++index;
        }
        int headerRowsHeight = this.contentHeight;
        if (index < this.scrollStart) {
            index = this.scrollStart;
        }
        this.listY = this.scrollY + this.contentHeight;
        while (this.contentHeight < this.viewBottom - this.scrollY) {
            ++this.visibleCount;
            if (index >= this.items.size()) break;
            ListItem nextItem = (ListItem)this.items.elementAt(index);
            nextItem.maxWidth = this.width;
            if (this.scrollY + this.contentHeight + nextItem.height > this.viewBottom) break;
            graphics.setClip(this.left, this.scrollY, this.width, this.viewBottom - this.scrollY);
            ListItem item = (ListItem)this.items.elementAt(index);
            if (index == this.selected + this.headerCount) {
                TextPanel detail;
                graphics.setColor(11047272);
                graphics.fillRoundRect(this.left, this.scrollY + this.contentHeight, this.width, item.height, 5, 5);
                // the selected row shows its detail text above the bottom bar
                if ((detail = item.detail) != null) {
                    detail.topY = Game.screenHeight - 28 - detail.totalHeight;
                    detail.bottomY = Game.screenHeight - 28;
                    detail.paint(graphics);
                    graphics.setClip(this.left, this.scrollY, this.width, this.viewBottom - this.scrollY);
                }
                item.highlighted = true;
            }
            item.maxWidth = this.width * 3 / 4 - 12;
            int rowY = this.scrollY + this.contentHeight;
            item.draw(graphics, 0, this.left, this.scrollY + this.contentHeight, index == this.selected + this.headerCount);
            item.highlighted = false;
            this.contentHeight += item.height;
            graphics.setColor(0);
            graphics.drawString(item.link, this.width * 3 / 4 + 1, rowY + item.height / 2 - Game.fontHeight / 2 + 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(item.link, this.width * 3 / 4, rowY + item.height / 2 - Game.fontHeight / 2, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, this.width, Game.screenHeight);
            if (item.selectable) {
                if (item.count > 0) {
                    Game.canvas.drawIcon(graphics, this.width * 3 / 4 + 15, rowY + item.height / 2 - 9, 43, false);
                }
                if (this.score > 0) {
                    Game.canvas.drawIcon(graphics, this.width * 3 / 4 + 30, rowY + item.height / 2 - 9, 44, false);
                }
            }
            this.lastDrawn = index++;
        }
        if (this.scoreLabel == null) {
            this.scoreLabel = "\u70b9\u6570: ";
        }
        graphics.setColor(0);
        graphics.drawString(this.scoreLabel + this.score, Game.screenWidth / 2 + 1, Game.screenHeight - 1, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(this.scoreLabel + this.score, Game.screenWidth / 2, Game.screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        this.arrowUpY = -1000;
        this.arrowDownY = -1000;
        if (this.totalHeight > this.viewBottom - this.scrollY) {
            int phase = Game.frameCount % 4;
            if (this.scrollStart > this.headerCount) {
                this.arrowUpY = this.scrollY + headerRowsHeight - phase + 3;
                Game.canvas.drawArrow(graphics, this.width, this.arrowUpY, 2);
            }
            if (this.lastDrawn < this.items.size() - 1) {
                this.arrowDownY = this.viewBottom - 12 + phase;
                Game.canvas.drawArrow(graphics, this.width, this.arrowDownY, 3);
            }
        }
        Game.canvas.drawSoftKeys(graphics, this.buttonLabels[1], this.buttonLabels[3], this.layoutMode == 2);
        ListItem.styleOpen = false;
        ListItem.colorOpen = false;
    }

    public final int handleKey(int key) {
        int action = Game.mapKey(key);
        if (key == -7) {
            if (this.historyGroup > '\u0000') {
                Game.goBack(this.title, this.historyGroup);
            }
            Game.execute("cl");
            Game.dialog.panels.removeElement(this);
            Game.dialog.active = false;
        } else if (key == -6) {
            // sends the title followed by the count of every list item
            String command = this.title + " ";
            for (int i = this.headerCount; i < this.items.size(); ++i) {
                ListItem listItem = (ListItem)this.items.elementAt(i);
                command = command + listItem.count + ",";
            }
            Game.execute(command);
            Game.dialog.panels.removeElement(this);
            Game.dialog.active = false;
        } else {
            this.applyKeyAction(action, (ListItem)this.items.elementAt(this.selected + this.headerCount));
        }
        return -1000;
    }

    public final int[] handlePointer(int[] point) {
        if (point == null) {
            if (Game.pendingPointer != null) {
                int offset = 0;
                for (int i = this.scrollStart; i < this.items.size(); ++i) {
                    ListItem listItem = (ListItem)this.items.elementAt(i);
                    if (this.selected == i - this.headerCount) {
                        if (Game.hitTest(Game.pendingPointer, this.width * 3 / 4 + 15, this.listY + offset, 15, 15)) {
                            this.handleKey(Canvas.KEY_NUM4);
                        }
                        if (Game.hitTest(Game.pendingPointer, this.width * 3 / 4 + 30, this.listY + offset, 15, 15)) {
                            this.handleKey(Canvas.KEY_NUM6);
                        }
                    }
                    offset += listItem.height;
                }
                return null;
            }
            return point;
        }
        if (Game.isLeftSoftKey(point)) {
            Game.pendingPointer = null;
            this.handleKey(-6);
            return null;
        }
        if (Game.isRightSoftKey(point)) {
            Game.pendingPointer = null;
            this.handleKey(-7);
            return null;
        }
        int offset = 0;
        int base = this.headerCount;
        for (int i = this.scrollStart; i < this.scrollStart + this.visibleCount && i < this.items.size(); ++i) {
            ListItem listItem = (ListItem)this.items.elementAt(i);
            if (!Game.hitTest(point, 0, this.listY + offset, Game.screenWidth, listItem.height)) {
                offset += listItem.height;
                continue;
            }
            if (this.selected != i - base) {
                this.selected = i - base;
                return null;
            }
            if (Game.hitTest(Game.touchPoint, this.width * 3 / 4 + 15, this.listY + offset, 15, 15)) {
                this.handleKey(Canvas.KEY_NUM4);
            } else if (Game.hitTest(Game.touchPoint, this.width * 3 / 4 + 30, this.listY + offset, 15, 15)) {
                this.handleKey(Canvas.KEY_NUM6);
            }
            return point;
        }
        return point;
    }

    private void applyKeyAction(int action, ListItem listItem) {
        if (action == Canvas.UP) {
            if (this.selected > 0) {
                --this.selected;
            } else {
                this.selected = this.items.size() - this.headerCount - 1;
            }
        } else if (action == Canvas.DOWN) {
            if (this.selected < this.items.size() - this.headerCount - 1) {
                ++this.selected;
            } else {
                this.selected = 0;
            }
        } else if (action == Canvas.LEFT || Game.holdLeft) {
            if (listItem.selectable && listItem.count > 0) {
                --listItem.count;
                ++this.score;
                listItem.link = "" + (Integer.parseInt(listItem.link) - 1);
            }
        } else if ((action == Canvas.RIGHT || Game.holdRight) && listItem.selectable && this.score > 0) {
            ++listItem.count;
            --this.score;
            listItem.link = "" + (Integer.parseInt(listItem.link) + 1);
        }
        // keep the selected row inside the visible range
        while (this.scrollStart > this.selected + this.headerCount) {
            --this.scrollStart;
        }
        int step = 0;
        while (this.lastDrawn + step < this.selected + this.headerCount) {
            ++this.scrollStart;
            ++step;
        }
    }

    public final byte processCommands(Vector vector) {
        return 0;
    }

    private int appendItems(String text, char style, int wrapWidth) {
        ListItem.styleOpen = false;
        ListItem.colorOpen = false;
        int position = 0;
        int addedHeight = 0;
        char baseStyle = style;
        ListItem.styleCarry = false;
        ListItem.colorCarry = false;
        while (position < text.length()) {
            ListItem listItem = new ListItem();
            position = listItem.layout(text, position, wrapWidth, style, baseStyle);
            style = ListItem.lastChar;
            addedHeight += listItem.height;
            this.totalHeight += listItem.height;
            this.items.addElement(listItem);
        }
        return addedHeight;
    }

    public final void parseContent(String text) {
        int end = TextUtil.headerEnd(text);
        int position = 5;
        while (position > 0 && position < end) {
            if (!text.startsWith("(c:", position)) {
                if (text.startsWith("(x:", position)) {
                    this.title = text.substring(position + 3, text.indexOf(')', position));
                } else if (text.startsWith("(b:", position)) {
                    this.scoreLabel = text.substring(position + 3, text.indexOf(')', position));
                } else if (text.startsWith("(g:", position)) {
                    this.historyGroup = text.charAt(position + 3);
                } else if (text.startsWith("(t:", position)) {
                    this.align = text.charAt(position + 3);
                } else if (text.startsWith("(p:", position)) {
                    this.score = Integer.parseInt(text.substring(position + 3, text.indexOf(')', position)));
                } else if (text.startsWith("(tou:", position)) {
                    this.background = text.substring(position + 5, text.indexOf(")", position));
                    if ("3".equals(this.background) || "5".equals(this.background) || "7".equals(this.background)) {
                        this.background = new StringBuffer("tou").append(this.background).toString();
                    } else {
                        this.background = null;
                    }
                }
            }
            position = text.indexOf(")", position) + 1;
        }
        if (this.historyGroup == '\u0000') {
            Game.history.removeAllElements();
        } else if (this.historyGroup == 'X') {
            this.historyGroup = '\u0000';
        } else {
            Game.pushHistory(text, this.historyGroup);
        }
        this.left = 10;
        this.width = Game.screenWidth - this.left * 2;
        // '\u001d' closes the title, '\u001e' closes the header text
        int titleEnd = text.indexOf('\u001d', end);
        if (titleEnd > -1) {
            this.titleItem = new ListItem();
            this.titleItem.layout(text.substring(end + 1, titleEnd), 0, 10000, '0', '0');
            this.titleHeight = this.titleItem.height + 5;
            this.totalHeight += this.titleHeight;
            end = titleEnd;
        } else {
            this.layoutMode = 1;
        }
        int headerEnd = text.indexOf("\u001e");
        if (headerEnd >= 0) {
            String headerText = text.substring(end + 1, headerEnd);
            this.totalHeight += this.appendItems(headerText, '0', this.width);
        } else {
            headerEnd = end;
        }
        Game.canvas.tokenize(text, headerEnd + 2, "|[");
        this.headerCount = this.items.size();
        this.scrollStart = this.headerCount;
        String token = null;
        while ((token = Game.canvas.nextToken()) != null) {
            ListItem listItem = new ListItem();
            int labelEnd = token.indexOf("]");
            listItem.link = token.substring(1, labelEnd);
            String itemText = token.substring(labelEnd + 1);
            // a trailing '\u001f' marks an item whose count cannot be changed
            if (itemText.charAt(itemText.length() - 1) == '\u001f') {
                itemText = itemText.substring(0, itemText.length() - 1);
                listItem.selectable = false;
            } else {
                listItem.selectable = true;
            }
            listItem.count = 0;
            int detailStart = itemText.indexOf("$");
            if (detailStart != -1) {
                String detailText = itemText.substring(detailStart + 1);
                itemText = itemText.substring(0, detailStart);
                listItem.detail = new TextPanel();
                listItem.detail.textWidth = Game.screenWidth - 14;
                listItem.detail.totalHeight += listItem.detail.appendText(detailText, '0', listItem.detail.textWidth);
                listItem.detail.mode = 0;
                listItem.detail.left = 7;
            } else {
                listItem.detail = null;
            }
            listItem.layout(itemText, 0, 1000, '0', '0');
            if (listItem.height < 20) {
                listItem.height = 20;
            }
            this.totalHeight += listItem.height;
            this.items.addElement(listItem);
        }
        this.selected = 0;
        this.scrollY = 10;
        this.viewBottom = this.scrollY + this.totalHeight;
        if (this.viewBottom < 60) {
            this.viewBottom = 60;
        }
        if (this.viewBottom > Game.screenHeight - 25) {
            this.viewBottom = Game.screenHeight - 25;
        }
        this.buttonLabels = TextUtil.makeSoftKeys("[]{ok}\u786e\u5b9a", "[cl]{del}\u8fd4\u56de");
    }

    static {
        MultiME.classLoaded("r");
    }

    public static void staticSuperCleaningRoutine() {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("r");
    }
}

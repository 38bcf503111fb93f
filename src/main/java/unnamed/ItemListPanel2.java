/*
 * Builds a point-allocation list from a config string and runs it as a dialog panel. parseConfig
 * fills items with intro text lines and then entries, each with a link label that holds an
 * integer, a count and an optional detail panel; an optional header is kept apart. paint draws the
 * entries in a clipped, scrolled area with minus and plus icons and the remaining points.
 * handleKey and handlePointer move the selection and shift points between the pool and each
 * entry's count. The left soft key sends the title and counts as a command, and the right one
 * cancels. paint records lastDrawnIndex, visibleCount and contentStartY, which the input handlers
 * read, so their hit tests and scrolling follow the last frame drawn.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * Panel that lists items and lets the user distribute points among them.
 */
public final class ItemListPanel2 implements Panel {
	/**
	 * Intro lines occupy indices 0..headerCount-1 and entries follow them, so the selected entry
	 * is at index selection + headerCount.
	 */
	public Vector items;
	public String title = null;
	public String buttonLabels[];
	public byte layoutMode; //1: no header item
	public int selection;
	public ListItem headerItem = null; //item header
	/**
	 * scrollY is the top of the content area and contentBottom its bottom; contentUsed is the
	 * running height during paint.
	 */
	public int scrollY, contentBottom, contentUsed,
			totalHeight; // item's top and bottom scroll range
	public int left, itemWidth, headerHeight; //item's header size
	public int scrollStart, headerCount,
			lastDrawnIndex; //item's items count.
	public int frameStyle; //-1 no border, -3 image frame, 100 filled box, other values framed box
	/**
	 * Makes paint push scrollY down by headerHeight only on its first call, leaving room for the
	 * header above the content.
	 */
	public boolean headerShown;
	public String scoreLabel = null;
	public char historyGroup, alignment = 'm'; //'c' centered, 'l' left, 'r' right, other full width
	public int visibleCount, upArrowY, downArrowY,
			contentStartY; // scroll up/down arrow pointer
	public String background = null;
	/**
	 * Pool of unassigned points; moving a point to an entry raises that entry's count and lowers
	 * this by one.
	 */
	public int points;

	static {
		MultiME.classLoaded("eh");
	}

	public ItemListPanel2() {
		super();
		itemWidth = Game.screenWidth - 20;
		background = null;
		items = new Vector();
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		if (this.background != null) {
			Game.canvas.drawTiled(g, background, 0, 0, Game.screenWidth, Game.screenHeight);
		}
		// draw header item
		if (this.headerItem != null && !this.headerShown) {
			this.scrollY += this.headerHeight;
			headerShown = true;
		}
		if (this.headerItem != null) {
			headerItem.state = 0;
			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			int itemX = left, itemW = itemWidth;
			int rectX = left;
			// 'c' centres the text in a full-width frame, while 'l' and 'r' shrink the frame to
			// the text at the left or right edge; the default 'm' keeps a full-width frame with
			// the text at left.
			switch (alignment) {
			case 'c':
				itemW = itemWidth;
				rectX = left;
				itemX = left + (itemWidth - headerItem.textWidth) / 2;
				break;
			case 'l':
				itemW = headerItem.textWidth;
				rectX = left;
				itemX = left;
				break;
			case 'r':
				itemW = headerItem.textWidth;
				rectX = left + (itemWidth - headerItem.textWidth);
				itemX = left + (itemWidth - headerItem.textWidth);
				break;
			}
			if (frameStyle != -1 && frameStyle != -3) {
				Game.canvas.drawFrame(g, rectX - 5, scrollY - this.headerHeight - 4,
						itemW + 10, this.headerHeight, 1);
			}

			// Text wider than the area is drawn from left at full width instead of aligned.
			if (headerItem.textWidth > itemWidth) {
				headerItem.maxWidth = itemWidth;
				headerItem.draw(g, 0x00FF0000 | 0x00FF00 | 0xFF, left, scrollY
						- this.headerHeight, true);
			} else {
				headerItem.maxWidth = itemW;
				headerItem.draw(g, 0x00FF0000 | 0x00FF00 | 0xFF, itemX, scrollY
						- this.headerHeight, false);
			}
		}
		//draw content container
		if (frameStyle == 100) {
			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			g.setColor(5786911);
			g.fillRect(left - 5, scrollY - 2, itemWidth + 10, contentBottom
					- scrollY + 2);
			g.setColor(16710297);
			g.drawRect(left - 5, scrollY - 2, itemWidth + 10, contentBottom
					- scrollY + 2);
		} else if (frameStyle == -3) {
			Game.canvas.drawTiled(g, "tou5", left, scrollY - 2, itemWidth,
					contentBottom - scrollY + 2);
		} else if (frameStyle != -1) {
			Game.canvas.drawFrame(g, left - 5, scrollY - 2, itemWidth + 10, contentBottom
					- scrollY + 4, 0);
		}
		// draw contents
		int index = 0;
		this.contentUsed = 0;
		g.setClip(left, scrollY, itemWidth, contentBottom - scrollY);
		visibleCount = 0;
		// Intro lines are always drawn first and never scroll.
		while (index < this.headerCount) {
			ListItem item = (ListItem) items.elementAt(index);
			item.maxWidth = itemWidth;
			item.draw(g, 0, left, scrollY + contentUsed, true);
			contentUsed += item.height;
			index++;
		}
		int headerRowsHeight = contentUsed;

		// scrollStart is the item index of the first entry drawn; entries between headerCount and
		// scrollStart are scrolled off above.
		if (index < scrollStart) {
			index = scrollStart;
		}
		contentStartY = scrollY + contentUsed;
		// The loop stops at the first entry that would not fit whole; visibleCount counts passes,
		// including the one that stops.
		while (contentUsed < contentBottom - scrollY) {
			visibleCount++;
			if (index >= items.size()) { //if reach the end
				break;
			}
			ListItem nextItem;
			(nextItem = (ListItem) items.elementAt(index)).maxWidth = itemWidth;
			if (scrollY + contentUsed + nextItem.height > contentBottom) {
				break;
			}
			g.setClip(left, scrollY, itemWidth, contentBottom - scrollY);
			ListItem item = (ListItem) items.elementAt(index);
			// The selected entry gets a highlight, and its detail panel is placed with its bottom
			// 28 px above the screen bottom.
			if (index == selection + headerCount) {
				g.setColor(11047272);
				g.fillRoundRect(left, scrollY + contentUsed, itemWidth,
						item.height, 5, 5);
				ContentPanel detail;
				if ((detail = item.contentDetail) != null) {
					detail.scrollY = Game.screenHeight - 28 - detail.totalHeight;
					detail.panelBottom = Game.screenHeight - 28;
					detail.paint(g);
				}
				item.highlighted = true;
			}
			// The label gets three quarters of the width less 12, and the right quarter holds the
			// link text and icons; with itemWidth 220 the link starts at x 165, the minus icon at
			// 180 and the plus at 195.
			item.maxWidth = itemWidth * 3 / 4 - 12;
			int rowY = scrollY + contentUsed;
			item.draw(g, 0, left, scrollY + contentUsed, index == selection
					+ headerCount);
			item.highlighted = false;
			contentUsed += item.height;

			g.setColor(0);
			g.drawString(item.link, itemWidth * 3 / 4 + 1, rowY + item.height
					/ 2 - Game.fontHeight / 2 + 1, Graphics.TOP | Graphics.LEFT);
			g.setColor(0x00FF0000 | 0x00FF00 | 0xFF);
			g.drawString(item.link, itemWidth * 3 / 4, rowY + item.height / 2
					- Game.fontHeight / 2, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, itemWidth, Game.screenHeight);
			if (item.selectable) {
				// The icons mirror applyKeyAction: minus only when this entry has points to give
				// back, plus only while points remain.
				if (item.count > 0) {
					Game.canvas.drawIcon(g, itemWidth * 3 / 4 + 15,
							rowY + item.height / 2 - 9, 43, false);
				}
				if (points > 0) {

					Game.canvas.drawIcon(g, itemWidth * 3 / 4 + 30,
							rowY + item.height / 2 - 9, 44, false);
				}
			}
			// lastDrawnIndex is the last entry fully drawn; applyKeyAction and the down arrow
			// depend on it.
			lastDrawnIndex = index++;
		}
		if (this.scoreLabel == null) {
			this.scoreLabel = "点数: ";
		}
		g.setColor(0);
		g.drawString(scoreLabel + points, Game.screenWidth / 2 + 1, Game.screenHeight - 1, Graphics.BOTTOM
				| Graphics.HCENTER);
		g.setColor(0x00FF0000 | 0x00FF00 | 0xFF);
		g.drawString(scoreLabel + points, Game.screenWidth / 2, Game.screenHeight - 2, Graphics.BOTTOM
				| Graphics.HCENTER);

		upArrowY = -1000;
		downArrowY = -1000;
		// Arrows appear only when the content exceeds the area; phase 0..3 from frameCount shifts
		// them by up to 3 px between frames.
		if (totalHeight > contentBottom - scrollY) {
			int phase = Game.frameCount % 4;
			if (scrollStart > headerCount) {
				upArrowY = scrollY + headerRowsHeight - phase + 3;
				Game.canvas.drawArrow(g, itemWidth, this.upArrowY, 2);
			}
			if (lastDrawnIndex < items.size() - 1) {
				downArrowY = contentBottom - 12 + phase;
				Game.canvas.drawArrow(g, itemWidth, this.downArrowY, 3);
			}
		}
		// Uses elements 1 and 3 of the array from TextUtil.makeSoftKeys.
		Game.canvas.drawSoftKeys(g, buttonLabels[1], buttonLabels[3], this.layoutMode == 2);
		// Clears ListItem's static style and color flags after the frame, as appendItems does
		// before layout.
		ListItem.styleOpen = false;
		ListItem.colorOpen = false;
	}

	/**
	 * Returns 0xFFFFFC18, which is -1000, whatever the key.
	 */
	public final int handleKey(int keyCode) {
		int action = Game.mapKey(keyCode);
		// Right soft key cancels: it restores the saved page when historyGroup is set, then closes the
		// panel.
		if (keyCode == -7) {
			if (historyGroup > 0) {
				Game.goBack(title, historyGroup);
			}
			Game.execute("cl");
			Game.dialog.panels.removeElement(this);
			Game.dialog.active = false;
		} else if (keyCode == -6) {
			String command = this.title + " ";
			ListItem item = null;
			for (int i = this.headerCount; i < this.items.size(); i++) {
				item = (ListItem) this.items.elementAt(i);
				command = command + item.count + ",";
			}
			Game.execute(command);
			Game.dialog.panels.removeElement(this);
			Game.dialog.active = false;
		} else {
			// Other keys act on the selected entry, so items must hold at least one entry here.
			applyKeyAction(action, (ListItem) this.items.elementAt(this.selection
					+ this.headerCount));
		}
		return 0xFFFFFC18;
	}

	/**
	 * Returns null when the tap is consumed and the point otherwise; with a null point it tests
	 * Game.pendingPointer against the selected entry's icons instead.
	 */
	public final int[] handlePointer(int[] point) {
		if (point != null) {
			if (Game.isLeftSoftKey(point)) {
				Game.pendingPointer = null;
				handleKey(-6);
				return null;
			} else if (Game.isRightSoftKey(point)) {
				Game.pendingPointer = null;
				handleKey(-7);
				return null;
			}
			int offset = 0;
			// Rows are located by summing heights from contentStartY, matching where paint placed
			// them.
			for (int i = this.scrollStart; i < this.scrollStart + visibleCount && i < items.size(); i++) {
				ListItem item = (ListItem) items.elementAt(i);
				if (Game.hitTest(point, 0, contentStartY + offset, Game.screenWidth, item.height)) {
					// A tap on another row only selects it; on the selected row, the 15x15 minus
					// and plus boxes at the icons' offsets are tested against Game.touchPoint.
					if (selection != i - headerCount) {
						selection = i - headerCount;
						return null;
					} else {
						if (Game.hitTest(Game.touchPoint, itemWidth * 3 / 4 + 15,
								contentStartY + offset, 15, 15)) {
							// Taps take the same path as the 4 and 6 keys.
							handleKey(Canvas.KEY_NUM4);
						} else if (Game.hitTest(Game.touchPoint, itemWidth * 3 / 4 + 30,
								contentStartY + offset, 15, 15)) {
							handleKey(Canvas.KEY_NUM6);
						}
						break;
					}

				}
				offset += item.height;
			}
		} else {
			if (Game.pendingPointer != null) {
				int offset = 0;
				for (int i = scrollStart; i < items.size(); i++) {
					ListItem item = (ListItem) items.elementAt(i);
					if (selection == i - headerCount) {
						if (Game.hitTest(Game.pendingPointer, itemWidth * 3 / 4 + 15, contentStartY
								+ offset, 15, 15)) {
							handleKey(Canvas.KEY_NUM4);
						}
						if (Game.hitTest(Game.pendingPointer, itemWidth * 3 / 4 + 30,
								contentStartY + offset, 15, 15)) {
							handleKey(Canvas.KEY_NUM6);
						}
					}
					offset += item.height;
				}
				return null;
			}
		}
		return point;
	}

	private void applyKeyAction(int action, ListItem item) {
		if (action == Canvas.UP) {
			if (selection > 0) {
				selection--;
			} else {
				selection = items.size() - headerCount - 1; // 移动到最后一项
			}
		} else if (action == Canvas.DOWN) {
			if (selection < items.size() - headerCount - 1) {
				selection++;
			} else {
				selection = 0; // 移动到第一项
			}
		} else if (action == Canvas.LEFT || Game.holdLeft) {
			if (item.selectable && item.count > 0) {
				item.count--;
				points++;
				item.link = ("" + (Integer.parseInt(item.link) - 1));
			}
		} else if (action == Canvas.RIGHT || Game.holdRight) {
			if (item.selectable && points > 0) {
				item.count++;
				points--;
				item.link = ("" + (Integer.parseInt(item.link) + 1));
			}
		}
		// Keeps the selection on screen: it scrolls up until the first drawn entry is the selected
		// one, or down by how far the selection lies past lastDrawnIndex; e.g. lastDrawnIndex 7
		// and a selected index of 9 add 2 to scrollStart.
		while (scrollStart > selection + headerCount) {
			scrollStart--;
		}
		for (int i = 0; lastDrawnIndex + i < selection + headerCount; i++) {
			scrollStart++;
		}
	}

	public final byte processCommands(Vector q) {
		return 0;
	}

	/**
	 * Lays text out into consecutive ListItems wrapped at wrapWidth and returns the summed height
	 * of the items it adds.
	 */
	private int appendItems(String text, char baseStyle, int wrapWidth) {
		int position = 0;
		char style = baseStyle;
		ListItem item = null;

		int addedHeight = 0;
		// Clears ListItem's static carry flags so this layout does not continue a previous one.
		ListItem.styleOpen = false;
		ListItem.colorOpen = false;
		ListItem.styleCarry = false;
		ListItem.colorCarry = false;
		while (position < text.length()) {
			// layout consumes text from position and returns the next offset, and alignment carries
			// over through ListItem.lastChar.
			position = (item = new ListItem()).layout(text, position, wrapWidth,
					style, baseStyle);
			style = ListItem.lastChar;
			addedHeight += item.height;
			this.totalHeight += item.height;
			// 将头与内容文本加到items中
			items.addElement(item);
		}
		return addedHeight;
	}

	/**
	 * Reads options of the form (k:value) from offset 5 up to TextUtil.headerEnd, then the
	 * optional header, the intro text and the entries; e.g. "(p:10)" sets points to 10.
	 */
	public final void parseConfig(String data) {
		int bodyStart = TextUtil.headerEnd(data);
		int pos = 5;
		while (pos > 0 && pos < bodyStart) {
			if (data.startsWith("(c:", pos)) {
				;
			} else if (data.startsWith("(x:", pos)) {
				title = data.substring(pos + 3, data.indexOf(')', pos));
			} else if (data.startsWith("(b:", pos)) {
				scoreLabel = data.substring(pos + 3, data.indexOf(')', pos));
			} else if (data.startsWith("(g:", pos)) {
				historyGroup = data.charAt(pos + 3);
			} else if (data.startsWith("(t:", pos)) {
				alignment = data.charAt(pos + 3); //'c' centered, 'l' left, 'r' right
			} else if (data.startsWith("(p:", pos)) {
				points = Integer.parseInt(data.substring(pos + 3, data.indexOf(
						')', pos)));
			} else if (data.startsWith("(tou:", pos)) {
				// Only 3, 5 or 7 give a background, namely tou3, tou5 or tou7.
				background = data.substring(pos + 5, data.indexOf(")", pos));
				if ("3".equals(background) || "5".equals(background)
						|| "7".equals(background)) {
					background = "tou" + background;
				} else {
					background = null; // not supported images
				}
			}
			// Moves past the next ')'; when none is left, indexOf gives -1, pos becomes 0 and the
			// loop ends.
			pos = data.indexOf(")", pos) + 1;
		}
		// historyGroup 0 clears all saved pages, 'X' means neither save nor restore, and any other key
		// saves this data under it.
		if (this.historyGroup == 0) {
			Game.history.removeAllElements();
		} else if (this.historyGroup == 'X') {
			this.historyGroup = 0;
		} else {
			Game.pushHistory(data, historyGroup);
		}
		left = 10;
		itemWidth = Game.screenWidth - left * 2;
		int prefixEnd;
		if ((prefixEnd = data.indexOf('\u001d', bodyStart)) > -1) { // if find "\u001d"
			headerItem = new ListItem(); // header item
			headerItem.layout(data.substring(bodyStart + 1, prefixEnd), 0, 10000,
					'0', '0');
			headerHeight = headerItem.height + 5;
			totalHeight += headerHeight;
			bodyStart = prefixEnd;
		} else { // no header item
			layoutMode = 1;
		}
		if ((prefixEnd = data.indexOf("\u001e")) >= 0) {
			String headerText = data.substring(bodyStart + 1, prefixEnd);
			totalHeight += appendItems(headerText, '0', itemWidth);
		} else {
			prefixEnd = bodyStart;
		}
		Game.canvas.tokenize(data, prefixEnd + 2, "|[");
		this.headerCount = this.items.size();
		this.scrollStart = headerCount;
		ListItem item;
		while ((data = Game.canvas.nextToken()) != null) {
			item = new ListItem();
			prefixEnd = data.indexOf("]");

			item.link = data.substring(1, prefixEnd);

			if ((data = data.substring(prefixEnd + 1)).charAt(data.length() - 1) == '\u001f') {
				data = data.substring(0, data.length() - 1);
				item.selectable = false;
			} else {
				item.selectable = true;
			}
			item.count = 0;

			if ((prefixEnd = data.indexOf("$")) != -1) //存入$之后的内容
			{
				String detailText = data.substring(prefixEnd + 1);
				data = data.substring(0, prefixEnd);
				item.contentDetail = new ContentPanel();
				item.contentDetail.panelWidth = Game.screenWidth - 14;
				item.contentDetail.totalHeight += item.contentDetail.addTextLines(detailText, '0',
						item.contentDetail.panelWidth);
				item.contentDetail.kind = 0;
				item.contentDetail.marginX = 7;
			} else {
				item.contentDetail = null;
			}
			// Entries are laid out with width 1000 and are at least 20 px high.
			item.layout(data, 0, 1000, '0', '0');
			if (item.height < 20) {
				item.height = 20;
			}
			totalHeight += item.height;
			items.addElement(item);
		}
		selection = 0;
		// contentBottom is clamped to 60..screenHeight-25; e.g. screenHeight 320 and totalHeight
		// 400 give 410, clamped to 295.
		scrollY = 10;
		this.contentBottom = scrollY + totalHeight;
		if (contentBottom < 60) {

			contentBottom = 60;
		}
		if (contentBottom > Game.screenHeight - 25) {
			contentBottom = Game.screenHeight - 25;
		}
		buttonLabels = TextUtil.makeSoftKeys("[]{ok}确定", "[cl]{del}返回");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("eh");
	}

	public static void staticSuperCleaningRoutine() {
	}

}

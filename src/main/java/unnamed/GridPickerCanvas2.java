/*
 * Full-screen picker that lays faces out in cells of 3x3 and lets the user choose one by touch, by
 * arrow keys or by two digit keys, writing the choice into the owner's selectedIndex. The
 * constructor derives the layout. paint draws the cells, cursors, shortcut hint and the confirm
 * and return buttons from that layout, and pointerPressed and __keyPressed reuse the same geometry
 * for hit tests and moves. selectedBlock, selectedPosition and owner.selectedIndex are updated
 * together on each tap and key path. Confirming calls owner.commit() and then opens
 * owner.returnTarget, while returning opens it without committing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Shows blockCount cells of 3x3 faces. selectedBlock is the cell index and selectedPosition the
 * 0..8 position inside it, so the face index is selectedBlock*9 + selectedPosition.
 */
public final class GridPickerCanvas2 extends Canvas implements PublicKeys {
	/**
	 * Holds selectedIndex, which this canvas writes, plus the flags, labelLift, returnTarget and
	 * commit() that it reads.
	 */
	private final KeypadModel owner;
	/**
	 * Vertical shift added to every cell's y; the UP and DOWN keys pan it by 5 and paint then
	 * clamps or centres it.
	 */
	public int scrollOffset;
	public int screenWidth;

	public int selectedBlock, selectedPosition;
	/**
	 * keyPitch is the step between faces inside a cell, an 18 px face plus a 1 px gap, so three
	 * faces take 57 of a cell's 59 px.
	 */
	public int keyPitch;
	public int blockPitch, blockCount;
	public int columns;
	public int originX;
	/**
	 * paint compares this with the screen height to decide between scrolling and centring.
	 */
	public int gridHeight;
	/**
	 * Last key code after remapping; -1000 means no key is pending and is restored at the end of
	 * each press.
	 */
	public int lastKey;
	/**
	 * True when the next digit picks a cell, false when it picks the face inside the cell already
	 * chosen.
	 */
	public boolean awaitingFirstDigit;
	static {
		MultiME.classLoaded("ei");
	}

	public GridPickerCanvas2(KeypadModel owner) {
		super();
		this.owner = owner;
		scrollOffset = 0;

		screenWidth = Game.screenWidth;
		this.keyPitch = 19;
		this.blockPitch = 59;
		blockCount = 6;
		// At most 3 cells go across; e.g. screenWidth 240 gives 240/59 = 4, capped to 3, and
		// originX = (240-177)/2 = 31. A screen narrower than blockPitch leaves columns at 0, and
		// the later divisions by it fail.
		columns = screenWidth / blockPitch > 3 ? 3 : screenWidth / blockPitch;
		originX = (screenWidth - columns * blockPitch) / 2;
		awaitingFirstDigit = true;
		// Rows of cells times blockPitch, plus room for the shortcut line; 6 cells in 3 columns take
		// 2 rows, 118 px.
		gridHeight = ((blockCount - 1) / columns + 1) * blockPitch + Game.fontHeight + 4;
		lastKey = -1000;

		setFullScreenMode(true);

	}

	public final void paint(Graphics g) {
		g.setFont(Game.font);
		// The order of the clamps matters: the first two keep a taller grid on screen, and the
		// last overrides both to centre a shorter grid; e.g. screenHeight 320 and gridHeight 138
		// give scrollOffset 91.
		if (scrollOffset > 0) { //scroll up
			scrollOffset = 0;
		}
		if (scrollOffset < Game.screenHeight - gridHeight && Game.screenHeight < gridHeight) { //scroll down
			scrollOffset = Game.screenHeight - gridHeight;
		}
		if (gridHeight < Game.screenHeight) {
			scrollOffset = (Game.screenHeight - gridHeight) / 2; //center
		}
		// draw the grid
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		g.setColor(0x00FF0000 | 0x00FF00 | 0xFF);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		// Cell i sits in column i % columns and row i / columns; with 3 columns, cell 4 is drawn
		// at originX+59 and y 61+scrollOffset.
		for (int i = 0; i < blockCount; i++) {
			int blockX = originX + i % columns * blockPitch,
					blockY = i / columns * blockPitch + 2 + scrollOffset;
			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			g.setColor(6054237);
			g.drawRect(blockX - 2, blockY - 2, blockPitch, blockPitch);
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 3; k++) {
					int index = i * 9 + j * 3 + k; //the index in original array
					// Only the inner loop breaks, but every later row has larger indices and
					// breaks at once, so no face at or past keyCount is drawn.
					if (index >= KeypadModel.keyCount) {
						break;
					}
					// Faces from 18 on come from the face strip: the clip shows 18x18 px and the
					// strip is shifted left by (index-18)*18, so index 20 shows its third 18 px
					// slot.
					if (index < 18) {
						Game.canvas.drawIcon(g, blockX + k * keyPitch, blockY + j
								* keyPitch, i * 9 + j * 3 + k, true);
					} else {
						g.setClip(blockX + k * keyPitch, blockY + j * keyPitch,
								18, 18);
						g.drawImage(Game.getImage("face"), //face image strip
								blockX + k * keyPitch - (index - 18) * 18,
								blockY + j * keyPitch,
								Graphics.TOP | Graphics.LEFT);
					}
					// After a first digit, each other face in the chosen cell gets a cursor
					// carrying j*3+k+1, which is the digit that selects it as the second key.
					if (owner.selectedIndex >= 0 && this.selectedBlock == i && index != owner.selectedIndex && !this.awaitingFirstDigit) {
						Game.canvas.drawCursor(g, blockX + k * keyPitch, blockY + j * keyPitch, j * 3 + k + 1);
					}
					// The selected face gets three nested outlines.
					if (owner.selectedIndex == index) {
						g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
						g.setColor(15469541);
						g.drawRect(blockX + k * keyPitch, blockY + j
								* keyPitch, 17, 17);
						g.setColor(0x000000);
						g.drawRect(blockX + k * keyPitch - 1, blockY + j
								* keyPitch - 1, 19, 19);
						g.drawRect(blockX + k * keyPitch + 1, blockY + j
								* keyPitch + 1, 15, 15);
					}
				}
			}
		}
		g.setClip(0, 0, this.screenWidth, Game.screenHeight);
		g.setColor(0x000000); //use black
		// Drawn on the line reserved at the bottom of gridHeight, so it scrolls with the grid.
		if (owner.showHint && owner.selectedIndex >= 0 && !owner.hintHidden) { //show shortcut
			// display "快捷键：24"
			g.drawString("快捷键：" + (selectedBlock + 1) + (selectedPosition + 1), 0, gridHeight
					- Game.fontHeight - 2 + scrollOffset, Graphics.TOP | Graphics.LEFT);
		}
		// Measured once and reused for both buttons' widths and for the return button's position.
		int labelWidth = Game.font.stringWidth("确定");
		// draw confirm button

		Game.canvas.drawButtonBox(g, 2, Game.screenHeight - Game.fontHeight - 4, labelWidth + 12 + 16,
				Game.fontHeight + 4);

		Game.canvas.drawIcon(g, 6, Game.screenHeight - 19, 34, false); //CONFIRM button

		g.setColor(0x000000); //shadow
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		// labelLift lifts the labels; a black copy one pixel right and down forms the shadow.
		g.drawString("确定", 27, Game.screenHeight - Game.fontHeight - 1 + 1 - owner.labelLift,
				Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00FF0000 | 0x00FF00 | 0xFF);
		g.drawString("确定", 26, Game.screenHeight - Game.fontHeight - 1 - owner.labelLift,
				Graphics.TOP | Graphics.LEFT);

		// The return button mirrors the confirm button at the right edge, with the same width
		// labelWidth+28.
		int rightX = this.screenWidth - 2 - labelWidth - 12 - 16;
		Game.canvas.drawButtonBox(g, rightX, Game.screenHeight - Game.fontHeight - 4, labelWidth + 12 + 16,
				Game.fontHeight + 4);

		Game.canvas.drawIcon(g, rightX + 4, Game.screenHeight - 19, 35, false); //RETURN button

		g.setColor(0x000000);
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		g.drawString("返回", rightX + 24 + 1,
				Game.screenHeight - Game.fontHeight - 1 + 1 - owner.labelLift, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00FF0000 | 0x00FF00 | 0xFF);
		g.drawString("返回", rightX + 24, Game.screenHeight - Game.fontHeight - 1 - owner.labelLift,
				Graphics.TOP | Graphics.LEFT);
	}


	/**
	 * Forwards to MultiME; this canvas's own key handling is in __keyPressed, which nothing in
	 * this class calls.
	 */
	public void keyPressed(int keyCode) {
		MultiME.globalKeyPressed(this, keyCode);
	}


	/**
	 * Repeats paint's layout to find the tapped face, each with an 18x18 hit box at its drawn
	 * position.
	 */
	public final void pointerPressed(int x, int y) {
		int[] point = new int[2];
		point[0] = x;
		point[1] = y;

		for (int block = 0; block < blockCount; block++) {
			int blockX = originX + block % columns * blockPitch;
			int blockY = block / columns * blockPitch + 2 + scrollOffset;
			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 3; col++) {
					int index = block * 9 + row * 3 + col;
					if (index >= KeypadModel.keyCount) {
						break;
					} else if (Game.hitTest(point, blockX + col * keyPitch, blockY
							+ row * keyPitch, 18, 18)) {
						// A first tap only selects the face; a second tap on the selected face
						// confirms it, just as the confirm button does.
						if (owner.selectedIndex != index) {

							owner.selectedIndex = index;
							selectedBlock = block;
							selectedPosition = row * 3 + col;
							repaint();
						} else {
							owner.commit();
							Game.openScreen(owner.returnTarget);
						}
						// Leaves only the column loop; faces 18 px wide at a pitch of 19 do not
						// overlap, so no other face can match the same point.
						break;
					}
				}
			}
		}
		// The hit areas are fixed 60x30 boxes in the bottom corners, not the drawn button widths;
		// the left box confirms, and the right box returns without committing.
		if (Game.hitTest(point, 0, Game.screenHeight - Game.fontHeight -4, 60, 30)) {
			owner.commit();
			Game.openScreen(owner.returnTarget);
		} else if (Game.hitTest(point, Game.screenWidth - 60, Game.screenHeight
				- Game.fontHeight - 4, 60, 30)){
			Game.openScreen(owner.returnTarget);
		}
	}

	public final void pointerReleased(int x, int y) {

	}

	/**
	 * Repeats the registration done by the static initializer.
	 */
	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ei");
	}

	/**
	 * Digits are handled first, then arrows, then the soft keys and fire; every path ends with a
	 * repaint and lastKey set back to -1000.
	 */
	public void __keyPressed(int keyCode) {
		this.lastKey = keyCode;
		// 支持纯字母输入
		if (owner.numericMode) {
			if (lastKey == 117) {
				lastKey = Canvas.KEY_STAR;
			} else if (lastKey == 106) {
				lastKey = Canvas.KEY_POUND;
			} else if (lastKey == 109) {
				lastKey = Canvas.KEY_NUM0;
			} else if (lastKey == 114) {
				lastKey = Canvas.KEY_NUM1;
			} else if (lastKey == 116) {
				lastKey = Canvas.KEY_NUM2;
			} else if (lastKey == 121) {
				lastKey = Canvas.KEY_NUM3;
			} else if (lastKey == 102) {
				lastKey = Canvas.KEY_NUM4;
			} else if (lastKey == 103) {
				lastKey = Canvas.KEY_NUM5;
			} else if (lastKey == 104) {
				lastKey = Canvas.KEY_NUM6;
			} else if (lastKey == 118) {
				lastKey = Canvas.KEY_NUM7;
			} else if (lastKey == 98) {
				lastKey = Canvas.KEY_NUM8;
			} else if (lastKey == 110) {
				lastKey = Canvas.KEY_NUM9;
			}
		}
		int action = Game.mapKey(lastKey); //游戏操作
		// KEY_NUM1..KEY_NUM9 are consecutive codes, so lastKey - KEY_NUM1 gives 0..8; the digits 2
		// then 4 pick cell 1, position 3, face 12, and confirm it, matching the hint "24".
		if (lastKey >= Canvas.KEY_NUM1 && lastKey <= Canvas.KEY_NUM9) //from 1 to 9
		{
			// The first digit only previews: it keeps the previous selectedPosition and clamps
			// both the cell and the face to the last ones.
			if (awaitingFirstDigit) {
				selectedBlock = lastKey - Canvas.KEY_NUM1;
				if (selectedBlock >= blockCount) {
					selectedBlock = blockCount - 1; //the edge
				}
				awaitingFirstDigit = false;
				owner.selectedIndex = selectedBlock * 9 + selectedPosition;
				// E.g. if keyCount were 50, cell 5 with position 8 gives 53, which is clamped to
				// face 49 at position 4.
				if (owner.selectedIndex >= KeypadModel.keyCount) {
					owner.selectedIndex = KeypadModel.keyCount - 1;
					selectedBlock = blockCount - 1;
					selectedPosition = KeypadModel.keyCount - selectedBlock * 9 - 1;
				}
			} else {
				// The second digit completes the choice and confirms at once, and it re-arms
				// awaitingFirstDigit for the next entry.
				selectedPosition = lastKey - Canvas.KEY_NUM1;
				awaitingFirstDigit = true;
				owner.selectedIndex = selectedBlock * 9 + selectedPosition;
				if (owner.selectedIndex >= KeypadModel.keyCount) {
					// 把选择调整为最后一个.
					owner.selectedIndex = KeypadModel.keyCount - 1;
					selectedBlock = blockCount - 1;
					selectedPosition = KeypadModel.keyCount - selectedBlock * 9 - 1;
				}
				// 选择确认
				owner.commit();
				Game.openScreen(owner.returnTarget);
			}
			repaint();
			lastKey = -1000;
			return;
		}
		// The arrows treat all cells as one large face grid and cross into neighbouring cells at
		// cell edges.
		if (action == Canvas.UP) {
			scrollOffset += 5; //panY
			// On the top face row of a top-row cell, only the pan applies.
			if (selectedBlock < columns && selectedPosition < 3) {
				repaint();
				lastKey = -1000;
				return;
			}
			// Moving above row 0 of a cell enters the cell above at its bottom row; e.g. cell 4
			// position 1 becomes cell 1 position 7.
			if ((selectedPosition -= 3) < 0) {
				selectedBlock -= columns;
				selectedPosition += 9;
			}
		}
		if (action == Canvas.DOWN) {
			// Only a grid taller than the screen pans.
			if (gridHeight > Game.screenHeight) {
				scrollOffset -= 5; //panY
			}
			selectedPosition += 3;
			// A move past the last face, or out of a cell in the last cell row, is undone; from
			// the second-to-last row with no cell directly below, it jumps to the first cell of
			// the last row at position 0.
			if (selectedBlock * 9 + selectedPosition >= KeypadModel.keyCount) {
				selectedPosition -= 3;
			} else if (selectedPosition > 8) {
				if (selectedBlock / columns == (blockCount - 1) / columns) {
					selectedPosition -= 3;
				} else if (selectedBlock / columns == (blockCount - 1) / columns - 1) {
					if (selectedBlock + columns >= blockCount) {
						selectedBlock = (blockCount / columns) * columns;
						selectedPosition = 0;
					} else {
						selectedBlock += columns;
						selectedPosition -= 9;
					}
				} else {
					// E.g. with 3 columns, cell 1 position 7 becomes cell 4 position 1.
					selectedBlock += columns;
					selectedPosition -= 9;
				}
			}
		}
		if (action == Canvas.LEFT) {
			// From a face's left column the cursor goes to the previous cell in the row, so cell 4
			// position 3 becomes cell 3 position 5. From position 0 of a row's first cell it goes
			// to position 8 of the previous cell, staying at cell 0 position 0. Otherwise it wraps
			// to the row's last cell one face row up, so cell 3 position 3 becomes cell 5 position
			// 2.
			if ((selectedPosition) % 3 == 0) {
				if (selectedBlock % columns != 0) {
					selectedBlock--;
					selectedPosition += 2;
				} else if (selectedPosition == 0) {
					if (--selectedBlock < 0) {
						selectedBlock = 0;
					} else {
						selectedPosition = 8;
					}
				} else {
					selectedBlock = selectedBlock + columns - 1 >= blockCount ? blockCount - 1
							: selectedBlock + columns - 1; //当向左一格时，处于下一行的
					//最后一个，但却到了最后一行
					selectedPosition--;
				}
			} else {
				selectedPosition--;
			}
		}
		if (action == Canvas.RIGHT) {
			// Nothing moves from the last face.
			if (selectedBlock * 9 + selectedPosition == KeypadModel.keyCount - 1) { //the end
				repaint();
				lastKey = -1000;
				return;
			}
			// This mirrors LEFT: the cursor goes to the next cell in the row with the position
			// lowered by 2, and from position 8 of a row's last cell to position 0 of the next
			// cell, clamped at the last cell. Otherwise it goes back to the row's first cell one
			// face row down, so cell 2 position 2 becomes cell 0 position 3.
			if ((selectedPosition) % 3 == 2) {
				if (selectedBlock % columns != columns - 1) {
					selectedBlock++;
					selectedPosition -= 2;
				} else if (selectedPosition == 8) {
					if (++selectedBlock >= blockCount) {
						selectedBlock = blockCount - 1;
					} else {
						selectedPosition = 0;
					}
				} else {
					selectedBlock = selectedBlock - columns + 1 < 0 ? 0 : selectedBlock - columns
							+ 1; //如果原来在左上角一个，现在就在右上角
					selectedPosition++;
				}
			} else {
				selectedPosition++;
			}
		}
		// The recomputed index is clamped into 0..keyCount-1.
		owner.selectedIndex = selectedBlock * 9 + selectedPosition; //convert to the physical position
		if (owner.selectedIndex >= KeypadModel.keyCount) {
			// 把选择调整为最后一个.
			owner.selectedIndex = KeypadModel.keyCount - 1;
			selectedBlock = blockCount - 1;
			selectedPosition = KeypadModel.keyCount - 1 - selectedBlock * 9;
		}
		if (owner.selectedIndex < 0) {
			owner.selectedIndex = 0;
			repaint();
		}
		// The right soft key returns without committing, while the left soft key or fire commits
		// first.
		if (lastKey == -7) { //soft key
			Game.openScreen(owner.returnTarget);
		} else if (lastKey == -6 || action == Canvas.FIRE) { //soft key or fire
			// 选择确认
			owner.commit();
			Game.openScreen(owner.returnTarget);
		}
		repaint();
		lastKey = -1000;

	}
	/**
	 * Forwards to MultiME in the same way as keyPressed.
	 */
	public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);
	}

	public void __keyRepeated(int keyCode) {
	}

	public void keyReleased(int keyCode){
		MultiME.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased(int keyCode) {
	}

	public static void staticSuperCleaningRoutine() {
	}
}

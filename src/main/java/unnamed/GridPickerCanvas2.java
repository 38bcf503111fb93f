package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Shows cellCount cells of 3x3 faces. selRow is the cell index and selCol the 0..8 position inside
 * it, so the face index is selRow*9 + selCol.
 */
public final class GridPickerCanvas2 extends Canvas implements PublicKeys {
	private final KeypadModel model;
	public int scrollOffset;
	public int screenWidth;

	public int selRow, selCol;
	public int cellStep;
	public int cellSize, cellCount;
	public int columns;
	public int gridLeft;
	public int contentHeight;
	public int lastKey;
	public boolean typingTens;
	static {
		MultiME.classLoaded("ei");
	}

	public GridPickerCanvas2(KeypadModel model) {
		super();
		this.model = model;
		scrollOffset = 0;

		screenWidth = Game.screenWidth;
		this.cellStep = 19;
		this.cellSize = 59;
		cellCount = 6;
		// At most 3 cells go across; e.g. screenWidth 240 gives 240/59 = 4, capped to 3, and
		// gridLeft = (240-177)/2 = 31. A screen narrower than cellSize leaves columns at 0, and
		// the later divisions by it fail.
		columns = screenWidth / cellSize > 3 ? 3 : screenWidth / cellSize;
		gridLeft = (screenWidth - columns * cellSize) / 2;
		typingTens = true;
		// Rows of cells times cellSize, plus room for the shortcut line; 6 cells in 3 columns take
		// 2 rows, 118 px.
		contentHeight = ((cellCount - 1) / columns + 1) * cellSize + Game.fontHeight + 4;
		lastKey = -1000;

		setFullScreenMode(true);

	}

	public final void paint(Graphics g) {
		g.setFont(Game.font);
		// scrollOffset is kept in range here, not where keys change it: never positive, never past
		// the content end, and centered when the content fits.
		if (scrollOffset > 0) { //scroll up
			scrollOffset = 0;
		}
		if (scrollOffset < Game.screenHeight - contentHeight && Game.screenHeight < contentHeight) { //scroll down
			scrollOffset = Game.screenHeight - contentHeight;
		}
		if (contentHeight < Game.screenHeight) {
			scrollOffset = (Game.screenHeight - contentHeight) / 2; //center
		}
		// draw the grid
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		g.setColor(0x00FF0000 | 0x00FF00 | 0xFF);
		g.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
		for (int i = 0; i < cellCount; i++) {
			int cellX = gridLeft + i % columns * cellSize,
					cellY = i / columns * cellSize + 2 + scrollOffset;
			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
			g.setColor(6054237);
			g.drawRect(cellX - 2, cellY - 2, cellSize, cellSize);
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 3; k++) {
					int index = i * 9 + j * 3 + k; //the index in original array
					if (index >= KeypadModel.keyCount) {
						break;
					}
					// The first 18 faces come from the icon set. Later ones are 18 px frames of
					// the "face" strip, clipped to one frame and shifted left; e.g. index 20
					// shifts by 36.
					if (index < 18) {
						Game.canvas.drawIcon(g, cellX + k * cellStep, cellY + j
								* cellStep, i * 9 + j * 3 + k, true);
					} else {
						g.setClip(cellX + k * cellStep, cellY + j * cellStep,
								18, 18);
						g.drawImage(Game.getImage("face"), //face image strip
								cellX + k * cellStep - (index - 18) * 18,
								cellY + j * cellStep,
								Graphics.TOP | Graphics.LEFT);
					}
					// After the first digit picks a cell, its other faces show the digit 1..9 that
					// picks them.
					if (model.selectedIndex >= 0 && this.selRow == i && index != model.selectedIndex && !this.typingTens) {
						Game.canvas.drawCursor(g, cellX + k * cellStep, cellY + j * cellStep, j * 3 + k + 1);
					}
					if (model.selectedIndex == index) {
						g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
						g.setColor(15469541);
						g.drawRect(cellX + k * cellStep, cellY + j
								* cellStep, 17, 17);
						g.setColor(0x000000);
						g.drawRect(cellX + k * cellStep - 1, cellY + j
								* cellStep - 1, 19, 19);
						g.drawRect(cellX + k * cellStep + 1, cellY + j
								* cellStep + 1, 15, 15);
					}
				}
			}
		}
		g.setClip(0, 0, this.screenWidth, Game.screenHeight);
		g.setColor(0x000000); //use black
		// The shortcut is the two keys that reselect this face: cell number, then position, both
		// counted from 1.
		if (model.showHint && model.selectedIndex >= 0 && !model.hintHidden) { //show shortcut
			// display "快捷键：24"
			g.drawString("快捷键：" + (selRow + 1) + (selCol + 1), 0, contentHeight
					- Game.fontHeight - 2 + scrollOffset, Graphics.TOP | Graphics.LEFT);
		}
		int fontWidth = Game.font.stringWidth("确定");
		// draw confirm button

		Game.canvas.drawButtonBox(g, 2, Game.screenHeight - Game.fontHeight - 4, fontWidth + 12 + 16,
				Game.fontHeight + 4);

		Game.canvas.drawIcon(g, 6, Game.screenHeight - 19, 34, false); //CONFIRM button

		g.setColor(0x000000); //shadow
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		// pressOffset lifts the labels; a black copy one pixel right and down forms the shadow.
		g.drawString("确定", 27, Game.screenHeight - Game.fontHeight - 1 + 1 - model.labelLift,
				Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00FF0000 | 0x00FF00 | 0xFF);
		g.drawString("确定", 26, Game.screenHeight - Game.fontHeight - 1 - model.labelLift,
				Graphics.TOP | Graphics.LEFT);

		// The return button mirrors the confirm button at the right edge, with the same width
		// fontWidth+28.
		int winX = this.screenWidth - 2 - fontWidth - 12 - 16;
		Game.canvas.drawButtonBox(g, winX, Game.screenHeight - Game.fontHeight - 4, fontWidth + 12 + 16,
				Game.fontHeight + 4);

		Game.canvas.drawIcon(g, winX + 4, Game.screenHeight - 19, 35, false); //RETURN button

		g.setColor(0x000000);
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		g.drawString("返回", winX + 24 + 1,
				Game.screenHeight - Game.fontHeight - 1 + 1 - model.labelLift, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x00FF0000 | 0x00FF00 | 0xFF);
		g.drawString("返回", winX + 24, Game.screenHeight - Game.fontHeight - 1 - model.labelLift,
				Graphics.TOP | Graphics.LEFT);
	}


	public void keyPressed(int keyCode) {
		MultiME.globalKeyPressed(this, keyCode);
	}


	public final void pointerPressed(int x, int y) {
		int[] point = new int[2];
		point[0] = x;
		point[1] = y;

		for (int row = 0; row < cellCount; row++) {
			int cellX = gridLeft + row % columns * cellSize;
			int cellY = row / columns * cellSize + 2 + scrollOffset;
			for (int halfRow = 0; halfRow < 3; halfRow++) {
				for (int subCol = 0; subCol < 3; subCol++) {
					int cellCenter = row * 9 + halfRow * 3 + subCol;
					if (cellCenter >= KeypadModel.keyCount) {
						break;
					} else if (Game.hitTest(point, cellX + subCol * cellStep, cellY
							+ halfRow * cellStep, 18, 18)) {
						// A first tap selects a face; a second tap on the same face confirms and
						// returns.
						if (model.selectedIndex != cellCenter) {

							model.selectedIndex = cellCenter;
							selRow = row;
							selCol = halfRow * 3 + subCol;
							repaint();
						} else {
							model.commit();
							Game.openScreen(model.returnTarget);
						}
						// break leaves only the inner loop; the outer loops keep testing the other
						// faces.
						break;
					}
				}
			}
		}
		// The bottom corners act as confirm (left) and return without confirming (right), 60x30
		// each.
		if (Game.hitTest(point, 0, Game.screenHeight - Game.fontHeight -4, 60, 30)) {
			model.commit();
			Game.openScreen(model.returnTarget);
		} else if (Game.hitTest(point, Game.screenWidth - 60, Game.screenHeight
				- Game.fontHeight - 4, 60, 30)){
			Game.openScreen(model.returnTarget);
		}
	}

	public final void pointerReleased(int x, int y) {

	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ei");
	}

	public void __keyPressed(int param) {
		this.lastKey = param;
		// 支持纯字母输入
		if (model.numericMode) {
			// Letter keys map onto the KEY_NUM0..9, KEY_STAR and KEY_POUND codes, so the digit
			// path below handles them.
			if (lastKey == 117) {
				lastKey = 42;
			} else if (lastKey == 106) {
				lastKey = 35;
			} else if (lastKey == 109) {
				lastKey = 48;
			} else if (lastKey == 114) {
				lastKey = 49;
			} else if (lastKey == 116) {
				lastKey = 50;
			} else if (lastKey == 121) {
				lastKey = 51;
			} else if (lastKey == 102) {
				lastKey = 52;
			} else if (lastKey == 103) {
				lastKey = 53;
			} else if (lastKey == 104) {
				lastKey = 54;
			} else if (lastKey == 118) {
				lastKey = 55;
			} else if (lastKey == 98) {
				lastKey = 56;
			} else if (lastKey == 110) {
				lastKey = 57;
			}
		}
		int command = Game.mapKey(lastKey); //游戏操作
		// Two-digit entry: the first digit picks the cell, clamped to the last one; the second
		// picks the position and confirms at once. E.g. 2 then 4 give index 1*9+3 = 12.
		if (lastKey >= 49 && lastKey <= 57) //from 1 to 9
		{
			if (typingTens) {
				selRow = lastKey - 49;
				if (selRow >= cellCount) {
					selRow = cellCount - 1; //the edge
				}
				typingTens = false;
				model.selectedIndex = selRow * 9 + selCol;
				if (model.selectedIndex >= KeypadModel.keyCount) {
					model.selectedIndex = KeypadModel.keyCount - 1;
					selRow = cellCount - 1;
					selCol = KeypadModel.keyCount - selRow * 9 - 1;
				}
			} else {
				selCol = lastKey - 49;
				typingTens = true;
				model.selectedIndex = selRow * 9 + selCol;
				// A position past the last face snaps to the last face.
				if (model.selectedIndex >= KeypadModel.keyCount) {
					// 把选择调整为最后一个.
					model.selectedIndex = KeypadModel.keyCount - 1;
					selRow = cellCount - 1;
					selCol = KeypadModel.keyCount - selRow * 9 - 1;
				}
				// 选择确认
				model.commit();
				Game.openScreen(model.returnTarget);
			}
			repaint();
			// lastKey goes back to -1000 after every handled key.
			lastKey = -1000;
			return;
		}
		if (command == Canvas.UP) {
			scrollOffset += 5; //panY
			// In the top row of faces of the top row of cells, UP only pans.
			if (selRow < columns && selCol < 3) {
				repaint();
				lastKey = -1000;
				return;
			}
			// Moving above a cell's top row lands in the bottom row of the cell above.
			if ((selCol -= 3) < 0) {
				selRow -= columns;
				selCol += 9;
			}
		}
		if (command == Canvas.DOWN) {
			if (contentHeight > Game.screenHeight) {
				scrollOffset -= 5; //panY
			}
			selCol += 3;
			// A move past the last face is undone.
			if (selRow * 9 + selCol >= KeypadModel.keyCount) {
				selCol -= 3;
			} else if (selCol > 8) {
				if (selRow / columns == (cellCount - 1) / columns) {
					selCol -= 3;
				} else if (selRow / columns == (cellCount - 1) / columns - 1) {
					if (selRow + columns >= cellCount) {
						selRow = (cellCount / columns) * columns;
						selCol = 0;
					} else {
						selRow += columns;
						selCol -= 9;
					}
				} else {
					selRow += columns;
					selCol -= 9;
				}
			}
		}
		if (command == Canvas.LEFT) {
			// From a cell's left column, go to the right column of the cell on the left. At the
			// grid's left edge, go to the end of the face row above in the last cell of this grid
			// row, or to position 8 of the previous cell.
			if ((selCol) % 3 == 0) {
				if (selRow % columns != 0) {
					selRow--;
					selCol += 2;
				} else if (selCol == 0) {
					if (--selRow < 0) {
						selRow = 0;
					} else {
						selCol = 8;
					}
				} else {
					selRow = selRow + columns - 1 >= cellCount ? cellCount - 1
							: selRow + columns - 1; //当向左一格时，处于下一行的
					//最后一个，但却到了最后一行
					selCol--;
				}
			} else {
				selCol--;
			}
		}
		if (command == Canvas.RIGHT) {
			// At the last face, RIGHT does nothing.
			if (selRow * 9 + selCol == KeypadModel.keyCount - 1) { //the end
				repaint();
				lastKey = -1000;
				return;
			}
			if ((selCol) % 3 == 2) {
				if (selRow % columns != columns - 1) {
					selRow++;
					selCol -= 2;
				} else if (selCol == 8) {
					if (++selRow >= cellCount) {
						selRow = cellCount - 1;
					} else {
						selCol = 0;
					}
				} else {
					selRow = selRow - columns + 1 < 0 ? 0 : selRow - columns
							+ 1; //如果原来在左上角一个，现在就在右上角
					selCol++;
				}
			} else {
				selCol++;
			}
		}
		// The recomputed index is clamped into 0..faceCount-1.
		model.selectedIndex = selRow * 9 + selCol; //convert to the physical position
		if (model.selectedIndex >= KeypadModel.keyCount) {
			// 把选择调整为最后一个.
			model.selectedIndex = KeypadModel.keyCount - 1;
			selRow = cellCount - 1;
			selCol = KeypadModel.keyCount - 1 - selRow * 9;
		}
		if (model.selectedIndex < 0) {
			model.selectedIndex = 0;
			repaint();
		}
		// -7 returns without confirming; -6 and Canvas.FIRE (8) both confirm.
		if (lastKey == -7) { //soft key
			Game.openScreen(model.returnTarget);
		} else if (lastKey == -6 || command == 8) { //soft key or fire
			// 选择确认
			model.commit();
			Game.openScreen(model.returnTarget);
		}
		repaint();
		lastKey = -1000;

	}
	public void keyRepeated(int keyCode) {
		MultiME.globalKeyRepeated(this, keyCode);
	}

	public void __keyRepeated(int k) {
	}

	public void keyReleased(int keyCode){
		MultiME.globalKeyReleased(this, keyCode);
	}

	public void __keyReleased(int k) {
	}

	public static void staticSuperCleaningRoutine() {
	}
}

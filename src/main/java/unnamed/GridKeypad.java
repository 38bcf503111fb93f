/*
 * Draws a grid of selectable keys in blocks of nine (3 by 3) and lets the user pick one by touch,
 * direction keys or a two-digit shortcut. The chosen key is stored in the owner's selectedIndex
 * and mirrored here as selectedBlock and selectedPosition, kept so that index equals block * 9 +
 * position. Each input path updates both, then repaints or calls owner.commit() followed by
 * Game.openScreen(owner.returnTarget). keyPressed and its siblings pass codes to MultiME's global
 * handlers, while __keyPressed holds the mapping and movement logic. paint clamps scrollOffset on
 * every frame, so the key code may nudge it freely.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

public final class GridKeypad
extends Canvas
implements PublicKeys {
    /**
     * Vertical shift of the whole grid in pixels; only paint bounds it, so values left by key
     * handling can be out of range until the next paint.
     */
    public int scrollOffset;
    public int screenWidth;
    /**
     * Block and position mirror owner.selectedIndex as index / 9 and index % 9; position 0..8 runs
     * row by row inside the block.
     */
    public int selectedBlock;
    public int selectedPosition;
    /**
     * One key is 18 pixels plus a 1-pixel gap; a block is three pitches plus 2 pixels of border (3
     * * 19 + 2 = 59).
     */
    public int keyPitch;
    public int blockPitch;
    public int blockCount;
    public int columns;
    public int originX;
    /**
     * True while the next digit picks a block, false while it picks a key inside the chosen block.
     */
    public boolean awaitingFirstDigit;
    public int gridHeight;
    /**
     * -1000 is the idle value, restored after every handled key.
     */
    public int lastKey;
    private final KeypadModel owner;

    public GridKeypad(KeypadModel owner) {
        this.owner = owner;
        this.scrollOffset = 0;
        this.screenWidth = Game.screenWidth;
        this.keyPitch = 19;
        this.blockPitch = 59;
        this.blockCount = 6;
        // At most three blocks fit per grid row; e.g. a 176-pixel screen gives 176 / 59 = 2
        // columns and originX (176 - 118) / 2 = 29.
        this.columns = this.screenWidth / this.blockPitch > 3 ? 3 : this.screenWidth / this.blockPitch;
        this.originX = (this.screenWidth - this.columns * this.blockPitch) / 2;
        this.awaitingFirstDigit = true;
        // Grid rows round up, so 6 blocks in 2 columns give 3 rows, 177 pixels, plus one text line
        // and 4 pixels for the hint.
        this.gridHeight = ((this.blockCount - 1) / this.columns + 1) * this.blockPitch + Game.fontHeight + 4;
        this.lastKey = -1000;
        this.setFullScreenMode(true);
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(Game.font);
        // Clamping happens here rather than in the key handlers: never scroll below the top, and
        // when the grid is taller than the screen, never past its bottom edge.
        if (this.scrollOffset > 0) {
            this.scrollOffset = 0;
        }
        if (this.scrollOffset < Game.screenHeight - this.gridHeight && Game.screenHeight < this.gridHeight) {
            this.scrollOffset = Game.screenHeight - this.gridHeight;
        }
        // A grid shorter than the screen is centred instead, e.g. screenHeight 208 and gridHeight
        // 120 give offset 44.
        if (this.gridHeight < Game.screenHeight) {
            this.scrollOffset = (Game.screenHeight - this.gridHeight) / 2;
        }
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        int block = 0;
        while (block < this.blockCount) {
            // Blocks fill grid rows left to right; each block's frame is drawn 2 pixels outside
            // its keys.
            int blockX = this.originX + block % this.columns * this.blockPitch;
            int blockY = block / this.columns * this.blockPitch + 2 + this.scrollOffset;
            graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
            graphics.setColor(6054237);
            graphics.drawRect(blockX - 2, blockY - 2, this.blockPitch, this.blockPitch);
            int row = 0;
            while (row < 3) {
                int col = 0;
                while (col < 3) {
                    int index;
                    // Keys past keyCount are not drawn, so the last block may be partly empty.
                    if ((index = block * 9 + row * 3 + col) >= KeypadModel.keyCount) break;
                    // the first 18 keys are icons, the rest come from the "face" strip
                    if (index < 18) {
                        Game.canvas.drawIcon(graphics, blockX + col * this.keyPitch, blockY + row * this.keyPitch, block * 9 + row * 3 + col, true);
                    } else {
                        // The clip limits drawing to one 18-pixel cell, and the strip is shifted
                        // left by (index - 18) * 18; index 20 shows its third frame.
                        graphics.setClip(blockX + col * this.keyPitch, blockY + row * this.keyPitch, 18, 18);
                        graphics.drawImage(Game.getImage("face"), blockX + col * this.keyPitch - (index - 18) * 18, blockY + row * this.keyPitch, Graphics.TOP | Graphics.LEFT);
                    }
                    // During second-digit entry the other keys of the chosen block show their
                    // digit 1..9, so the user sees which digit picks which key.
                    if (this.owner.selectedIndex >= 0 && this.selectedBlock == block && index != this.owner.selectedIndex && !this.awaitingFirstDigit) {
                        Game.canvas.drawCursor(graphics, blockX + col * this.keyPitch, blockY + row * this.keyPitch, row * 3 + col + 1);
                    }
                    // The selected key gets a light inner rectangle between two black ones,
                    // spanning 1 pixel outside to 1 pixel inside the cell.
                    if (this.owner.selectedIndex == index) {
                        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                        graphics.setColor(15469541);
                        graphics.drawRect(blockX + col * this.keyPitch, blockY + row * this.keyPitch, 17, 17);
                        graphics.setColor(0);
                        graphics.drawRect(blockX + col * this.keyPitch - 1, blockY + row * this.keyPitch - 1, 19, 19);
                        graphics.drawRect(blockX + col * this.keyPitch + 1, blockY + row * this.keyPitch + 1, 15, 15);
                    }
                    ++col;
                }
                ++row;
            }
            ++block;
        }
        graphics.setClip(0, 0, this.screenWidth, Game.screenHeight);
        graphics.setColor(0);
        if (this.owner.showHint && this.owner.selectedIndex >= 0 && !this.owner.hintHidden) {
            // The hint shows the two-digit shortcut for the selection, block then position, both
            // one-based and written at the bottom of the scrolled grid.
            graphics.drawString(new StringBuffer("\u5feb\u6377\u952e\uff1a").append(this.selectedBlock + 1).append(this.selectedPosition + 1).toString(), 0, this.gridHeight - Game.fontHeight - 2 + this.scrollOffset, Graphics.TOP | Graphics.LEFT);
        }
        int labelWidth = Game.font.stringWidth("\u786e\u5b9a");
        // The left button box holds icon 34 and its label; the label is drawn black 1 pixel down
        // and right, then white on top, lifted by owner.labelLift.
        Game.canvas.drawButtonBox(graphics, 2, Game.screenHeight - Game.fontHeight - 4, labelWidth + 12 + 16, Game.fontHeight + 4);
        Game.canvas.drawIcon(graphics, 6, Game.screenHeight - 19, 34, false);
        graphics.setColor(0);
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        graphics.drawString("\u786e\u5b9a", 27, Game.screenHeight - Game.fontHeight - 1 + 1 - this.owner.labelLift, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("\u786e\u5b9a", 26, Game.screenHeight - Game.fontHeight - 1 - this.owner.labelLift, Graphics.TOP | Graphics.LEFT);
        // The right button is the same width, placed against the right edge with icon 35.
        int rightX = this.screenWidth - 2 - labelWidth - 12 - 16;
        Game.canvas.drawButtonBox(graphics, rightX, Game.screenHeight - Game.fontHeight - 4, labelWidth + 12 + 16, Game.fontHeight + 4);
        Game.canvas.drawIcon(graphics, rightX + 4, Game.screenHeight - 19, 35, false);
        graphics.setColor(0);
        graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
        graphics.drawString("\u8fd4\u56de", rightX + 24 + 1, Game.screenHeight - Game.fontHeight - 1 + 1 - this.owner.labelLift, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xFFFFFF);
        graphics.drawString("\u8fd4\u56de", rightX + 24, Game.screenHeight - Game.fontHeight - 1 - this.owner.labelLift, Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    /**
     * Only key hits change the selection; the bottom corner areas act as the two buttons.
     */
    public final void pointerPressed(int x, int y) {
        int index;
        int[] point = new int[2];
        point[0] = x;
        point[1] = y;
        int block = 0;
        while (block < this.blockCount) {
            int blockX = this.originX + block % this.columns * this.blockPitch;
            int blockY = block / this.columns * this.blockPitch + 2 + this.scrollOffset;
            int row = 0;
            while (row < 3) {
                int col = 0;
                while (col < 3) {
                    // Each cell is tested with the same layout as paint, including scrollOffset,
                    // so a hit matches the drawn key.
                    if ((index = block * 9 + row * 3 + col) >= KeypadModel.keyCount) break;
                    if (Game.hitTest(point, blockX + col * this.keyPitch, blockY + row * this.keyPitch, 18, 18)) {
                        // first tap selects the key, a second tap on it confirms
                        if (this.owner.selectedIndex != index) {
                            this.owner.selectedIndex = index;
                            this.selectedBlock = block;
                            this.selectedPosition = row * 3 + col;
                            this.repaint();
                            // break leaves only the column loop; the remaining rows and blocks are
                            // still scanned.
                            break;
                        }
                        this.owner.commit();
                        Game.openScreen(this.owner.returnTarget);
                        break;
                    }
                    ++col;
                }
                ++row;
            }
            ++block;
        }
        // The 60 by 30 bottom-left area commits and returns, like the left button drawn in paint.
        if (Game.hitTest(point, 0, Game.screenHeight - Game.fontHeight - 4, 60, 30)) {
            this.owner.commit();
            Game.openScreen(this.owner.returnTarget);
            return;
        }
        // The bottom-right area returns without committing.
        if (Game.hitTest(point, Game.screenWidth - 60, Game.screenHeight - Game.fontHeight - 4, 60, 30)) {
            Game.openScreen(this.owner.returnTarget);
        }
    }

    public final void pointerReleased(int x, int y) {
    }

    public void __keyPressed(int keyCode) {
        this.lastKey = keyCode;
        // In numeric mode, the character codes of the letters r t y / f g h / v b n / u j m become
        // the keys 1-9 and *, #, 0 in phone layout.
        if (this.owner.numericMode) {
            // map QWERTY letters onto the phone keypad layout
            if (this.lastKey == 117) {
                this.lastKey = Canvas.KEY_STAR;
            } else if (this.lastKey == 106) {
                this.lastKey = Canvas.KEY_POUND;
            } else if (this.lastKey == 109) {
                this.lastKey = Canvas.KEY_NUM0;
            } else if (this.lastKey == 114) {
                this.lastKey = Canvas.KEY_NUM1;
            } else if (this.lastKey == 116) {
                this.lastKey = Canvas.KEY_NUM2;
            } else if (this.lastKey == 121) {
                this.lastKey = Canvas.KEY_NUM3;
            } else if (this.lastKey == 102) {
                this.lastKey = Canvas.KEY_NUM4;
            } else if (this.lastKey == 103) {
                this.lastKey = Canvas.KEY_NUM5;
            } else if (this.lastKey == 104) {
                this.lastKey = Canvas.KEY_NUM6;
            } else if (this.lastKey == 118) {
                this.lastKey = Canvas.KEY_NUM7;
            } else if (this.lastKey == 98) {
                this.lastKey = Canvas.KEY_NUM8;
            } else if (this.lastKey == 110) {
                this.lastKey = Canvas.KEY_NUM9;
            }
        }
        int action = Game.mapKey(this.lastKey);
        // digits 1-9: first picks the block, second picks the key inside it
        if (this.lastKey >= Canvas.KEY_NUM1 && this.lastKey <= Canvas.KEY_NUM9) {
            if (this.awaitingFirstDigit) {
                // Digit 1 selects block 0; digits beyond blockCount clamp to the last block. The
                // earlier position is kept, so a later move still has a valid key.
                this.selectedBlock = this.lastKey - Canvas.KEY_NUM1;
                if (this.selectedBlock >= this.blockCount) {
                    this.selectedBlock = this.blockCount - 1;
                }
                this.awaitingFirstDigit = false;
                // If the kept position falls past the last key in a short last block, the
                // selection snaps to the last key.
                this.owner.selectedIndex = this.selectedBlock * 9 + this.selectedPosition;
                if (this.owner.selectedIndex >= KeypadModel.keyCount) {
                    this.owner.selectedIndex = KeypadModel.keyCount - 1;
                    this.selectedBlock = this.blockCount - 1;
                    this.selectedPosition = KeypadModel.keyCount - this.selectedBlock * 9 - 1;
                }
            } else {
                // E.g. pressing 2 then 5 gives block 1, position 4, index 13, which commits at
                // once.
                this.selectedPosition = this.lastKey - Canvas.KEY_NUM1;
                this.awaitingFirstDigit = true;
                this.owner.selectedIndex = this.selectedBlock * 9 + this.selectedPosition;
                // A second digit past the last key snaps to it, with block and key rebuilt so block
                // * 9 + key equals keyCount - 1; the choice commits at once.
                if (this.owner.selectedIndex >= KeypadModel.keyCount) {
                    this.owner.selectedIndex = KeypadModel.keyCount - 1;
                    this.selectedBlock = this.blockCount - 1;
                    this.selectedPosition = KeypadModel.keyCount - this.selectedBlock * 9 - 1;
                }
                this.owner.commit();
                Game.openScreen(this.owner.returnTarget);
            }
            this.repaint();
            this.lastKey = -1000;
            return;
        }
        // Action 1 moves back one key row; from the top key row it enters the block one grid row
        // up (block 3, key 1 with 3 columns becomes block 0, key 7). Nothing moves in the top grid
        // row's top key row.
        if (action == Canvas.UP) {
            // The offset grows by 5 even when the selection cannot move; paint clamps it back
            // later.
            this.scrollOffset += 5;
            if (this.selectedBlock < this.columns && this.selectedPosition < 3) {
                this.repaint();
                this.lastKey = -1000;
                return;
            }
            this.selectedPosition -= 3;
            if (this.selectedPosition < 0) {
                this.selectedBlock -= this.columns;
                this.selectedPosition += 9;
            }
        }
        if (action == Canvas.DOWN) {
            // Downward scrolling only happens when the grid is taller than the screen.
            if (this.gridHeight > Game.screenHeight) {
                this.scrollOffset -= 5;
            }
            this.selectedPosition += 3;
            // Moving past the last key undoes the step, so the selection stays put.
            if (this.selectedBlock * 9 + this.selectedPosition >= KeypadModel.keyCount) {
                this.selectedPosition -= 3;
            } else if (this.selectedPosition > 8) {
                if (this.selectedBlock / this.columns == (this.blockCount - 1) / this.columns) {
                    this.selectedPosition -= 3;
                } else if (this.selectedBlock / this.columns == (this.blockCount - 1) / this.columns - 1) {
                    // If no block sits below in the second-to-last grid row, the selection jumps
                    // to key 0 of the first block of the last grid row. Otherwise it moves one
                    // block down into its top key row.
                    if (this.selectedBlock + this.columns >= this.blockCount) {
                        this.selectedBlock = this.blockCount / this.columns * this.columns;
                        this.selectedPosition = 0;
                    } else {
                        this.selectedBlock += this.columns;
                        this.selectedPosition -= 9;
                    }
                } else {
                    this.selectedBlock += this.columns;
                    this.selectedPosition -= 9;
                }
            }
        }
        if (action == Canvas.LEFT) {
            // From a left-column key, the selection crosses into the block on the left at the same
            // key row (position + 2).
            if (this.selectedPosition % 3 == 0) {
                if (this.selectedBlock % this.columns != 0) {
                    --this.selectedBlock;
                    this.selectedPosition += 2;
                } else if (this.selectedPosition == 0) {
                    --this.selectedBlock;
                    if (this.selectedBlock < 0) {
                        this.selectedBlock = 0;
                    } else {
                        this.selectedPosition = 8;
                    }
                } else {
                    // From rows 1-2 of a leftmost block, it wraps to the last block of the same
                    // grid row at the end of the key row above. With 3 columns, block 3, key 3
                    // becomes block 5, key 2.
                    this.selectedBlock = this.selectedBlock + this.columns - 1 >= this.blockCount ? this.blockCount - 1 : this.selectedBlock + this.columns - 1;
                    --this.selectedPosition;
                }
            } else {
                --this.selectedPosition;
            }
        }
        if (action == Canvas.RIGHT) {
            // On the last key, right does nothing, not even scroll.
            if (this.selectedBlock * 9 + this.selectedPosition != KeypadModel.keyCount - 1) {
                if (this.selectedPosition % 3 == 2) {
                    if (this.selectedBlock % this.columns != this.columns - 1) {
                        ++this.selectedBlock;
                        this.selectedPosition -= 2;
                    } else if (this.selectedPosition == 8) {
                        ++this.selectedBlock;
                        if (this.selectedBlock >= this.blockCount) {
                            this.selectedBlock = this.blockCount - 1;
                        } else {
                            this.selectedPosition = 0;
                        }
                    } else {
                        // From key 2 or 5 of a rightmost block, it wraps to the first block of the
                        // grid row at the start of the next key row.
                        this.selectedBlock = this.selectedBlock - this.columns + 1 < 0 ? 0 : this.selectedBlock - this.columns + 1;
                        ++this.selectedPosition;
                    }
                } else {
                    ++this.selectedPosition;
                }
            } else {
                this.repaint();
                this.lastKey = -1000;
                return;
            }
        }
        // All moves end here. The index is rebuilt from block and position and clamped to
        // 0..keyCount-1, and the block and position are rebuilt for the high case.
        this.owner.selectedIndex = this.selectedBlock * 9 + this.selectedPosition;
        if (this.owner.selectedIndex >= KeypadModel.keyCount) {
            this.owner.selectedIndex = KeypadModel.keyCount - 1;
            this.selectedBlock = this.blockCount - 1;
            this.selectedPosition = KeypadModel.keyCount - 1 - this.selectedBlock * 9;
        }
        if (this.owner.selectedIndex < 0) {
            this.owner.selectedIndex = 0;
            this.repaint();
        }
        // Key code -7 leaves without committing; -6 or the fire action commits the current
        // selection first.
        if (this.lastKey == -7) {
            Game.openScreen(this.owner.returnTarget);
        } else if (this.lastKey == -6 || action == Canvas.FIRE) {
            this.owner.commit();
            Game.openScreen(this.owner.returnTarget);
        }
        this.repaint();
        this.lastKey = -1000;
    }

    public void __keyRepeated(int keyCode) {
    }

    public void __keyReleased(int keyCode) {
    }

    /**
     * Reports this class as loaded under the tag "s", as the static initializer does.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("s");
    }

    public static void staticSuperCleaningRoutine() {
    }

    static {
        MultiME.classLoaded("s");
    }
}

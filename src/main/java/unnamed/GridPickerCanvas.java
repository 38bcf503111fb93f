/*
 * Lets the user pick one cell out of KeypadModel.keyCount cells, laid out as up to blockCount
 * blocks of 3x3, and writes the choice into the owning KeypadModel. The constructor fixes the
 * layout. paint draws the blocks, the highlighted cell, an optional two-digit hint and two bottom
 * buttons. The key and pointer handlers change selectedBlock and selectedPosition and then
 * recompute owner.selectedIndex from them. Digits pick a cell in two presses, arrows move across
 * block edges, and a second tap on the same cell confirms. Confirming calls owner.commit before
 * Game.openScreen(owner.returnTarget); key -7 and the right button open the same screen without
 * committing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Picker of blockCount blocks, each 3x3 cells. selectedBlock is the block, selectedPosition the
 * cell from 0 to 8, and selectedIndex = selectedBlock*9 + selectedPosition.
 */
public final class GridPickerCanvas extends Canvas implements PublicKeys
{
  /**
   * Added to each block's y in both paint and pointerPressed, so drawing and hit testing move
   * together.
   */
  public int scrollOffset;
  /**
   * Read from Game.screenWidth once, when the constructor computes columns and originX.
   */
  public int screenWidth;
  public int selectedBlock;
  public int selectedPosition;
  /**
   * Cells sit 19 pixels apart: 18 pixels of cell plus a 1-pixel gap. Three cells span 56 of the
   * block's 59 pixels.
   */
  public int keyPitch;
  public int blockPitch;
  public int blockCount;
  public int columns;
  public int originX;
  public int gridHeight;
  /**
   * Becomes false once a first digit picks a block, and the second digit sets it back to true.
   * While it is false, paint marks the chosen block's other cells with their digits.
   */
  public boolean awaitingFirstDigit;
  /**
   * -1000 means no key; __keyPressed resets it to that after each handled press.
   */
  public int lastKey;
  private final KeypadModel owner;

  static {
    // Reports this class to MultiME under the name "cn".
    MultiME.classLoaded("cn");
  }

  public GridPickerCanvas(KeypadModel owner) {
    this.owner = owner;
    this.scrollOffset = 0;
    this.screenWidth = Game.screenWidth;
    this.keyPitch =19;
    this.blockPitch =59;
    this.blockCount =6;
    // At most 3 blocks per row. Width 240 gives 240/59 = 4, capped to 3, and originX (240-177)/2
    // = 31. Six blocks in 3 columns make 2 rows, so gridHeight is 118 + fontHeight + 4.
    this.columns = ((this.screenWidth / this.blockPitch > 3) ? 3 : this.screenWidth / this.blockPitch);
    this.originX = (this.screenWidth - this.columns * this.blockPitch) / 2;
    this.awaitingFirstDigit=true;
    this.gridHeight = ((this.blockCount - 1) / this.columns + 1) * this.blockPitch + Game.fontHeight + 4;
    this.lastKey=-1000;
    // Full screen, because paint draws its own button boxes along the bottom edge.
    this.setFullScreenMode(true);
  }
  public final void paint(Graphics g){
    g.setFont(Game.font);
    // The scroll is never positive and never below screenHeight-gridHeight. A grid shorter than the
    // view is centred instead.
    if(scrollOffset>0)
    {
      scrollOffset=0;
    }
    if(scrollOffset<Game.screenHeight-gridHeight&Game.screenHeight<gridHeight)
    {
      scrollOffset=Game.screenHeight-gridHeight;
    }
    if(gridHeight<Game.screenHeight)
    {
      scrollOffset=(Game.screenHeight-gridHeight)/2;
    }
    g.setClip(0,0,Game.screenWidth,Game.screenHeight);
    g.setColor(16777215);
    g.fillRect(0,0,Game.screenWidth,Game.screenHeight);
    // Block i sits in column i%columns and row i/columns. With 3 columns, block 4 is at originX+59
    // and 2+59+scrollOffset.
    for(int i=0;i<blockCount;i++){
      final int blockX=originX+i%columns*blockPitch;
      final int blockY=2+i/columns*blockPitch+scrollOffset;
      g.setClip(0,0,Game.screenWidth,Game.screenHeight);
      g.setColor(6054237);
      g.drawRect(blockX-2,blockY-2,blockPitch,blockPitch);
      for(int row=0;row<3;row++){
        for(int col=0;col<3;col++){
          final int index=i*9+row*3+col;
          // The last block may be partly filled; any cell index at or past keyCount is not drawn.
          if(index<KeypadModel.keyCount){
            if(index<18)
            {
              Game.canvas.drawIcon(g,blockX+col*keyPitch,blockY+row*keyPitch,i*9+row*3+col,true);
            }
            else
            {
              // Cells from 18 on come from the "face" strip. The clip shows one 18-pixel frame,
              // and the image is shifted left by (index-18)*18, so index 20 shows the strip from x
              // 36.
              g.setClip(blockX+col*keyPitch,blockY+row*keyPitch,18,18);
              g.drawImage(Game.getImage("face"),blockX+col*keyPitch-(index-18)*18,blockY+row*keyPitch,Graphics.TOP|Graphics.LEFT);
            }
            // After a first digit, each other cell of the chosen block gets drawCursor with its
            // digit, 1 to 9, which would pick it as a second key.
            if((owner.selectedIndex>=0)&(selectedBlock==i)&(index!=owner.selectedIndex)&(!awaitingFirstDigit))
            {
              Game.canvas.drawCursor(g,blockX+col*keyPitch,blockY+row*keyPitch,row*3+col+1);
            }
            if(owner.selectedIndex==index){
              // The clip is reset because the face branch narrowed it to one cell. The outline is
              // a light 17x17 box plus black boxes one pixel outside and one pixel inside it.
              g.setClip(0,0,Game.screenWidth,Game.screenHeight);
              g.setColor(15469541);
              g.drawRect(blockX+col*keyPitch,blockY+row*keyPitch,17,17);
              g.setColor(0);
              g.drawRect(blockX+col*keyPitch-1,blockY+row*keyPitch-1,19,19);
              g.drawRect(blockX+col*keyPitch+1,blockY+row*keyPitch+1,15,15);
            }
          }
        }
      }
    }
    g.setClip(0,0,screenWidth,Game.screenHeight);
    g.setColor(0);
    if((owner.showHint)&(owner.selectedIndex>=0)&(!owner.hintHidden))
    {
      // The hint joins the two one-based digits, so block 1 with position 4 shows 25.
      g.drawString("快捷键："+(selectedBlock+1)+(selectedPosition+1),0,gridHeight-Game.fontHeight-2+scrollOffset,Graphics.TOP|Graphics.LEFT);
    }
    int labelWidth=Game.font.stringWidth("确定");
    int buttonX=2;
    int buttonY=Game.screenHeight-Game.fontHeight-4;
    // Both buttons are labelWidth+28 wide. The left box starts at x 2, and the right box ends 2
    // pixels from the right edge.
    int buttonWidth=labelWidth+12+16;
    int buttonHeight=Game.fontHeight+4;
    Game.canvas.drawButtonBox(g,buttonX,buttonY,buttonWidth,buttonHeight);
    Game.canvas.drawIcon(g,6,Game.screenHeight-19,34,false);
    g.setColor(0);
    g.setClip(0,0,Game.screenWidth,Game.screenHeight);
    // Black drawn one pixel down and right, then white on top, gives a shadow. owner.labelLift
    // raises both copies.
    g.drawString("确定",27,Game.screenHeight-Game.fontHeight-1+1-owner.labelLift,Graphics.TOP|Graphics.LEFT);
    g.setColor(16777215);
    g.drawString("确定",26,Game.screenHeight-Game.fontHeight-1-owner.labelLift,Graphics.TOP|Graphics.LEFT);
    buttonX=screenWidth-2-labelWidth-12-16;
    buttonY=Game.screenHeight-Game.fontHeight-4;
    buttonWidth=labelWidth+12+16;
    buttonHeight=Game.fontHeight+4;
    Game.canvas.drawButtonBox(g,buttonX,buttonY,buttonWidth,buttonHeight);
    Game.canvas.drawIcon(g,buttonX+4,Game.screenHeight-19,35,false);
    g.setColor(0);
    g.setClip(0,0,Game.screenWidth,Game.screenHeight);
    g.drawString("返回",buttonX+24+1,Game.screenHeight-Game.fontHeight-1+1-owner.labelLift,Graphics.TOP|Graphics.LEFT);
    g.setColor(16777215);
    g.drawString("返回",buttonX+24,Game.screenHeight-Game.fontHeight-1-owner.labelLift,Graphics.TOP|Graphics.LEFT);
  }
  public void keyPressed(int keyCode) {
    // The key logic is in __keyPressed below.
    MultiME.globalKeyPressed(this,keyCode);
  }
  public void __keyPressed(final int keyCode){
    this.lastKey=keyCode;
    // In numericMode, letter key codes become the codes of '*', '#' and '0' to '9'.
    if(this.owner.numericMode){
      if(this.lastKey==117){
        this.lastKey=Canvas.KEY_STAR;
      } else if(this.lastKey==106){
        this.lastKey=Canvas.KEY_POUND;
      } else if(this.lastKey==109){
        this.lastKey=Canvas.KEY_NUM0;
      } else if(this.lastKey==114){
        this.lastKey=Canvas.KEY_NUM1;
      } else if(this.lastKey==116){
        this.lastKey=Canvas.KEY_NUM2;
      } else if(this.lastKey==121){
        this.lastKey=Canvas.KEY_NUM3;
      } else if(this.lastKey==102){
        this.lastKey=Canvas.KEY_NUM4;
      } else if(this.lastKey==103){
        this.lastKey=Canvas.KEY_NUM5;
      } else if(this.lastKey==104){
        this.lastKey=Canvas.KEY_NUM6;
      } else if(this.lastKey==118){
        this.lastKey=Canvas.KEY_NUM7;
      } else if(this.lastKey==98){
        this.lastKey=Canvas.KEY_NUM8;
      } else if(this.lastKey==110){
        this.lastKey=Canvas.KEY_NUM9;
      }
    }
    // Digit keys are tested on lastKey; the arrow, FIRE and exit tests below use this game action.
    final int action= Game.mapKey(this.lastKey);
    // Two-key shortcut: the first digit picks the block and the second picks the cell and
    // confirms. "2" then "5" is block 1, cell 4, index 13. A block digit past blockCount clamps to
    // the last block.
    if(this.lastKey>=Canvas.KEY_NUM1&&this.lastKey<=Canvas.KEY_NUM9){
      if(this.awaitingFirstDigit){
        this.selectedBlock=this.lastKey-Canvas.KEY_NUM1;
        if(this.selectedBlock>=this.blockCount){
          this.selectedBlock=this.blockCount-1;
        }
        this.awaitingFirstDigit=false;
        // The new block keeps the previous selectedPosition. If keyCount were 50, block 5 with
        // position 8 gives 53, which snaps to index 49, block 5, position 4.
        this.owner.selectedIndex=this.selectedBlock*9+this.selectedPosition;
        if(this.owner.selectedIndex>=KeypadModel.keyCount){
          this.owner.selectedIndex=KeypadModel.keyCount-1;
          this.selectedBlock=this.blockCount-1;
          this.selectedPosition=KeypadModel.keyCount-this.selectedBlock*9-1;
        }
      } else {
        this.selectedPosition=this.lastKey-Canvas.KEY_NUM1;
        this.awaitingFirstDigit=true;
        this.owner.selectedIndex=this.selectedBlock*9+this.selectedPosition;
        // A cell beyond keyCount snaps to the last cell.
        if(this.owner.selectedIndex>=KeypadModel.keyCount){
          this.owner.selectedIndex=KeypadModel.keyCount-1;
          this.selectedBlock=this.blockCount-1;
          this.selectedPosition=KeypadModel.keyCount-this.selectedBlock*9-1;
        }
        // The second digit confirms at once, with no extra OK press.
        this.owner.commit();
        Game.openScreen(this.owner.returnTarget);
      }
      this.repaint();
      this.lastKey=-1000;
      // Digit keys return here and never reach the arrow or exit handling.
      return;
    }
    if(action==Canvas.UP){
      // Scrolls even when the cell cannot move; paint clamps the offset.
      this.scrollOffset+=5;
      // In the top row of blocks and the top row of cells there is nothing above, so only a
      // repaint happens. Otherwise, block 4 with position 1 gives -2, which becomes block 1,
      // position 7, with 3 columns.
      if(this.selectedBlock>=this.columns||this.selectedPosition>=3){
        this.selectedPosition-=3;
        if(this.selectedPosition<0){
          this.selectedBlock-=this.columns;
          this.selectedPosition+=9;
        }
      } else {
        this.repaint();
        this.lastKey=-1000;
        return;
      }
    }
    // Down moves three cells. A move past keyCount is undone. Leaving a block's bottom enters
    // the block below, or the first cell of the last row of blocks.
    if(action==Canvas.DOWN){
      if(this.gridHeight>Game.screenHeight){
        this.scrollOffset-=5;
      }
      this.selectedPosition+=3;
      // This test uses the index before any block change, so a step from block 1 position 7 is
      // checked as 19 before becoming block 4 position 1.
      if(this.selectedBlock*9+this.selectedPosition>=KeypadModel.keyCount){
        this.selectedPosition-=3;
      } else if(this.selectedPosition>8){
        if(this.selectedBlock/this.columns==(this.blockCount-1)/this.columns){
          this.selectedPosition-=3;
        } else if(this.selectedBlock/this.columns==(this.blockCount-1)/this.columns-1){
          if(this.selectedBlock+this.columns>=this.blockCount){
            this.selectedBlock=this.blockCount/this.columns*this.columns;
            this.selectedPosition=0;
          } else {
            this.selectedBlock+=this.columns;
            this.selectedPosition-=9;
          }
        } else {
          this.selectedBlock+=this.columns;
          this.selectedPosition-=9;
        }
      }
    }
    if(action==Canvas.LEFT){
      // Only the left column of cells crosses into another block.
      if(this.selectedPosition%3==0){
        if(this.selectedBlock%this.columns!=0){
          --this.selectedBlock;
          // Block 4 position 3 becomes block 3 position 5, the right end of the same cell row.
          this.selectedPosition+=2;
        } else if(this.selectedPosition==0){
          // Position 0 of a leftmost block goes to position 8 of the block before. Block 0 stays
          // put.
          if(--this.selectedBlock<0){
            this.selectedBlock=0;
          } else {
            this.selectedPosition=8;
          }
        } else {
          // A lower cell of a leftmost block wraps to the last block in its row, one cell row up.
          // With 3 columns, block 3 position 6 becomes block 5 position 5.
          this.selectedBlock=((this.selectedBlock+this.columns-1>=this.blockCount)?(this.blockCount-1):(this.selectedBlock+this.columns-1));
          --this.selectedPosition;
        }
      } else {
        --this.selectedPosition;
      }
    }
    if(action==Canvas.RIGHT){
      // The last existing cell cannot move right.
      if(this.selectedBlock*9+this.selectedPosition==KeypadModel.keyCount-1){
        this.repaint();
        this.lastKey=-1000;
        return;
      }
      if(this.selectedPosition%3==2){
        if(this.selectedBlock%this.columns!=this.columns-1){
          ++this.selectedBlock;
          // Block 0 position 5 becomes block 1 position 3.
          this.selectedPosition-=2;
        } else if(this.selectedPosition==8){
          // Position 8 of a rightmost block starts the next block at position 0. After the last
          // block it stays at 8.
          if(++this.selectedBlock>=this.blockCount){
            this.selectedBlock=this.blockCount-1;
          } else {
            this.selectedPosition=0;
          }
        } else {
          // Wraps to the first block of the row, one cell row down. With 3 columns, block 2
          // position 5 becomes block 0 position 6.
          this.selectedBlock=((this.selectedBlock-this.columns+1<0)?0:(this.selectedBlock-this.columns+1));
          ++this.selectedPosition;
        }
      } else {
        ++this.selectedPosition;
      }
    }
    // Recompute the index from block and position and clamp it into [0, keyCount-1].
    this.owner.selectedIndex=this.selectedBlock*9+this.selectedPosition;
    if(this.owner.selectedIndex>=KeypadModel.keyCount){
      this.owner.selectedIndex=KeypadModel.keyCount-1;
      this.selectedBlock=this.blockCount-1;
      this.selectedPosition=KeypadModel.keyCount-1-this.selectedBlock*9;
    }
    if(this.owner.selectedIndex<0){
      this.owner.selectedIndex=0;
      this.repaint();
    }
    // Exit keys are checked after navigation, so FIRE commits whatever index the code above left.
    if(this.lastKey==-7){
      Game.openScreen(this.owner.returnTarget);
    } else if(this.lastKey==-6||action==Canvas.FIRE){
      this.owner.commit();
      Game.openScreen(this.owner.returnTarget);
    }
    this.repaint();
    this.lastKey=-1000;
  }
  public void keyRepeated(int keyCode) {
    // Repeats go to MultiME.globalKeyRepeated; __keyRepeated does nothing.
    MultiME.globalKeyRepeated(this,keyCode);
  }
  public void __keyRepeated(int keyCode) {

  }
  public void keyReleased(int keyCode) {
    // Releases go to MultiME.globalKeyReleased; __keyReleased does nothing.
    MultiME.globalKeyReleased(this,keyCode);
  }
  public void __keyReleased(int keyCode) {

  }
  public final void pointerPressed(final int x,final int y){
    // Hit tests use the same block and cell geometry as paint, with 18x18 boxes per cell.
    final int[] point = { x, y };
    for(int i=0;i<this.blockCount;++i){
      final int blockX=this.originX+i%this.columns*this.blockPitch;
      final int blockY=2+i/this.columns*this.blockPitch+this.scrollOffset;
      for(int row=0;row<3;++row){
        int col=0;
        int index;
        // Index is computed in the condition, so scanning a row stops at the first cell past
        // keyCount.
        while(col<3&&(index=i*9+row*3+col)<KeypadModel.keyCount){
          if(!Game.hitTest(point, blockX + col * this.keyPitch, blockY + row * this.keyPitch, 18, 18)) {
            ++col;
            continue;
          }
          // The first tap selects the cell without changing awaitingFirstDigit; a tap on the
          // already selected cell commits and leaves.
          if(this.owner.selectedIndex!=index){
            this.owner.selectedIndex=index;
            this.selectedBlock=i;
            this.selectedPosition=row*3+col;
            this.repaint();
          } else {
            this.owner.commit();
            Game.openScreen(this.owner.returnTarget);
          }
          break;
        }
      }
    }
    // The 60x30 button areas are tested after the grid scan, whatever it found. The left area
    // commits and leaves; the right area only leaves.
    if(Game.hitTest(point,0,Game.screenHeight-Game.fontHeight-4,60,30)) {
      this.owner.commit();
      Game.openScreen(this.owner.returnTarget);
    } else if(Game.hitTest(point,Game.screenWidth-60,Game.screenHeight-Game.fontHeight-4,60,30)) {
      Game.openScreen(this.owner.returnTarget);
    }
  }
  public final void pointerReleased(int x, int y) {
  }

  public static void staticClinitSuperClone() {
    // Makes the same classLoaded call as the static initializer.
    MultiME.classLoaded("cn");
  }

  public static void staticSuperCleaningRoutine() {
  }
}

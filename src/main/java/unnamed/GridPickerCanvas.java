package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Picker of cellCount blocks, each 3x3 cells. selectedRow is the block, selectedCol the cell from
 * 0 to 8, and selectedIndex = selectedRow*9 + selectedCol.
 */
public final class GridPickerCanvas extends Canvas implements PublicKeys
{
  public int scrollOffset;
  public int screenWidth;
  public int selectedRow;
  public int selectedCol;
  public int cellSpacing;
  public int cellSize;
  public int cellCount;
  public int columns;
  public int gridLeft;
  public int gridHeight;
  public boolean awaitingSecondDigit;
  public int lastKey;
  private final KeypadModel model;

  static {
    MultiME.classLoaded("cn");
  }

  public GridPickerCanvas(KeypadModel gridModel) {
    this.model = gridModel;
    this.scrollOffset = 0;
    this.screenWidth = Game.screenWidth;
    this.cellSpacing =19;
    this.cellSize =59;
    this.cellCount =6;
    // At most 3 blocks per row. Width 240 gives 240/59 = 4, capped to 3, and gridLeft (240-177)/2
    // = 31. Six blocks in 3 columns make 2 rows, so gridHeight is 118 + fontHeight + 4.
    this.columns = ((this.screenWidth / this.cellSize > 3) ? 3 : this.screenWidth / this.cellSize);
    this.gridLeft = (this.screenWidth - this.columns * this.cellSize) / 2;
    this.awaitingSecondDigit=true;
    this.gridHeight = ((this.cellCount - 1) / this.columns + 1) * this.cellSize + Game.fontHeight + 4;
    this.lastKey=-1000;
    this.setFullScreenMode(true);
  }
  public final void paint(Graphics g){
    g.setFont(Game.font);
    // The scroll is never positive and never below viewHeight-gridHeight. A grid shorter than the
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
    for(int i=0;i<cellCount;i++){
      final int startX=gridLeft+i%columns*cellSize;
      final int startY=2+i/columns*cellSize+scrollOffset;
      g.setClip(0,0,Game.screenWidth,Game.screenHeight);
      g.setColor(6054237);
      g.drawRect(startX-2,startY-2,cellSize,cellSize);
      for(int row=0;row<3;row++){
        for(int col=0;col<3;col++){
          final int index=i*9+row*3+col;
          if(index<KeypadModel.keyCount){
            // Indexes below 18 come from renderer icons. Later ones are cut from the "face" strip
            // by an 18x18 clip and a left shift of (index-18)*18, so index 20 shifts 36 px.
            if(index<18)
            {
              Game.canvas.drawIcon(g,startX+col*cellSpacing,startY+row*cellSpacing,i*9+row*3+col,true);
            }
            else
            {
              g.setClip(startX+col*cellSpacing,startY+row*cellSpacing,18,18);
              g.drawImage(Game.getImage("face"),startX+col*cellSpacing-(index-18)*18,startY+row*cellSpacing,20);
            }
            // After the first digit picks a block, the other cells of that block show their digit
            // 1 to 9 as the second-key hint.
            if((model.selectedIndex>=0)&(selectedRow==i)&(index!=model.selectedIndex)&(!awaitingSecondDigit))
            {
              Game.canvas.drawCursor(g,startX+col*cellSpacing,startY+row*cellSpacing,row*3+col+1);
            }
            if(model.selectedIndex==index){
              g.setClip(0,0,Game.screenWidth,Game.screenHeight);
              g.setColor(15469541);
              g.drawRect(startX+col*cellSpacing,startY+row*cellSpacing,17,17);
              g.setColor(0);
              g.drawRect(startX+col*cellSpacing-1,startY+row*cellSpacing-1,19,19);
              g.drawRect(startX+col*cellSpacing+1,startY+row*cellSpacing+1,15,15);
            }
          }
        }
      }
    }
    g.setClip(0,0,screenWidth,Game.screenHeight);
    g.setColor(0);
    if((model.showHint)&(model.selectedIndex>=0)&(!model.hintHidden))
    {
      g.drawString("快捷键："+(selectedRow+1)+(selectedCol+1),0,gridHeight-Game.fontHeight-2+scrollOffset,20);
    }
    int labelWidth=Game.font.stringWidth("确定");
    int buttonX=2;
    int buttonY=Game.screenHeight-Game.fontHeight-4;
    int buttonWidth=labelWidth+12+16;
    int buttonHeight=Game.fontHeight+4;
    Game.canvas.drawButtonBox(g,buttonX,buttonY,buttonWidth,buttonHeight);
    Game.canvas.drawIcon(g,6,Game.screenHeight-19,34,false);
    g.setColor(0);
    g.setClip(0,0,Game.screenWidth,Game.screenHeight);
    g.drawString("确定",27,Game.screenHeight-Game.fontHeight-1+1-model.labelLift,20);
    g.setColor(16777215);
    g.drawString("确定",26,Game.screenHeight-Game.fontHeight-1-model.labelLift,20);
    buttonX=screenWidth-2-labelWidth-12-16;
    buttonY=Game.screenHeight-Game.fontHeight-4;
    buttonWidth=labelWidth+12+16;
    buttonHeight=Game.fontHeight+4;
    Game.canvas.drawButtonBox(g,buttonX,buttonY,buttonWidth,buttonHeight);
    Game.canvas.drawIcon(g,buttonX+4,Game.screenHeight-19,35,false);
    g.setColor(0);
    g.setClip(0,0,Game.screenWidth,Game.screenHeight);
    g.drawString("返回",buttonX+24+1,Game.screenHeight-Game.fontHeight-1+1-model.labelLift,20);
    g.setColor(16777215);
    g.drawString("返回",buttonX+24,Game.screenHeight-Game.fontHeight-1-model.labelLift,20);
  }
  public void keyPressed(int keyCode) {
    MultiME.globalKeyPressed(this,keyCode);
  }
  public void __keyPressed(final int keyCode){
    this.lastKey=keyCode;
    // In numpadMode, letter key codes become the codes of '*', '#' and '0' to '9'.
    if(this.model.numericMode){
      if(this.lastKey==117){
        this.lastKey=42;
      } else if(this.lastKey==106){
        this.lastKey=35;
      } else if(this.lastKey==109){
        this.lastKey=48;
      } else if(this.lastKey==114){
        this.lastKey=49;
      } else if(this.lastKey==116){
        this.lastKey=50;
      } else if(this.lastKey==121){
        this.lastKey=51;
      } else if(this.lastKey==102){
        this.lastKey=52;
      } else if(this.lastKey==103){
        this.lastKey=53;
      } else if(this.lastKey==104){
        this.lastKey=54;
      } else if(this.lastKey==118){
        this.lastKey=55;
      } else if(this.lastKey==98){
        this.lastKey=56;
      } else if(this.lastKey==110){
        this.lastKey=57;
      }
    }
    final int mapKey= Game.mapKey(this.lastKey);
    // Two-key shortcut: the first digit picks the block and the second picks the cell and
    // confirms. "2" then "5" gives row 1, col 4, index 13. A block digit past cellCount clamps to
    // the last block.
    if(this.lastKey>=49&&this.lastKey<=57){
      if(this.awaitingSecondDigit){
        this.selectedRow=this.lastKey-49;
        if(this.selectedRow>=this.cellCount){
          this.selectedRow=this.cellCount-1;
        }
        this.awaitingSecondDigit=false;
        this.model.selectedIndex=this.selectedRow*9+this.selectedCol;
        if(this.model.selectedIndex>=KeypadModel.keyCount){
          this.model.selectedIndex=KeypadModel.keyCount-1;
          this.selectedRow=this.cellCount-1;
          this.selectedCol=KeypadModel.keyCount-this.selectedRow*9-1;
        }
      } else {
        this.selectedCol=this.lastKey-49;
        this.awaitingSecondDigit=true;
        this.model.selectedIndex=this.selectedRow*9+this.selectedCol;
        // A cell beyond totalCells snaps to the last cell.
        if(this.model.selectedIndex>=KeypadModel.keyCount){
          this.model.selectedIndex=KeypadModel.keyCount-1;
          this.selectedRow=this.cellCount-1;
          this.selectedCol=KeypadModel.keyCount-this.selectedRow*9-1;
        }
        this.model.commit();
        Game.openScreen(this.model.returnTarget);
      }
      this.repaint();
      this.lastKey=-1000;
      return;
    }
    // Up moves three cells. From a block's top row it enters the block one grid row above. In the
    // top grid row nothing moves.
    if(mapKey==1){
      this.scrollOffset+=5;
      if(this.selectedRow>=this.columns||this.selectedCol>=3){
        this.selectedCol-=3;
        if(this.selectedCol<0){
          this.selectedRow-=this.columns;
          this.selectedCol+=9;
        }
      } else {
        this.repaint();
        this.lastKey=-1000;
        return;
      }
    }
    // Down moves three cells. A move past totalCells is undone. Leaving a block's bottom enters
    // the block below, or the first cell of the last row of blocks.
    if(mapKey==6){
      if(this.gridHeight>Game.screenHeight){
        this.scrollOffset-=5;
      }
      this.selectedCol+=3;
      if(this.selectedRow*9+this.selectedCol>=KeypadModel.keyCount){
        this.selectedCol-=3;
      } else if(this.selectedCol>8){
        if(this.selectedRow/this.columns==(this.cellCount-1)/this.columns){
          this.selectedCol-=3;
        } else if(this.selectedRow/this.columns==(this.cellCount-1)/this.columns-1){
          if(this.selectedRow+this.columns>=this.cellCount){
            this.selectedRow=this.cellCount/this.columns*this.columns;
            this.selectedCol=0;
          } else {
            this.selectedRow+=this.columns;
            this.selectedCol-=9;
          }
        } else {
          this.selectedRow+=this.columns;
          this.selectedCol-=9;
        }
      }
    }
    // Left from a block's first column enters the neighbouring block at the same cell row. At the
    // grid's left edge it steps back one block to cell 8.
    if(mapKey==2){
      if(this.selectedCol%3==0){
        if(this.selectedRow%this.columns!=0){
          --this.selectedRow;
          this.selectedCol+=2;
        } else if(this.selectedCol==0){
          if(--this.selectedRow<0){
            this.selectedRow=0;
          } else {
            this.selectedCol=8;
          }
        } else {
          this.selectedRow=((this.selectedRow+this.columns-1>=this.cellCount)?(this.cellCount-1):(this.selectedRow+this.columns-1));
          --this.selectedCol;
        }
      } else {
        --this.selectedCol;
      }
    }
    // Right on the last cell does nothing.
    if(mapKey==5){
      if(this.selectedRow*9+this.selectedCol==KeypadModel.keyCount-1){
        this.repaint();
        this.lastKey=-1000;
        return;
      }
      if(this.selectedCol%3==2){
        if(this.selectedRow%this.columns!=this.columns-1){
          ++this.selectedRow;
          this.selectedCol-=2;
        } else if(this.selectedCol==8){
          if(++this.selectedRow>=this.cellCount){
            this.selectedRow=this.cellCount-1;
          } else {
            this.selectedCol=0;
          }
        } else {
          this.selectedRow=((this.selectedRow-this.columns+1<0)?0:(this.selectedRow-this.columns+1));
          ++this.selectedCol;
        }
      } else {
        ++this.selectedCol;
      }
    }
    // Recompute the index from row and column and clamp it into [0, totalCells-1].
    this.model.selectedIndex=this.selectedRow*9+this.selectedCol;
    if(this.model.selectedIndex>=KeypadModel.keyCount){
      this.model.selectedIndex=KeypadModel.keyCount-1;
      this.selectedRow=this.cellCount-1;
      this.selectedCol=KeypadModel.keyCount-1-this.selectedRow*9;
    }
    if(this.model.selectedIndex<0){
      this.model.selectedIndex=0;
      this.repaint();
    }
    // -7 submits without confirming. -6 or action 8 confirms first.
    if(this.lastKey==-7){
      Game.openScreen(this.model.returnTarget);
    } else if(this.lastKey==-6||mapKey==8){
      this.model.commit();
      Game.openScreen(this.model.returnTarget);
    }
    this.repaint();
    this.lastKey=-1000;
  }
  public void keyRepeated(int keyCode) {
    MultiME.globalKeyRepeated(this,keyCode);
  }
  public void __keyRepeated(int keyCode) {

  }
  public void keyReleased(int keyCode) {
    MultiME.globalKeyReleased(this,keyCode);
  }
  public void __keyReleased(int keyCode) {

  }
  /**
   * Tapping an unselected cell selects it; tapping the selected cell confirms. The bottom 60x30
   * boxes are fixed, apart from the drawn button widths.
   */
  public final void pointerPressed(final int x,final int y){
    final int[] array = { x, y };
    for(int i=0;i<this.cellCount;++i){
      final int cellX=this.gridLeft+i%this.columns*this.cellSize;
      final int cellY=2+i/this.columns*this.cellSize+this.scrollOffset;
      for(int row=0;row<3;++row){
        int col=0;
        int index;
        while(col<3&&(index=i*9+row*3+col)<KeypadModel.keyCount){
          if(!Game.hitTest(array, cellX + col * this.cellSpacing, cellY + row * this.cellSpacing, 18, 18)) {
            ++col;
            continue;
          }
          if(this.model.selectedIndex!=index){
            this.model.selectedIndex=index;
            this.selectedRow=i;
            this.selectedCol=row*3+col;
            this.repaint();
          } else {
            this.model.commit();
            Game.openScreen(this.model.returnTarget);
          }
          break;
        }
      }
    }
    if(Game.hitTest(array,0,Game.screenHeight-Game.fontHeight-4,60,30)) {
      this.model.commit();
      Game.openScreen(this.model.returnTarget);
    } else if(Game.hitTest(array,Game.screenWidth-60,Game.screenHeight-Game.fontHeight-4,60,30)) {
      Game.openScreen(this.model.returnTarget);
    }
  }
  public final void pointerReleased(int x, int y) {
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("cn");
  }

  public static void staticSuperCleaningRoutine() {
  }
}

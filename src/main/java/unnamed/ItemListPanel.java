package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class ItemListPanel implements Panel {
  
  /**
   * Top of the list area. The first paint with a header adds headerHeight once, and the header is
   * drawn above it.
   */
  public int scrollY;
  /**
   * Bottom of the list area; a row that would cross it is not drawn.
   */
  public int viewBottom;
  public int headerHeight;
  /**
   * Sum of header, prefix and row heights, used to size viewBottom and to decide whether arrows
   * show.
   */
  public int contentHeight;
  public int originX;
  /**
   * Index into items of the first scrolling row drawn, starting at headerCount.
   */
  public int firstVisible;
  /**
   * Written by paint and read by applyKeyAction and the down-arrow test.
   */
  public int lastVisible;
  public int visibleCount;
  /**
   * Counts scrolling rows only; the row itself is items.elementAt(selected+headerCount).
   */
  public int selected;
  public int itemWidth;
  public int rowOffset;
  public int upArrowY;
  public int downArrowY;
  /**
   * Screen y of the first scrolling row, saved by paint for handlePointer's hit boxes.
   */
  public int listStartY;
  /**
   * Pool that left and right move to and from row counts; shown at the bottom of the screen.
   */
  public int points;
  /**
   * Number of prefix rows at the start of items. They are drawn every paint, never scroll and are
   * never selected.
   */
  public int headerCount;
  public int frameStyle;
  public boolean headerShown;
  public String title=null;
  public char historyGroup;
  public char alignment;
  public String background;
  public String pointsLabel=null;
  public byte layoutMode;
  public ListItem headerItem;
  public String[] buttonLabels;
  public Vector items;

  static {
    // Reports this class to MultiME under the name "cm".
    MultiME.classLoaded("cm");
  }
  
  /**
   * 'm' matches none of the 'l', 'c' or 'r' cases in draw, so the header frame keeps
   * the full item width until a "(t:" tag sets alignment.
   */
  public ItemListPanel(){
    headerItem=null;
    alignment='m';
    headerShown=false;
    itemWidth=Game.screenWidth-20;
    background=null;
    items=new Vector();
  }
  
  public final void paint(Graphics graphics){
    graphics.setClip(0,0,Game.screenWidth,Game.screenHeight);
    if(background!=null)
      Game.canvas.drawTiled(graphics,background,0,0,Game.screenWidth,Game.screenHeight);
    if(headerItem!=null&&(!headerShown)){
      scrollY=scrollY+headerHeight;
      headerShown=true;
    }
    int frameWidth=itemWidth;
    int frameX=originX;
    int headerX=originX;
    if(headerItem!=null){
      headerItem.state=0;
      graphics.setClip(0,0,Game.screenWidth,Game.screenHeight);
      // With itemWidth 220 and header textWidth 100, 'c' puts the header at originX+60 inside a
      // full-width frame, and 'r' puts frame and text at originX+120.
      switch (alignment) {
        case 'l':
          frameX=originX;
          frameWidth=headerItem.textWidth;
          headerX=originX;
          break;
        case 'c':
          frameX=originX;
          frameWidth=itemWidth;
          headerX=originX+(itemWidth-headerItem.textWidth)/2;
          break;
        case 'r':
          frameX=originX+itemWidth-headerItem.textWidth;
          frameWidth=headerItem.textWidth;
          headerX=originX+itemWidth-headerItem.textWidth;
          break;
      }
      // A frameStyle of -1 or -3 draws no header frame.
      if(frameStyle!=-1&&frameStyle!=-3)
        Game.canvas.drawFrame(graphics,frameX-5,scrollY-headerHeight-4,frameWidth+10,headerHeight,1);
      // A header wider than the list is drawn from originX with maxWidth capped to itemWidth.
      if(headerItem.textWidth>itemWidth){
        headerItem.maxWidth=itemWidth;
        headerItem.draw(graphics,16777215,originX,scrollY-headerHeight,true);
      } else {
        headerItem.maxWidth=frameWidth;
        headerItem.draw(graphics,16777215,headerX,scrollY-headerHeight,false);
      }
    }
    // frameStyle 100 fills and outlines the list area, -3 tiles "tou5", -1 draws nothing, and any
    // other value uses drawFrame with style 0.
    if(frameStyle==100){
      graphics.setClip(0,0,Game.screenWidth,Game.screenHeight);
      graphics.setColor(5786911);
      graphics.fillRect(originX-5,scrollY-2,itemWidth+10,viewBottom-scrollY+2);
      graphics.setColor(16710297);
      graphics.drawRect(originX-5,scrollY-2,itemWidth+10,viewBottom-scrollY+2);
    } else if(frameStyle==-3)
      Game.canvas.drawTiled(graphics,"tou5",originX,scrollY-2,itemWidth,viewBottom-scrollY+2);
    else if(frameStyle==-1){
    } else {
      Game.canvas.drawFrame(graphics,originX-5,scrollY-2,itemWidth+10,viewBottom-scrollY+4,0);
    }
    rowOffset=0;
    graphics.setClip(originX,scrollY,itemWidth,viewBottom-scrollY);
    visibleCount=0;
    int index;
    // Prefix rows use the full itemWidth; their total height is kept to place the up arrow below
    // them.
    for(index=0;index<headerCount;index++) {
      ListItem item=(ListItem)items.elementAt(index);
      item.maxWidth=itemWidth;
      item.draw(graphics,0,originX,scrollY + rowOffset,true);
      rowOffset = rowOffset + item.height;
    }
    final int headerRowsHeight=rowOffset;
    if(index<firstVisible)
      index=firstVisible;
    listStartY=scrollY+rowOffset;
    while(rowOffset<viewBottom-scrollY) {
      ++visibleCount;
      if(index>= items.size())
        break;
      ListItem item = (ListItem)items.elementAt(index);
      item.maxWidth=itemWidth;
      // Only whole rows are drawn; the first row that would cross viewBottom ends the loop.
      if(scrollY+rowOffset+item.height>viewBottom)
        break;
      graphics.setClip(originX,scrollY,itemWidth,viewBottom-scrollY);
      item = (ListItem)items.elementAt(index);
      if(index==selected+headerCount){
        graphics.setColor(11047272);
        graphics.fillRoundRect(originX,scrollY+rowOffset,itemWidth,item.height,5,5);
        TextDialog detail =item.detailPanel;
        if (detail!=null) {
          // The detail panel is pinned so that its bottom sits at screenHeight-28, whatever row is
          // selected.
          detail.scrollY=Game.screenHeight-28-detail.totalHeight;
          detail.bottomY=Game.screenHeight-28;
          detail.paint(graphics);
        }
        item.highlighted=true;
      }
      // Row text wraps to three quarters of the width. The last quarter holds the link number at
      // itemWidth*3/4 and icons at +15 and +30; with itemWidth 220 these are x 165, 180 and 195.
      item.maxWidth=itemWidth*3/4-12;
      final int rowY=scrollY+rowOffset;
      item.draw(graphics,0,originX,scrollY+rowOffset,index==selected+headerCount);
      item.highlighted=false;
      rowOffset+=item.height;
      graphics.setColor(0);
      // Black one pixel down-right, then white, gives a drop shadow.
      graphics.drawString(item.link,itemWidth*3/4+1,rowY+item.height/2-Game.fontHeight/2+1,Graphics.TOP|Graphics.LEFT);
      graphics.setColor(16777215);
      graphics.drawString(item.link,itemWidth*3/4,rowY+item.height/2-Game.fontHeight/2,Graphics.TOP|Graphics.LEFT);
      graphics.setClip(0,0,itemWidth,Game.screenHeight);
      if(item.selectable){
        // Icon 43 shows exactly when a left press can take from this row, and icon 44 when a right
        // press can add to it.
        if(item.count>0)
          Game.canvas.drawIcon(graphics,itemWidth*3/4+15,rowY+item.height/2-9,43,false);
        if(points>0)
          Game.canvas.drawIcon(graphics,itemWidth*3/4+30,rowY+item.height/2-9,44,false);
      }
      lastVisible=index;
      ++index;
    }
    if (pointsLabel==null) {
      pointsLabel="点数: ";
    }
    graphics.setColor(0);
    // The label centres at the bottom edge.
    graphics.drawString(pointsLabel+points,Game.screenWidth/2+1,Game.screenHeight-1,Graphics.BOTTOM|Graphics.HCENTER);
    graphics.setColor(16777215);
    graphics.drawString(pointsLabel+points,Game.screenWidth/2,Game.screenHeight-2,Graphics.BOTTOM|Graphics.HCENTER);
    // -1000 parks both arrow positions off screen when an arrow is not drawn.
    downArrowY=-1000;
    upArrowY=downArrowY;
    if(contentHeight>viewBottom-scrollY){
      // phase cycles 0 to 3 with the frame counter, so the arrows bob.
      final int phase=Game.frameCount%4;
      // The up arrow appears once scrolling has passed the first row after the prefix rows.
      if(firstVisible>headerCount){
        upArrowY=scrollY+headerRowsHeight-phase+3;
        Game.canvas.drawArrow(graphics,itemWidth,upArrowY,2);
      }
      if(lastVisible<items.size()-1){
        downArrowY=viewBottom-12+phase;
        Game.canvas.drawArrow(graphics,itemWidth,downArrowY,3);
      }
    }
    Game.canvas.drawSoftKeys(graphics,buttonLabels[1],buttonLabels[3],layoutMode==2);
    // Clears the static ListItem flags, which every ListItem shares, after the last draw.
    ListItem.styleOpen=false;
    ListItem.colorOpen=false;
  }
  
  public final int handleKey(final int keyCode){
    final int action= Game.mapKey(keyCode);
    // Back: returns to the history group if one is set, executes "cl", then removes this panel and
    // deactivates the dialog.
    if(keyCode==-7){
      if(this.historyGroup>'\0')
        Game.goBack(this.title,this.historyGroup);
      Game.execute("cl");
      Game.dialog.panels.removeElement(this);
      Game.dialog.active=false;
    } else if(keyCode==-6){
      String command=this.title+" ";
      for(int index=this.headerCount;index<this.items.size();++index){
        final ListItem item=(ListItem)this.items.elementAt(index);
        // With title "buy" and counts 2, 0 and 1 the command is "buy 2,0,1,", trailing comma
        // included. Prefix rows add nothing.
        command=command+item.count+",";
      }
      Game.execute(command);
      Game.dialog.panels.removeElement(this);
      Game.dialog.active=false;
    } else
      this.applyKeyAction(action,((ListItem)this.items.elementAt(this.selected+this.headerCount)));
    return -1000;
  }
  
  private void applyKeyAction(final int action,final ListItem item){
    if(action==Canvas.UP){
      // Up and down wrap: with 4 rows, up from 0 goes to 3 and down from 3 goes to 0.
      if(this.selected>0)
        --this.selected;
      else
        this.selected=this.items.size()-this.headerCount-1;
    } else if(action==Canvas.DOWN){
      if(this.selected<this.items.size()-this.headerCount-1)
        ++this.selected;
      else
        this.selected=0;
    } else if(action==Canvas.LEFT||Game.holdLeft){
      if(item.selectable&&item.count>0){
        --item.count;
        ++this.points;
        // The link text is kept equal to its number plus or minus one, so a selectable row's link
        // must parse as an int.
        item.link=String.valueOf(Integer.parseInt(item.link)-1);
      }
    } else if((action==Canvas.RIGHT||Game.holdRight)&&item.selectable&&this.points>0){
      ++item.count;
      --this.points;
      item.link=String.valueOf(Integer.parseInt(item.link)+1);
    }
    // Keeps the selected row on screen. If it is above firstVisible, scroll up to it. If it is
    // below lastVisible, scroll down by the gap: firstVisible 2, lastVisible 5 and target 7 give
    // firstVisible 4.
    while(this.firstVisible>this.selected+this.headerCount)
      --this.firstVisible;
    int steps=0;
    while(this.lastVisible+steps<this.selected+this.headerCount){
      ++this.firstVisible;
      ++steps;
    }
  }

  /**
   * Returns null when the touch is consumed, otherwise the point. OK and back hits act like keys
   * -6 and -7. The first tap on a row selects it. A tap on the already selected row checks its
   * icon boxes and forwards the 4 or 6 key.
   */
  public final int[] handlePointer(int[] point){
    if(point!=null) {
      if(Game.isLeftSoftKey(point)){
        Game.pendingPointer=null;
        this.handleKey(-6);
        return null;
      } else {
        if(Game.isRightSoftKey(point)){
          Game.pendingPointer=null;
          this.handleKey(-7);
          return null;
        } else {
          int offset=0;
          int base = this.headerCount; // rows are drawn from firstVisible
          // Rows are walked from firstVisible, stacking their heights from listStartY the same way
          // paint placed them.
          for(int index=this.firstVisible;index<this.firstVisible+this.visibleCount&&index<this.items.size();++index){
            final ListItem item=(ListItem)this.items.elementAt(index);
            if(Game.hitTest(point,0,this.listStartY+offset,Game.screenWidth,item.height)) {
              if (this.selected!=index-base) {
                this.selected=index-base;
                return null;
              } else {
                // The icon boxes are tested with Game.touchPoint, not point, as 15x15 areas at the
                // same x as paint's icons.
                if (Game.hitTest(Game.touchPoint,this.itemWidth*3/4+15,this.listStartY+offset,15,15)){
                  this.handleKey(Canvas.KEY_NUM4);
                } else if (Game.hitTest(Game.touchPoint,this.itemWidth*3/4+30,this.listStartY+offset,15,15)){
                  this.handleKey(Canvas.KEY_NUM6);
                }
                return point;
              }
            }
            offset+=item.height;
          }
        }
      }
    } else if(Game.pendingPointer!=null) {
      int offset=0;
      for(int index=this.firstVisible;index<this.items.size();++index){
        final ListItem item=(ListItem)this.items.elementAt(index);
        if(this.selected==index-this.headerCount){
          if(Game.hitTest(Game.pendingPointer,this.itemWidth*3/4+15,this.listStartY+offset,15,15))
            this.handleKey(Canvas.KEY_NUM4);
          if(Game.hitTest(Game.pendingPointer,this.itemWidth*3/4+30,this.listStartY+offset,15,15))
            this.handleKey(Canvas.KEY_NUM6);
        }
        offset+=item.height;
      }
      return null;
    }
    return point;
  }
  
  public final byte processCommands(final Vector vector){
    // Always returns 0 and ignores the vector.
    return 0;
  }
  
  /**
   * Wraps text into TextItems of the given width, appends them and adds their height to
   * contentHeight. The height is also returned. style carries the last style char from line to
   * line.
   */
  private int appendItems(final String text, char style, final int wrapWidth) {
    // Clears the four static ListItem flags before the first layout call.
    ListItem.styleOpen = false;
    ListItem.colorOpen = false;
    int position=0;
    int addedHeight=0;
    final char baseStyle=style;
    ListItem.styleCarry = false;
    ListItem.colorCarry = false;
    // Each layout call must move position forward, or this loop does not end.
    while(position<text.length()) {
      final ListItem item = new ListItem();
      position = item.layout(text, position, wrapWidth, style, baseStyle);
      style = ListItem.lastChar;
      addedHeight=addedHeight + item.height;
      this.contentHeight+= item.height;
      this.items.addElement(item);
    }
    return addedHeight;
  }
  
  // Parses menu content and builds the item list
  public final void parseContent(final String text) {
    int bodyStart = TextUtil.headerEnd(text);
    // Tags of the form "(k:value)" are read from index 5 up to bodyStart. If no ')' follows,
    // indexOf gives -1, position becomes 0 and the loop ends.
    int position = 5;
    while (position > 0 && position < bodyStart) {
      if (text.startsWith("(c:", position)) {
        // "(c:" entries are not used here
      } else if (text.startsWith("(x:", position)) {
        this.title = text.substring(position + 3, text.indexOf(')', position));
      } else if (text.startsWith("(b:", position)) {
        this.pointsLabel = text.substring(position + 3, text.indexOf(')', position));
      } else if (text.startsWith("(g:", position)) {
        this.historyGroup = text.charAt(position + 3);
      } else if (text.startsWith("(t:", position)) {
        this.alignment = text.charAt(position + 3);
      } else if (text.startsWith("(p:", position)) {
        this.points = Integer.parseInt(text.substring(position + 3, text.indexOf(')', position)));
      } else if (text.startsWith("(tou:", position)) {
        this.background = text.substring(position + 5, text.indexOf(")", position));
        // Only "3", "5" and "7" are kept: "(tou:5)" becomes "tou5", and any other value leaves no
        // background.
        if (this.background.equals("3") || this.background.equals("5") || this.background.equals("7")) {
          this.background = "tou" + this.background;
        } else {
          this.background = null;
        }
      }
      position = text.indexOf(")", position) + 1;
    }
    // With no "(g:" tag Game.history is cleared. 'X' skips history and also becomes '\0', so back
    // then does not call goBack. Any other group pushes this text.
    if (this.historyGroup == '\0') {
      Game.history.removeAllElements();
    } else if (this.historyGroup == 'X') {
      this.historyGroup = '\0';
    } else {
      Game.pushHistory(text, this.historyGroup);
    }
    this.originX = 10;
    this.itemWidth = Game.screenWidth - this.originX * 2;
    final int headerEnd = text.indexOf('\u001d', bodyStart);
    if (headerEnd > -1) {
      this.headerItem = new ListItem();
      // The header is laid out with width 10000, far wider than the screen.
      this.headerItem.layout(text.substring(bodyStart + 1, headerEnd), 0, 10000, '0', '0');
      this.headerHeight = this.headerItem.height + 5;
      this.contentHeight += this.headerHeight;
      bodyStart = headerEnd;
    } else {
      // Without a header, layoutMode is set to 1.
      this.layoutMode = 1;
    }
    // Parse optional prefix text block delimited by ASCII 30
    int textEnd;
    if ((textEnd = text.indexOf("\u001e")) >= 0) {
      final String prefix = text.substring(bodyStart + 1, textEnd);
      this.contentHeight += this.appendItems(prefix, '0', this.itemWidth);
    } else {
      textEnd = bodyStart;
    }
    // Tokens start two characters after the prefix end, or after the header end when there is no
    // prefix.
    Game.canvas.tokenize(text, textEnd + 2, "|[");
    // Everything added so far is prefix; scrolling rows start at this index.
    this.headerCount = this.items.size();
    this.firstVisible = this.headerCount;
    // Parse bracketed items
    String token;
    while ((token = Game.canvas.nextToken()) != null) {
      final ListItem item = new ListItem();
      final int closeBracket = token.indexOf("]");
      // The link is the text after the token's first character up to the first ']'; for a token
      // "[12]Sword" it is "12".
      item.link = token.substring(1, closeBracket);
      String body = token.substring(closeBracket + 1);
      if (body.charAt(body.length() - 1) == '\u001f') {
        body = body.substring(0, body.length() - 1);
        item.selectable = false;
      } else {
        item.selectable = true;
      }
      item.count = 0;
      final int detailStart;
      // text after '$' becomes the detail panel shown while the item is selected
      if ((detailStart = body.indexOf("$")) != -1) {
        final String detailText = body.substring(detailStart + 1);
        body = body.substring(0, detailStart);
        final TextDialog panel;
        item.detailPanel = panel = new TextDialog();
        panel.contentWidth = Game.screenWidth - 14;
        // The detail panel is placed 7 pixels from the left edge with width screenWidth-14,
        // leaving equal side margins.
        panel.totalHeight += panel.appendText(detailText, '0', panel.contentWidth);
        panel.state = 0;
        panel.left = 7;
      } else {
        item.detailPanel = null;
      }
      item.layout(body, 0, 1000, '0', '0');
      // A 20-pixel minimum keeps the 18-pixel icons, drawn from height/2-9, inside the row: they
      // span from 1 to 19.
      if (item.height < 20) {
        item.height = 20;
      }
      this.contentHeight += item.height;
      this.items.addElement(item);
    }
    this.selected = 0;
    this.scrollY = 10;
    // viewBottom is clamped to at least 60, then to at most screenHeight-25. For contentHeight 300
    // on a 320-pixel screen, 310 becomes 295.
    this.viewBottom = this.scrollY + this.contentHeight;
    if (this.viewBottom < 60) {
      this.viewBottom = 60;
    }
    if (this.viewBottom > Game.screenHeight - 25) {
      this.viewBottom = Game.screenHeight - 25;
    }
    // paint shows entries 1 and 3 of this array as the soft-key labels.
    this.buttonLabels = TextUtil.makeSoftKeys("[]{ok}\u786e\u5b9a", "[cl]{del}\u8fd4\u56de");
  }

  public static void staticClinitSuperClone() {
    // Makes the same classLoaded call as the static initializer.
    MultiME.classLoaded("cm");
  }

  public static void staticSuperCleaningRoutine() {
  }
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One line of rich text, laid out from a start index within a width into a TextLine of
 * TextSegments. Markup: '\n' ends the line; \u0003 and a style char ('0'-'9', a colour) switch the
 * style, which carries to the next line through lastChar; \u000f returns to the base style;
 * \u0002 toggles bold and \u0016 inverse, both carried through the open flags; \u0001 and two
 * digits is a face (as KeypadModel inserts it); \u0018 starts a row's tail, which is not shown.
 */
public final class ListItem
{
  public static final char FACE = '\u0001';
  public static final char BOLD = '\u0002';
  public static final char STYLE = '\u0003';
  public static final char RESET = '\u000f';
  public static final char INVERSE = '\u0016';

  /** Draw-time flags: bold and inverse still open after the last line drawn. */
  public static boolean styleOpen;
  public static boolean colorOpen;
  /** Layout-time flags: bold and inverse still open after the last line laid out. */
  public static boolean styleCarry;
  public static boolean colorCarry;
  /** The style char in force at the end of the last layout. */
  public static char lastChar = '0';

  public int height;
  public int textWidth;
  public int maxWidth;
  public int state;
  public int limit = 1000;
  public boolean highlighted;
  public String text;
  public String link;
  public boolean nested;
  public boolean selectable = true;
  public int count;
  public TextPanel detail;
  public TextDialog detailPanel;
  public ContentPanel contentDetail;
  public TextLine row = new TextLine();

  public static String faceCode(int face)
  {
    return "" + FACE + (char)('0' + face / 10) + (char)('0' + face % 10);
  }

  public final int layout(String text, int start, int maxWidth, char style, char baseStyle)
  {
    this.text = text;
    this.maxWidth = maxWidth;
    this.row = new TextLine();
    StringBuffer run = new StringBuffer();
    int runWidth = 0;
    int pos = start;
    int length = text.length();
    while (pos < length) {
      char c = text.charAt(pos);
      if (c == '\n') {
        pos++;
        break;
      }
      if (c == '\u0018') {
        pos = length;
        break;
      }
      if (c == STYLE || c == RESET || c == BOLD || c == INVERSE) {
        addRun(run, style);
        if (c == STYLE && pos + 1 < length) style = text.charAt(++pos);
        else if (c == RESET) style = baseStyle;
        else if (c == BOLD) styleCarry = !styleCarry;
        else if (c == INVERSE) colorCarry = !colorCarry;
        pos++;
        continue;
      }
      int pieceWidth;
      if (c == FACE && pos + 2 < length) pieceWidth = 18;
      else pieceWidth = TextSegment.fontFor(styleCarry).charWidth(c);
      if (run.length() == 0) runWidth = 0;
      // a new piece costs 2 px more, and a lone first piece gets its own 2 px once joined
      int used = this.row.width + (this.row.parts == null ? 0 : this.row.parts.length == 1 ? 4 : 2) + runWidth;
      if (used + pieceWidth > maxWidth && (run.length() > 0 || this.row.parts != null)) break;
      if (c == FACE && pos + 2 < length) {
        addRun(run, style);
        TextSegment face = new TextSegment();
        face.face = (text.charAt(pos + 1) - '0') * 10 + (text.charAt(pos + 2) - '0');
        face.width = 18;
        face.height = 18;
        this.row.add(face);
        pos += 3;
      } else {
        run.append(c);
        runWidth += pieceWidth;
        pos++;
      }
    }
    addRun(run, style);
    lastChar = style;
    this.textWidth = this.row.width;
    this.height = (this.row.height > Game.fontHeight ? this.row.height : Game.fontHeight) + 2;
    return pos > start ? pos : start + 1;
  }

  private void addRun(StringBuffer run, char style)
  {
    if (run.length() == 0) return;
    TextSegment piece = new TextSegment();
    piece.text = run.toString();
    piece.style = style;
    piece.bold = styleCarry;
    piece.inverse = colorCarry;
    Font f = TextSegment.fontFor(styleCarry);
    piece.width = f.stringWidth(piece.text);
    piece.height = f.getHeight();
    this.row.add(piece);
    run.setLength(0);
  }

  /**
   * Draws the line at (x,y) with shadows in color. With scroll, a line wider than maxWidth runs
   * as a marquee inside it.
   */
  public final void draw(Graphics g, int color, int x, int y, boolean scroll)
  {
    if (this.row.parts == null) return;
    int shift = 0;
    if (scroll && this.textWidth > this.maxWidth) {
      int span = this.textWidth - this.maxWidth + 20;
      shift = Game.frameCount * 2 % (span + 20);
      if (shift > span) shift = span;
      g.clipRect(x, y, this.maxWidth, this.height);
    }
    this.row.paint(g, x - shift, y + (this.height - this.row.height) / 2, color, this.highlighted || this.state == 1);
    Object last = this.row.parts[this.row.parts.length - 1];
    if (last instanceof TextSegment) {
      styleOpen = ((TextSegment)last).bold;
      colorOpen = ((TextSegment)last).inverse;
    }
  }
}

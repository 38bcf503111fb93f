package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One unit on the battle screen. BattleScreen sets and moves its fields; this class holds them,
 * lays out its name and speech bubble, and keeps the sprite cache.
 */
public final class Actor
{
  /** Sprites loaded so far, by key. */
  public static Hashtable sprites = new Hashtable();

  public short id;
  public String spriteId;
  public String headIcon;
  public int homeX;
  public int homeY;
  public int posX;
  public int posY;
  public int width;
  public int height;
  public int stepX;
  public int stepY;
  /** 0 own side, 1 enemy. */
  public byte side;
  /** 0 left, 1 right. */
  public byte facing;
  /** Sprite action: 0-7 stand/walk down, up, left, right; 10/11 battle stance. */
  public byte action;
  public int idleAction;
  public boolean dead;
  public boolean selected;
  public boolean visible;
  public int hp;
  public int mp;
  public int shownHp;
  public int hpStep;
  public int hpHold;
  public boolean hpAnimating;
  public boolean hpRising;
  public int damageTimer;
  public int damageSum;
  public int damageX;
  public int damageY;
  /** Speech-bubble lines; [1] is null for a single line. */
  public ListItem[] bubble;
  public int bubbleTimer;
  /** Pinned bubble spot; -1 follows the unit. */
  public int bubbleX;
  public int bubbleY;
  /** The name cut into lines; [0] is the label drawn, in nameColors[0]. */
  public String[] names = {""};
  public int[] nameColors = {0xFFFFFF};

  public Actor()
  {
    this.bubbleX = -1;
  }

  /**
   * The sprite for a key, loaded from the image "/key.png" on first use, or null while there is
   * no such image (asked again on a later call).
   */
  public static Sprite getSprite(String key)
  {
    if (key == null) return null;
    Sprite sprite = (Sprite)sprites.get(key);
    if (sprite == null) {
      Image image = Game.getImage(key);
      if (image == null) return null;
      sprite = new Sprite(image);
      sprites.put(key, sprite);
    }
    return sprite;
  }

  /**
   * Cuts text into lines of at most maxWidth px. A leading ':' marks a highlighted name, drawn
   * yellow instead of white; the ':' stays in names[0] and BattleScreen strips it.
   */
  public final void setName(String text, int maxWidth)
  {
    if (text == null) text = "";
    int color = text.startsWith(":") ? 0xFFFF00 : 0xFFFFFF;
    Vector lines = new Vector();
    int start = 0;
    do {
      int end = start;
      while (end < text.length() && Game.font.stringWidth(text.substring(start, end + 1)) <= maxWidth) end++;
      if (end == start && end < text.length()) end++;
      lines.addElement(text.substring(start, end));
      start = end;
    } while (start < text.length());
    this.names = new String[lines.size()];
    lines.copyInto(this.names);
    this.nameColors = new int[this.names.length];
    for (int i = 0; i < this.nameColors.length; i++) this.nameColors[i] = color;
  }

  /**
   * Lays text out into at most two lines a little narrower than the screen; the rest is cut.
   * bubble[0].textWidth, which sizes the box, is raised to the wider line's.
   */
  public final void setBubble(String text)
  {
    if (text == null) text = "";
    int maxWidth = Game.screenWidth - 30;
    this.bubble = new ListItem[2];
    ListItem.styleCarry = false;
    ListItem.colorCarry = false;
    char style = '9';
    int pos = 0;
    for (int i = 0; i < 2 && (i == 0 || pos < text.length()); i++) {
      ListItem line = new ListItem();
      pos = line.layout(text, pos, maxWidth, style, '9');
      style = ListItem.lastChar;
      this.bubble[i] = line;
    }
    if (this.bubble[1] != null && this.bubble[1].textWidth > this.bubble[0].textWidth) {
      this.bubble[0].textWidth = this.bubble[1].textWidth;
    }
    this.bubbleX = -1;
  }
}

package unnamed;

/**
 * One timed battle action, parsed from a server line of this one format:
 *
 *   <r>act<T> delay,actorId,value,damage,hit,effect,direction,posX,posY,duration,cellSize,text
 *
 * T is the type char; one space follows it. Every field before text is plain (no commas); text
 * is the rest of the line and may hold commas. Any field may be empty: an empty actorId is -1
 * (all units), duration 1, cellSize 16, any other number 0, and an empty string field is null.
 *
 * What each type reads (see BattleScreen.runAction):
 *   0 hit reaction   actorId, value (new hp %), damage, hit, text (banner), effect
 *   1 melee approach actorId, value (target id), text
 *   2 skill on unit  actorId, value (new hp %), text, damage, hit, effect (needed to end)
 *   3 missile        actorId, value (target id; -1 / 0 screen edges), text, effect (needed)
 *   4 / 5 / 6        actorId (dead / alive / step out)
 *   7 banner         text, duration     8 queue text as a line     9 end of round
 *   a full screen    effect, cellSize   b effect at grid posX,posY    c nothing
 *   s text at grid posX,posY, text     z actorId, text             e text (emotion args)
 *   x walk           actorId, posX, posY (grid), duration, direction (d/u/l/r or an action)
 *   r walk home      actorId (-1 all), duration
 *   y set hp         actorId, value, damage, hit
 *   q shake          posX (amount)   h head icon   actorId, text (sprite key, empty = none)
 */
public final class ActionCommand
{
  public char type;
  public int startFrame;
  public int actorId;
  public int value;
  /** "value[|style]" pop-ups. */
  public String damage;
  public String hit;
  public String text;
  public String effect;
  public String direction;
  public int posX;
  public int posY;
  public int duration;
  public int cellSize;

  public final void parse(String line, int frame)
  {
    this.type = line.charAt(6);
    String[] field = new String[11];
    int pos = 7;
    if (pos < line.length() && line.charAt(pos) == ' ') pos++;
    for (int i = 0; i < field.length; i++) {
      int comma = line.indexOf(',', pos);
      if (comma < 0) comma = line.length();
      field[i] = pos < comma ? line.substring(pos, comma) : "";
      pos = comma + 1;
    }
    this.text = pos < line.length() ? line.substring(pos) : null;

    this.startFrame = frame + number(field[0], 0);
    this.actorId = number(field[1], -1);
    this.value = number(field[2], 0);
    this.damage = string(field[3]);
    this.hit = string(field[4]);
    this.effect = string(field[5]);
    this.direction = string(field[6]);
    this.posX = number(field[7], 0);
    this.posY = number(field[8], 0);
    this.duration = number(field[9], 1);
    this.cellSize = number(field[10], 16);
  }

  private static int number(String s, int empty)
  {
    return s.length() == 0 ? empty : Integer.parseInt(s.trim());
  }

  private static String string(String s)
  {
    return s.length() == 0 ? null : s;
  }
}

package unnamed;

/**
 * Helpers for the markup lines of the server: where the options end, and the soft-key specs.
 */
public final class TextUtil
{
  public static ImageLoader images = new ImageLoader();
  public static TextProcessor textProcessor = new TextProcessor();

  /** Index of the '>' that closes "<tag(opt)(opt)…"; a ')' ends each option. */
  public static int headerEnd(String line)
  {
    int pos = 1;
    while (pos < line.length()) {
      char c = line.charAt(pos);
      if (c == '>') return pos;
      if (c == '(') {
        int close = line.indexOf(')', pos);
        if (close < 0) break;
        pos = close;
      }
      pos++;
    }
    return line.length() - 1;
  }

  /** "[cmd]{icon}label" specs into {leftCmd, leftLabel, rightCmd, rightLabel}; "" leaves a key off. */
  public static String[] makeSoftKeys(String leftSpec, String rightSpec)
  {
    String[] keys = new String[4];
    parseSoftKey(leftSpec, keys, 0);
    parseSoftKey(rightSpec, keys, 2);
    return keys;
  }

  private static void parseSoftKey(String spec, String[] keys, int index)
  {
    if (spec == null || spec.length() == 0) return;
    int pos = 0;
    keys[index] = "";
    if (spec.charAt(0) == '[' && spec.indexOf(']') > 0) {
      pos = spec.indexOf(']');
      keys[index] = spec.substring(1, pos);
      pos++;
    }
    if (spec.startsWith("{", pos) && spec.indexOf('}', pos) > 0) pos = spec.indexOf('}', pos) + 1;
    keys[index + 1] = spec.substring(pos);
  }
}

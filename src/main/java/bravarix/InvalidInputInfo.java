/*
 * Renders a location of invalid input as a message: either an offending character with its line
 * and position, or a line that exceeds a length limit.
 */
package bravarix;

/**
 * Information about invalid input.
 */
public class InvalidInputInfo {
  private final int line;
  private final int position;
  private final Character invalidCharacter;

  public InvalidInputInfo() {
    line = -1;
    position = -1;
    invalidCharacter = null;
  }

  @Override
  public String toString() {
    // A negative line or position means there is no location, which gives an empty string; the
    // no-argument constructor sets both to -1.
    if (line < 0 || position < 0) {
      return "";
    }

    final StringBuilder sb = new StringBuilder();
    if (invalidCharacter != null) {
      final char c = invalidCharacter.charValue();
      sb.append("invalid character 0x");
      // Uses four hex digits for chars above 0xff and two otherwise, so 0x41 prints as 41 and
      // 0x2603 as 2603.
      StringUtil.appendHex(c, c > 0xff ? 4 : 2, sb);
      sb.append(" in line ");
      sb.append(line);
      sb.append(", at position ");
      sb.append(position);
    } else {
      // Without a character, position is reported as the line-length limit rather than as a
      // column.
      sb.append("line ");
      sb.append(line);
      sb.append(" contains more than ");
      sb.append(position);
      sb.append(" characters");
    }
    return sb.toString();
  }

}

package bravarix;

import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;

/**
 * Matches property texts against the filter of the properties page, ignoring case; a filter that
 * is no valid regular expression matches literally.
 */
enum PropertyMatchers {
  NAME;

  @NotNull
  Predicate<String> matcher(@NotNull String regExp) {
    Pattern pattern;
    try {
      pattern = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
    } catch (PatternSyntaxException e) {
      pattern = Pattern.compile(Pattern.quote(regExp), Pattern.CASE_INSENSITIVE);
    }
    return pattern.asPredicate();
  }
}

package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The changed character ranges [start, end) within the lines of one side of a comparison.
 */
public final class SpanAssigner {

  private final Map<Integer, List<int[]>> spans = new HashMap<>();

  void add(int line, int start, int end) {
    spans.computeIfAbsent(line, l -> new ArrayList<>()).add(new int[]{start, end});
  }

  @NotNull
  public List<int[]> getSpans(int line) {
    return spans.getOrDefault(line, Collections.emptyList());
  }
}

/*
 * Its one mode builds a fresh Segmenter on each call.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public enum LanguageMode {
   ALPHANUMERIC;

   @Nullable
   public Segmenter createSegmenter() {
      return new Segmenter();
   }
}

/*
 * decode returns its input unchanged; no conversion takes place.
 */
package com.miratra.common.io;

import org.jetbrains.annotations.NotNull;

public final class TextCodec {
  private TextCodec() {
  }

  @NotNull
  public static String decode(@NotNull String text) {
    return text;
  }
}

package com.miratra.app.gui.theme;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

public interface ColorProvider {

  @Nullable
  Color getColor(String key);

  /**
   * The colour for the key as qualified by the skin class, else the key's own colour.
   */
  @Nullable
  Color getColor(String key, @Nullable String skinClass, @Nullable Color fallback);
}

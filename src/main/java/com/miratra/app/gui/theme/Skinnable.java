/*
 * Lets a component take its colours from a ColorProvider when a theme is applied.
 */
package com.miratra.app.gui.theme;

public interface Skinnable {

  void applyTheme(ColorProvider colorProvider);
}

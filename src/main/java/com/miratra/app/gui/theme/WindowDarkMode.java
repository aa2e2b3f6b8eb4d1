/*
 * Calls the Windows DWM function DwmSetWindowAttribute through JNA, setting the attribute chosen
 * at construction to the int value 1. If loading throws an exception, it is logged and dwmapi
 * stays null, so applyToWindow then returns without calling.
 */
package com.miratra.app.gui.theme;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

class WindowDarkMode {

  private QPropertyTheme.Dwmapi dwmapi;
  private int attribute;

  WindowDarkMode(int attribute) {
    try {
      this.attribute = attribute;
      this.dwmapi = Native.load("dwmapi", QPropertyTheme.Dwmapi.class);
    }
    catch (Exception e) {
      QPropertyTheme.log.error(e.getMessage(), e);
    }
  }

  void applyToWindow(long hMwnd) {
    if (this.dwmapi == null) {
      return;
    }
    try {
      int flagValue = 1;
      IntByReference flag = new IntByReference(flagValue);
      // size of the int attribute value in bytes
      int size = 4;

      // The value goes by reference because the DWM call takes a pointer plus a byte size.
      dwmapi.DwmSetWindowAttribute(hMwnd, attribute, flag, size);
    }
    catch (Exception e) {
      QPropertyTheme.log.error(e.getMessage(), e);
    }
  }

}

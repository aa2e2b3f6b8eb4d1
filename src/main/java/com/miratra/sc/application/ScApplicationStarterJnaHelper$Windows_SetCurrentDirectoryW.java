/*
 * Declares a package-private class with no members.
 */
package com.miratra.sc.application;

class ScApplicationStarterJnaHelper$Windows_SetCurrentDirectoryW {
}

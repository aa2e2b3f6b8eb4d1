/*
 * Starts the application by handing the command-line arguments to BravaRixStarter.
 */
package com.miratra.bravarix;

public final class BravaRix {
  public static void main(String[] args) {
    new BravaRixStarter(args).start();
  }
}

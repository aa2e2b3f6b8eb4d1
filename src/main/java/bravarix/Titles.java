/*
 * Builds the installation update title by appending a fixed suffix to the product name.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public final class Titles {
  private Titles() {
  }

  @NotNull
  public static String getTitle() {
    return UserIdentity.getProductName() + " Installation Update";
  }
}

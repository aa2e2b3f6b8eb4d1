/*
 * Supplies an externally held license; NONE never supplies one.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public interface LicenseProvider {

  LicenseProvider NONE = () -> null;

  @Nullable
  License getLicense();
}

/*
 * Factory that builds a fatal-error dialog for a path, a close-button flag and a dialog listener.
 */
package bravarix;

import java.nio.file.Path;

public interface DialogFactory {
  FatalErrorShell createInstance(Path path, boolean forceShowCloseButton, DialogListener2 context);
}

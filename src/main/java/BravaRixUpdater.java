/*
 * Default-package entry point that forwards its arguments unchanged to the packaged updater.
 */
import java.io.IOException;

public class BravaRixUpdater {
  public static void main(String[] args) throws IOException {
    com.miratra.bravarix.BravaRixUpdater.main(args);
  }
}

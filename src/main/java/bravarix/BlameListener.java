/*
 * Callback receiving blame progress by phase with completed/total counts, and text messages.
 */
package bravarix;

import java.util.Map;

public interface BlameListener {

  void onProgress(BlameResult result, BlamePhase phase, int completed, int total, Map headers) throws AlreadyDoneException, DetectionException;

  void onMessage(String msg);
}

/*
 * Forwards blame progress to a BlameOutput at every phase. When the main phase finishes, it
 * fetches a partial log result from the output and reuses it in later reports. When merges finish,
 * it asserts that each commit of that partial result has a blame record and reports once more.
 * Messages are ignored.
 */
package bravarix;

import java.util.Map;
import java.util.Set;

class BlameProgressListener
  implements BlameListener {

  final BlameOutput output;
  final NodeCache cache;
  final BlameGenerator generator;
  final ManagedRepository session;
  private LogPartial partialResult;

  BlameProgressListener(BlameGenerator generator, BlameOutput output, NodeCache cache, ManagedRepository session) {
    this.generator = generator;
    this.output = output;
    this.cache = cache;
    this.session = session;
    this.partialResult = LogPartial.empty();
  }

  @Override
  public void onProgress(BlameResult result, BlamePhase phase, int completed, int total, Map headers) throws AlreadyDoneException, DetectionException {
    output.report(result, partialResult, completed, total);
    if (phase == BlamePhase.mainFinished) {
      partialResult = output.getPartial(cache, generator.startCommit, headers, result, completed, total, session);
    }
    if (phase == BlamePhase.mergesFinished) {
      for (KeyedValue commit : partialResult.getCommits()) {
        Assertions.require(result.getBlameRecord(commit) != null);
      }
      output.report(result, partialResult, completed, total);
    }
  }

  @Override
  public void onMessage(String msg) {
  }
}

package bravarix;

import java.util.Map;
import java.util.Set;

class BlameProgressListener
  implements BlameListener {

  final ProgressReporter output;
  final RepoCacheEntry cache;
  final BlameGenerator generator;
  final ManagedRepository session;
  private ValueNode partialResult;

  BlameProgressListener(BlameGenerator generator, ProgressReporter output, RepoCacheEntry cache, ManagedRepository session) {
    this.generator = generator;
    this.output = output;
    this.cache = cache;
    this.session = session;
    this.partialResult = ValueNode.empty();
  }

  @Override
  public void onProgress(BlameResult result, BlamePhase phase, int completed, int total, Map headers) throws AlreadyDoneException, DetectionException {
    output.report(result, partialResult, completed, total);
    if (phase == BlamePhase.mainFinished) {
      partialResult = output.getPartial(cache, generator.startCommit, headers, result, completed, total, session);
    }
    if (phase == BlamePhase.mergesFinished) {
      for (CommitEntry commit : (Set<CommitEntry>) partialResult.getCommits()) {
        Assertions.require(result.getBlameRecord(commit.getKey()));
      }
      output.report(result, partialResult, completed, total);
    }
  }

  @Override
  public void onMessage(String msg) {
  }
}

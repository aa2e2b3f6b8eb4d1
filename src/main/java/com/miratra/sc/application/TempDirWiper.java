/*
 * Recursively deletes each listed directory in order and logs each attempt and any failure. Every
 * entry is unregistered afterwards, even when its path does not parse or the wipe fails, so the
 * registry does not hold it for a retry.
 */
package com.miratra.sc.application;

import com.miratra.io.FileUtil;
import com.miratra.io.PathUtils;

import bravarix.FilePredicates;
import bravarix.Logger;
import bravarix.LoggerFactory;

import java.nio.file.Path;
import java.util.List;

class TempDirWiper implements Runnable {

  private final Logger log;

  final TempDirRegistry tempDirRegistry;
  final List dirs;

  TempDirWiper(TempDirRegistry tempDirRegistry, List dirs) {
    this.tempDirRegistry = tempDirRegistry;
    this.dirs = dirs;
    this.log = LoggerFactory.getLogger("tempDirWipe");
  }

  @Override
  public void run() {
    for (final String dir : (List<String>) dirs) {
      log.info("Wiping temp dir " + dir);

      final Path dirPath = PathUtils.parsePathOrNull(dir);
      if (dirPath != null && !FileUtil.deleteDirectory(dirPath, true, FilePredicates.DEFAULT, FilePredicates.DEFAULT)) {
        log.warn("Could not successfully wipe temp dir " + dir);
      }

      tempDirRegistry.unregisterTempDir(dir);
    }
  }

}

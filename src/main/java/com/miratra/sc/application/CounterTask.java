/*
 * Runnable that increments the first slot of a shared int array on each run, synchronized on the
 * task instance.
 */
package com.miratra.sc.application;

class CounterTask implements Runnable {
  final int[] counter;
  final DeadlockDetector detector;

  CounterTask(DeadlockDetector detector, int[] counter) {
    this.detector = detector;
    this.counter = counter;
  }

  @Override
  public synchronized void run() {
    counter[0]++;
  }
}

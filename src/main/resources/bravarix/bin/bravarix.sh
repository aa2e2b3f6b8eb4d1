#!/bin/sh
# Starts BravaRix from its installation (the folder above this script's bin/) with the given arguments:
# on its classes/ and the jars in lib/, in a run from the build (target/) also on the libraries cp.txt lists.
root=$(cd "$(dirname "$0")/.." && pwd)
classpath="$root/classes:$root/lib/*"
if [ -f "$root/cp.txt" ]; then
  classpath="$classpath:$(cat "$root/cp.txt")"
fi
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$classpath" com.miratra.bravarix.BravaRix "$@"

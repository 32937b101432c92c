#!/usr/bin/env bash
# Starts the app under Robolectric and plays a steps file: bash start.sh STEPS_FILE
set -euo pipefail
cd "$(dirname "$0")"
steps="$(realpath "${1:?usage: bash start.sh STEPS_FILE}")"
mvn -B -q test-compile -DskipTests
cd app
exec java -Drobolectric.usePreinstrumentedJars=false -Dsteps="$steps" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.welritor.openkiwi.StartMain

#!/usr/bin/env bash
# Run by Maven (antrun) after dependency:copy-dependencies put every AAR in target/aars:
# unpacks each AAR into target/aar/<name>/ (res/, AndroidManifest.xml, classes.jar, ...) and merges
# each classes.jar (+ libs/*.jar) into target/classes, the output of this source-less module.
set -euo pipefail
T="$1"
rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes"
for f in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF"

#!/usr/bin/env bash
# Run by Maven (antrun, phase initialize). aapt over the app's res plus every unpacked AAR's res:
#   target/generated-sources/r/**/R.java  - R for the app package and for each AAR package
#   target/app-resources.ap_              - resources.arsc + binary manifest, read by Robolectric
set -euo pipefail
B="$1"; T="$2"; AAR="$3"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/generated-sources/r" "$T/aapt-res"
rm -rf "$T/generated-sources/r"/* "$T/aapt-res"/*
pkgs=(); res=()
for d in "$AAR"/*/; do
  n=$(basename "$d")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ]; then cp -r "$d/res" "$T/aapt-res/$n"; res+=(-S "$T/aapt-res/$n"); fi
done
# aapt 10 predates two things AARs now contain: the <id name=".."/> shorthand, and framework
# attributes newer than the API-29 framework-res.apk (androidx.core declares android:lStar, API 31).
find "$T/aapt-res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d'
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  -I "$FW" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/app-resources.ap_"
# Removing android:lStar dropped R.styleable.ColorStateListItem_android_lStar, which androidx.core's
# ColorStateListInflaterCompat reads: alias it to the app-namespace lStar slot of the same styleable.
grep -rl 'ColorStateListItem_lStar = ' "$T/generated-sources/r" | xargs -r sed -i \
  's/^\(\s*\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
# A checked-in R.java for the app package wins over aapt's (its ids are pinned by res/values/public.xml).
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
if [ -f "$B/src/main/java/${pkg//.//}/R.java" ]; then rm -f "$T/generated-sources/r/${pkg//.//}/R.java"; fi

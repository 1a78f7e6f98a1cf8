#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aar, then links the app's resources with aapt into R and
# target/resources.ap_. Main AARs' classes go to target/classes, test-only ones to target/test-classes.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=() pkgs=()
for aar in $T/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  if [ -f "$T/aar/main/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  dir=$T/aar/unpacked/$name
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  if [ -s "$dir/R.txt" ] && [ "$out" = $T/classes ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_

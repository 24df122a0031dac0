#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and makes R with Debian's aapt.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
aars="$target/aars"
classes="$target/classes"
gen="$target/generated-sources/r"
mkdir -p "$classes" "$gen" "$target/aar-res"
resargs=(-S "$base/src/main/res")
pkgs=()
for aar in $(find "$aars" -name '*.aar' | sort); do
  name=$(basename "$aar" .aar)
  out="$target/aar-res/$name"
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    (cd "$out" && unzip -qo "$aar")
    [ -f "$out/classes.jar" ] && (cd "$classes" && unzip -qo "$out/classes.jar")
    for j in "$out"/libs/*.jar; do [ -f "$j" ] && (cd "$classes" && unzip -qo "$j"); done
  fi
  [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && resargs+=(-S "$out/res")
  pkg=$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | sed 's/package="//;s/"//')
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A "$base/src/main/assets" "${resargs[@]}" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

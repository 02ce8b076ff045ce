#!/usr/bin/env bash
# usage: aar.sh <target dir> <framework-res.apk>
# Unpacks the AARs that Maven copied to target/aar and target/aar-test, merges their classes into
# target/classes and target/aar-test-classes, then aapt makes R.java and target/aapt/resources.ap_.
set -euo pipefail
T=$(cd "$1" && pwd); FW=$2; B=$(dirname "$T")

unpack() {
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    if [ -f "$d/.done" ] && [ "$d/.done" -nt "$a" ]; then continue; fi
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # 11: the jar holds only META-INF
      if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; fi
    done
    touch "$d/.done"
  done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/aar-test-classes"

RES=(); PKGS=()
for d in "$T"/aar/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/aapt"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
  -S "$B/src/main/res" "${RES[@]}" -I "$FW" \
  --extra-packages "$(printf "%s\n" "${PKGS[@]}" | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"

#!/usr/bin/env bash
# aar.sh <target>: the AARs' classes into target/classes; aapt makes R.java and target/aapt/resources.ap_
set -euo pipefail
T=$(cd "$1" && pwd)
mkdir -p "$T/classes"
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  [ -f "$d/.done" ] && continue
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$T/classes" || [ $? = 11 ]; fi  # 11: only META-INF
  done
  touch "$d/.done"
done
RES=(); PKGS=()
for d in "$T"/aar/*/; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf "%s\n" "${PKGS[@]}" | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"

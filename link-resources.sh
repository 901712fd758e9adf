#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go into target/classes, and aapt links
# their resources with the app's into target/res.apk, writing R for the app and each library into target/r.
set -e
cd target
mkdir -p classes r
S=() P=
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
  if [ -d "$d/res" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"); fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" -J r -F res.apk

#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies
# copied every AAR to target/aars. Unpacks them, puts their classes.jar contents
# on the class path, and links app + library resources with Debian's aapt:
# R.java for the app and each library package (same ids) -> target/generated-sources/r,
# resource APK with the assets -> target/app.ap_
set -euo pipefail
T=target; S=(); P=(); A=()
for aar in $T/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
[ -d src/main/assets ] && A=(-A src/main/assets)
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${S[@]}" "${A[@]}" \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/app.ap_

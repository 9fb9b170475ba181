#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR to target/aar/<scope>/<artifact>-<version>.aar.  It unzips each one and
#  1. installs Debian's aapt + android-framework-res (API 29) when missing,
#  2. runs aapt over src/main/res (+ assets) + each AAR's res/ -> target/resources.ap_ and R.java
#     for the app package and for every AAR package that has resources (same ids everywhere),
#  3. puts each AAR's classes.jar (and libs/*.jar) on the class path by unzipping it into
#     target/classes (compile/runtime scope) or target/test-classes (test scope),
#  4. writes com/android/tools/test_config.properties so Robolectric loads that resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target FW=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

res=() pkgs=()
for a in "$T"/aar/*/*.aar; do
  d="${a%.aar}"
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt1 knows neither <id name=".."/> nor a format on an android: attr inside a styleable
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # nor a forward @id/ reference to an id that a later @+id/ creates
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  case "$d" in */aar/test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || { echo "cannot unzip $j" >&2; exit 1; }; fi
  done
done

assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
rm -rf "$T/r.new" && mkdir -p "$T/r.new"
aapt package -f -m --auto-add-overlay "${assets[@]}" \
  -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  --custom-package com.garmerex.hzd -J "$T/r.new" -F "$T/resources.ap_"
# keep the old R.java files (and so skip javac) when nothing changed
if diff -rq "$T/r.new" "$T/generated-sources/r" >/dev/null 2>&1; then rm -rf "$T/r.new"
else rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources" && mv "$T/r.new" "$T/generated-sources/r"; fi

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.garmerex.hzd
EOF

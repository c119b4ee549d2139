#!/usr/bin/env bash
# Unpacks the support-library AARs (their classes join target/classes) and makes R.java with
# Debian's aapt from src/main/res, the manifest and each AAR's resources.
set -euo pipefail
t=target
mkdir -p $t/classes $t/generated-sources/r
res=(); pkgs=()
for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  case "$d" in */androidx.*) continue ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x "META-INF/*" || [ $? = 11 ]
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# apklibs (Android-PullToRefresh): sources join generated-sources/apklib, resources and package as for AARs
mkdir -p $t/generated-sources/apklib
for f in $t/aar-files/*.apklib; do
  [ -e "$f" ] || continue
  d=$t/aar/$(basename "$f" .apklib)
  mkdir -p "$d" && unzip -qo "$f" -d "$d"
  [ -d "$d/src" ] && cp -r "$d/src/." $t/generated-sources/apklib/
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_

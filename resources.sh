#!/usr/bin/env bash
# Called by pom.xml in generate-sources: unpacks the AARs that Maven copied into TARGET/aars
# (main) and TARGET/test-aars (tests), puts their classes on the class path, and has Debian's
# aapt make uip.dadjuu.R, the libraries' R classes and the resource package Robolectric reads.
# Usage: resources.sh TARGET FRAMEWORK_RES_APK
set -e
target=$1
framework=$2
res=(-S src/main/res)
pkgs=()
for aar in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  case $aar in
    "$target"/test-aars/*) out=$target/test-classes ;;
    *) out=$target/classes
       [ -d "$dir/res" ] && res+=(-S "$dir/res")
       pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")") ;;
  esac
  mkdir -p "$out"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# Robolectric reads its manifest and resource package from this file on the test class path.
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"

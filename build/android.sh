#!/usr/bin/env bash
# The Android build steps that Maven has no working plugin for here (android-maven-plugin needs an
# SDK): unpack the AARs' classes onto the class paths, link the resources with Debian's aapt
# against the framework's resource apk, make an R class for each library package, and tell
# Robolectric where the manifest and the resource apk are.
# Usage (from pom.xml, generate-sources): bash build/android.sh FRAMEWORK_RES_APK
set -euo pipefail
fw=$1
t=$PWD/target
x=$t/aar/x
mkdir -p "$x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # AAR, classes dir
  local d=$x/$(basename "$1" .aar)
  [ -d "$d" ] && return 0
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}

# Resources of the library AARs, with what aapt v1 (API 29) cannot read rewritten:
# <id name=".."/> becomes <item type="id" name=".."/>, and android:lStar (API 31) is dropped.
res=(); pkgs=()
for a in "$t"/aar/main/*.aar; do
  unpack "$a" "$t/classes"
  d=$x/$(basename "$a" .aar)
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -print0 | xargs -0 sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#[[:space:]]android:lStar="[^"]*"##g' -e '/<attr name="android:lStar"/d'
    res+=(-S "$d/res")
  fi
done
for a in "$t"/aar/all/*.aar; do
  [ -f "$t/aar/main/$(basename "$a")" ] || unpack "$a" "$t/test-classes"
done

rm -rf "$t/r-all"; mkdir -p "$t/r-all"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$fw" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/r-all" -F "$t/resources.ap_"
# The app's own R is src/main/java/ir/lorrotia/zopo/R.java; public.xml keeps its ids.
rm -f "$t/r-all/ir/lorrotia/zopo/R.java"
rm -rf "$t/generated-sources/r" && cp -r "$t/r-all" "$t/generated-sources/r"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=ir.lorrotia.zopo
PROPS

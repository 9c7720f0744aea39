#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt, puts the AARs' classes on the class path,
# and writes the file through which Robolectric finds the built resources and manifest.
set -euo pipefail
target=$1; framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/aar-test-classes/com/android/tools" "$target/generated-sources/r"
res=(); packages=()
for file in "$target"/aars/*.aar "$target"/aars-test/*.aar; do
  [ -d "${file%.aar}" ] || unzip -qo "$file" -d "${file%.aar}"
done
for aar in "$target"/aars/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
  if [ -d "$aar/res" ] && [ -s "$aar/R.txt" ]; then
    res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/aars-test/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/aar-test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --min-sdk-version 21 -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  -I "$framework" --extra-packages "$extra" -F "$target/app.ap_"
cat > "$target/aar-test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.TelviLia
PROPS

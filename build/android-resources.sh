#!/bin/bash
# Build step: unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into
# target/classes, resources and manifests beside them), then links the app's and the libraries'
# resources with Debian's aapt against the framework-res.apk given as $1. It writes the R classes
# to target/generated-sources/r and the linked resources to target/resources.ap_, which
# Robolectric reads through target/test-classes/com/android/tools/test_config.properties.
set -euo pipefail
FRAMEWORK="$1"
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=(-S src/main/res)
PACKAGES=(com.connectsdk com.garvelin.cast.util.connectsdkhelper.googlecastconnectsdk unnamed)
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" \
  -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_
ABS=$(pwd)
{
  echo "android_merged_manifest=$ABS/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$ABS/$T/resources.ap_"
  [ -d src/main/assets ] && echo "android_merged_assets=$ABS/src/main/assets"
  echo "android_custom_package=com.gardelia.video.castitall"
} > $T/test-classes/com/android/tools/test_config.properties
# Kotlin files that pom.xml does not exclude go to the Kotlin compiler.
rm -rf $T/kotlin-sources && mkdir -p $T/kotlin-sources
(cd src/main/java && find . -name '*.kt') | sed 's|^\./||' | while read -r kt; do
  grep -q "<exclude>$kt</exclude>" pom.xml || { mkdir -p "$T/kotlin-sources/$(dirname "$kt")"; cp "src/main/java/$kt" "$T/kotlin-sources/$kt"; }
done

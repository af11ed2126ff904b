#!/usr/bin/env bash
# The Android part of the build, run by Maven (pom.xml, generate-sources):
# unpacks the AARs that Maven copied to $T/aar (their classes onto the class path, their res/ for aapt),
# runs Debian's aapt to make R for the app's packages and the resource APK,
# and writes the test_config.properties that Robolectric reads.
set -euo pipefail
T=$1
FW=$2
cd "$(dirname "$0")/.."
BASE=$(pwd)
[ -f "$FW" ] || { echo "missing $FW: apt-get install android-framework-res" >&2; exit 1; }
command -v aapt >/dev/null || { echo "missing aapt: apt-get install aapt" >&2; exit 1; }

X=$T/aar-unpacked
rm -rf "$X"
mkdir -p "$X" "$T/classes" "$T/generated-sources/r" "$T/robolectric-config/com/android/tools"
res_args=()
pkgs=(com.cydalin.ehouse com.cydalin.common com.cydalin com.cydalin.spotmau.core)
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$X/$name
  mkdir -p "$d"
  (cd "$d" && unzip -qo "$aar")
  # the library's classes go where javac, kotlinc and the tests find them
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && unzip -qo "$j" -x 'META-INF/*' 2>/dev/null || true); done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 1 reads no <id name="x"/> tag
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
    p=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/r"/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.cydalin.spotmau
PROPS

#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR where javac and surefire
# see them, links the app's resources with every AAR's res/ through Debian's aapt, compiles the R
# classes it makes, and writes the file through which Robolectric finds the resources.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes
mkdir -p "$classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

unpack() { # $1: folder of AAR files, unpacked each to a folder of its name; $2: class folder
  for file in "$1"/*.aar; do
    aar=${file%.aar}
    [ "$file" -nt "$aar" ] && rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$2"
    for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
  done
  return 0
}
unpack "$target/aar/main" "$classes"
[ -d "$target/aar/test" ] && unpack "$target/aar/test" "$target/test-classes"

res=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aar/main/*/; do
  aar=${aar%/}
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
find "$target/generated-sources/r" -name R.java > "$target/r-sources.txt"
javac --release 17 -nowarn -d "$classes" @"$target/r-sources.txt"

{
  echo "android_merged_manifest=$root/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_custom_package=com.brisara.comar"
  if [ -d "$root/src/main/assets" ]; then echo "android_merged_assets=$root/src/main/assets"; fi
} > "$target/test-classes/com/android/tools/test_config.properties"

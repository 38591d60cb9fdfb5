#!/usr/bin/env bash
# Does for this Maven build what Android's Gradle plugin would: copies the sources that compile
# (all of src/main/java but those named in tools/not-yet-built.txt) to target/src-build, puts each
# AAR's classes.jar on the class paths (main AARs in target/classes, test-only ones in
# target/test-classes), compiles the app's resources with every AAR's into R classes and a
# resource apk with Debian's aapt, and writes the test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$t/src-build" "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/src-build" "$t/aar-x" "$t/generated-sources/r" "$t/classes/com/android/tools" "$t/test-classes"
(cd src/main/java && find . -type f | sed 's|^\./||' | { grep -vxF -f "$root/tools/not-yet-built.txt" || true; } |
  while read -r f; do mkdir -p "$t/src-build/$(dirname "$f")"; cp "$f" "$t/src-build/$f"; done)

res_args=()
packages=()
for aar in "$t"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  x=$t/aar-x/$name
  mkdir -p "$x"
  unzip -qo "$aar" -d "$x"
  if [ -f "$t/aars/main/$name.aar" ]; then out=$t/classes; else out=$t/test-classes; fi
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # Debian's aapt knows ids only in their older form, <item type="id" .../>, and its framework
    # (API 29) has no android:lStar, which the colour state lists name beside their own lStar.
    find "$x/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' -e 's#<attr name="android:lStar" */>##g' {} +
    find "$x/res" -path '*/color*/*.xml' -exec sed -i -E 's#android:lStar="[^"]*"##g' {} +
    res_args+=(-S "$x/res")
    packages+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework" -m -J "$t/generated-sources/r" --extra-packages "$extra" \
  -F "$t/resources.ap_"

cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=io.github.gartano.autoexpand
EOF

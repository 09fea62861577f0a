#!/usr/bin/env bash
# Unpacks the AAR dependencies that the build copied to target/aar and compiles the app's and the
# libraries' resources with Debian's aapt into R classes and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
gen=target/generated-sources/r
rm -rf target/aar-x "$gen"
mkdir -p "$gen" target/classes target/test-classes/com/android/tools
res=() packages=()
for scope in main test; do
  out=target/classes
  [ "$scope" = test ] && out=target/test-classes
  for aar in target/aar/"$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=target/aar-x/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
    elif [ ! -s "$dir/R.txt" ]; then
      continue
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.infos.sports\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties

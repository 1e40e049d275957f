#!/usr/bin/env bash
# Links the app's resources with Debian's aapt and makes the support libraries usable from Maven:
# each AAR that maven-dependency-plugin copied to target/aar-files is unpacked, its classes go to
# target/classes, its res/ joins the aapt run, and R classes are written for the app and each library.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

libres=()
pkgs=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
  fi
  if [ -d "$dir/res" ]; then
    libres+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# Assets: the app's own, plus jQuery from its Maven package.
rm -rf "$target/assets" && cp -r "$base/src/main/assets" "$target/assets"
jq=$(find "$target/webjars" -name jquery.min.js | head -1)
mkdir -p "$target/assets/Support" && cp "$jq" "$target/assets/Support/jquery.min.js"

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${libres[@]}" -A "$target/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.telraria.magicbox
PROPS

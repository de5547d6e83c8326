#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs (their classes go into
# target/classes, their res/ to aapt), makes R and the resource package with Debian's aapt,
# writes Robolectric's test_config.properties and builds libmaanime with gcc.
# Usage: android.sh TARGET_DIR JAVA_HOME
set -euo pipefail
target=$1
java_home=$2
[ -d "$java_home/include" ] || java_home=$(dirname "$java_home")
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/test-aar" "$target/generated-sources/r" "$target/native" "$target/test-config"
mkdir -p "$target/aar" "$target/test-aar/classes" "$target/generated-sources/r" "$target/native" "$target/classes" \
    "$target/test-config/com/android/tools"

unpack_classes() { # AAR_DIR DEST: classes.jar and libs/*.jar of an unpacked AAR into DEST
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
    done
}

res_args=()
packages=()
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    unpack_classes "$dir" "$target/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$target"/test-aar-files/*.aar; do
    [ -f "$aar" ] || continue
    dir="$target/test-aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    unpack_classes "$dir" "$target/test-aar/classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=torronia.anime.girl
PROPS

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libmaanime.so" "$base/src/main/c/maanime.c"

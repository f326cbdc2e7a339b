#!/usr/bin/env bash
# Does what the Android Gradle plugin would: unpacks the aars that Maven copied to target/aars
# (classes into target/classes, test-only ones into target/test-classes), compiles the app's and
# the aars' resources with Debian's aapt into R.java and a resource package, and writes the
# test_config.properties through which Robolectric finds that package and the manifest.
set -euo pipefail
target=$(realpath "$1")
base=$(dirname "$target")
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
gen=$target/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_dirs=()
packages=()
unpack() { # aar, destination of its classes
    local aar=$1 into=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$work/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$into"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 rejects <id name=".."/> and knows no android:lStar (API 31).
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

# androidx.core reads ColorStateListItem_android_lStar, which the API-29 framework lacks.
core_r=$gen/androidx/core/R.java
if [ -f "$core_r" ]; then
    idx=$(sed -n 's/.*int ColorStateListItem_lStar *= *\([0-9]*\);.*/\1/p' "$core_r")
    sed -i "s/\(public static final int ColorStateListItem_lStar *= *$idx;\)/\1 public static final int ColorStateListItem_android_lStar = $idx;/" "$core_r"
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zenvidex.proxyservice
EOF

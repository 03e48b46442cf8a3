#!/usr/bin/env bash
# Build step (run by the pom's antrun): unpacks the AARs that Maven copied into target/aars, puts
# their classes on the class path, links src/main/res with their res/ folders through Debian's
# aapt into target/resources.ap_ and the libraries' R classes, and tells Robolectric where both are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    out="$T/classes"
    case "$(basename "$aar")" in androidx.test.*) out="$T/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
    done
    if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# What aapt1 (API 29 framework) rejects in the libraries' values: <id> tags, formats on android:
# attributes declared again, and core's android:lStar (API 31), kept as a local attr.
find "$T/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
# The app's own R.java, with its pinned ids, is in src/main/java.
rm "$T/generated-sources/r/com/mellavik/gen/R.java"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.mellavik.gen\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"

#!/usr/bin/env bash
# Android steps of the Maven build (run by exec-maven-plugin in generate-sources):
# - unpacks the AARs that maven-dependency-plugin copied to target/aars/<scope>/ and puts their
#   classes on the class path (target/classes; test-scope AARs in target/test-classes);
# - runs Debian's aapt on src/main/AndroidManifest.xml, src/main/res, src/main/assets and every
#   AAR's res/, against framework-res.apk: R for the app's packages and each AAR's package,
#   R2 for com.belritix.commonresourceslib (ButterKnife's @BindView ids), target/resources.ap_;
# - writes com/android/tools/test_config.properties, which Robolectric reads.
set -euo pipefail

base=$(cd "$(dirname "$0")" && pwd)
target=${1:-$base/target}
main=$base/src/main
framework=/usr/share/android-framework-res/framework-res.apk
app_packages=com.belritix.commonresourceslib:com.belritix.lowlevel
r_package=com.belritix.designstudiolib

mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/no-sourcepath"

res_dirs=()
packages=$app_packages
for scope_dir in "$target"/aars/*/; do
    scope=$(basename "$scope_dir")
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for aar in "$scope_dir"*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$target/aar/$scope/$name
        mark=$classes/.aar/$name
        if [ ! -e "$mark" ] || [ "$aar" -nt "$mark" ]; then
            rm -rf "$dir"
            mkdir -p "$dir" "$classes/.aar"
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
            done
            touch "$mark"
        fi
        [ "$scope" = test ] && continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_dirs+=(-S "$dir/res")
        fi
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages=$packages:$pkg
    done
done

gen=$target/generated-sources/r
apk=$target/resources.ap_
stamp=$target/aapt.stamp
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")

inputs=$( { find "$main/AndroidManifest.xml" "$main/res" "$main/assets" -type f -printf '%p %T@ %s\n' 2>/dev/null;
            printf '%s\n' "${res_dirs[@]}" "$packages"; } | sort | md5sum | cut -d' ' -f1)
if [ ! -f "$stamp" ] || [ "$(cat "$stamp")" != "$inputs" ] || [ ! -f "$apk" ]; then
    rm -rf "$gen"
    mkdir -p "$gen"
    aapt package -f -m --auto-add-overlay --no-version-vectors \
        -M "$main/AndroidManifest.xml" -S "$main/res" "${res_dirs[@]}" "${assets[@]}" \
        -I "$framework" --custom-package "$r_package" --extra-packages "$packages" \
        -J "$gen" -F "$apk"
    # the project commits its own Manifest.java
    find "$gen" -name Manifest.java -delete
    r=$gen/com/belritix/commonresourceslib
    sed 's/public final class R {/public final class R2 {/' "$r/R.java" > "$r/R2.java"
    # the ids may have moved: classes compiled against the old R (which inline its ids) go, and
    # the compiler, which only recompiles changed sources, makes them again
    for src in "$main/java:classes" "$base/stubs:classes" "$base/src/test/java:test-classes"; do
        (cd "${src%%:*}" && find . -name '*.java') | while read -r java; do
            rm -f "$target/${src##*:}/${java%.java}.class" "$target/${src##*:}/${java%.java}"\$*.class
        done
    done
    echo "$inputs" > "$stamp"
fi

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=$r_package
EOF

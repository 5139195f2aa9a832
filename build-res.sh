#!/usr/bin/env bash
# Run by Maven (generate-sources) after it has copied the AARs to target/aar and target/test-aar.
# Unpacks them, puts each AAR's classes on the class path, links the app's resources with every
# AAR's through Debian's aapt, writes R for the app and each library package, and tells Robolectric
# where the linked resources, manifest and assets are.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
out=target
rm -rf $out/generated-sources/r $out/assets
mkdir -p $out/generated-sources/r $out/assets $out/classes $out/test-classes/com/android/tools
cp -r src/main/assets/. $out/assets/

unpack_classes() { # $1 an AAR file, unpacked beside it; $2 where its classes go
    rm -rf "${1%.aar}" && unzip -qo "$1" -d "${1%.aar}"
    for jar in "${1%.aar}"/classes.jar "${1%.aar}"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
}

res=(-S src/main/res)
packages=()
for file in $out/aar/*.aar; do
    unpack_classes "$file" $out/classes
    aar=${file%.aar}
    if [ -d "$aar/assets" ]; then cp -r "$aar/assets/." $out/assets/; fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
for file in $out/test-aar/*.aar; do
    unpack_classes "$file" $out/test-classes
done

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A $out/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F $out/app.ap_ -m -J $out/generated-sources/r

cat > $out/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$top/$out/app.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/$out/assets
android_custom_package=com.trueapps.wifistrenthchecker
EOF

#!/bin/bash
# Maven puts no AAR on a class path: this unpacks the AARs that copy-dependencies left in target/aar
# (classes into target/classes), then compiles the app's and the AARs' resources with aapt into one
# resource APK for Robolectric, with R for the app and for each library that reads its own R.
set -euo pipefail
T=target X=target/aar-x A=target/android/assets
rm -rf "$X" target/android target/generated-sources/r
mkdir -p "$X" "$A" target/classes target/generated-sources/r
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
    d=$X/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo "$jar" -d target/classes -x 'META-INF/*'
        # AAR classes hold no R: generate it only for packages whose code reads their own R.
        if grep -qaF "${pkg//.//}/R\$" <(unzip -p "$jar"); then pkgs+=("$pkg"); fi
    done
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$A/"
done
# The app's assets come last so they win; its res comes first, as the first -S holding a resource wins.
[ -d src/main/assets ] && cp -r src/main/assets/. "$A/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A "$A" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J target/generated-sources/r -F target/android/resources.ap_

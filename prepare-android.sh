#!/bin/sh
# Unpacks the aars that Maven copied to target/aars/<scope>, puts their classes on the class
# path (target/classes, or target/test-classes for test ones) and runs aapt over the app's
# resources and theirs: R into target/generated-sources/r, the resource apk to target/resources.apk.
set -e
cd target
res=""
packages=""
for aar in aars/*/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    classes=classes
    [ "$(basename "$(dirname "$aar")")" = test ] && classes=test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $classes
    done
    if [ -n "$(ls "$dir"/res 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml)"
    fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.apk

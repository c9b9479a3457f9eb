#!/usr/bin/env bash
# Called by the pom: unpacks the AARs' classes, makes R and resources with aapt, and runs aidl.
set -e
cd target
mkdir -p aars generated-sources/android
args=() pkgs=()
for aar in aar/*.aar; do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    out=classes; [[ $aar == aar/androidx.test.* ]] && out=test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    pkgs+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/android -F resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
aidl --lang=java -I../src/main/aidl -ogenerated-sources/android $(find ../src/main/aidl -name 'Music*.aidl')

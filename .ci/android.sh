#!/usr/bin/env bash
# Builds the Android parts that Maven can't: puts the AARs' classes on the class paths (main ones in
# target/classes, test-only ones in target/test-classes), links the resources with Debian's aapt into
# R (final ids) and target/resources.ap_, and points Robolectric at that resource package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for a in $t/aars/test/*.aar; do
    n=$(basename "$a" .aar) && d=$t/aar/$n
    unzip -qo "$a" -d "$d"
    out=$t/test-classes && [ -f $t/aars/main/$n.aar ] && out=$t/classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_
echo "android_resource_apk=$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties

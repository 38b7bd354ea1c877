#!/usr/bin/env bash
# Run by Maven (generate-sources): does the Android plugin's part of the build with Debian's aapt.
# Puts the AARs' classes on the class path, makes R for the app and each library package and the
# compiled resources apk that Robolectric loads, and the stand-in race-data service's certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar; do
    dir=$T/aar-x/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Robolectric's own AARs serve the tests only
    case $(basename "$aar") in
        androidx.test.*) out=$T/test-classes ;;
        *) out=$T/classes
           if [ -d "$dir/res" ]; then
               res+=(-S "$dir/res")
               pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
           fi ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$out"; fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.soltelin.soltelin
PROPS
if [ ! -f $T/race-api.p12 ]; then
    keytool -genkeypair -alias race-api -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=race-api.example -ext SAN=dns:race-api.example \
        -keystore $T/race-api.p12 -storetype PKCS12 -storepass changeit -keypass changeit
fi

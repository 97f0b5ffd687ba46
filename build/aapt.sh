#!/bin/sh
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, links
# their res/ with the app's through Debian's aapt into R.java and the resource apk that
# Robolectric reads, and writes Robolectric's test_config.properties.
set -e
T=target
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/robolectric $T/test-config/com/android/tools
S=""
PKGS=""
for f in $T/aar-all/*.aar; do
  n=$(basename "$f" .aar)
  d=$T/aars/$n
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  if [ -f "$T/aar/$n.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  if [ -f "$T/aar/$n.aar" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S="$S -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$p" = "androidx.cardview" ] || PKGS="$PKGS:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $S -J $T/generated-sources/r -F $T/robolectric/resources.ap_ \
  --extra-packages "${PKGS#:}"
B=$(pwd)
cat > $T/test-config/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/robolectric/resources.ap_
android_custom_package=kz.obrirex.locust
EOT

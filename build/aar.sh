#!/usr/bin/env bash
# Build step (run by maven-antrun at generate-sources): unpacks the AAR dependencies that Maven leaves off the
# class path, and makes R classes and the resource table with Debian's aapt (PROJECT.md has the recipe).
set -euo pipefail
T=$1; FRAMEWORK=$2; B=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-x" "$T/generated-sources/r"
res_args=(); pkgs="com.dranotix.android:com.dranotix.android.amap:com.dranotix.android.app:com.dranotix.android.auth:com.dranotix.android.gis:com.dranotix.android.gnss:com.dranotix.android.hateoas:com.dranotix.android.im:com.dranotix.android.maps:com.dranotix.android.patrol:com.dranotix.android.sets:com.dranotix.android.worker:com.apps.lifecycle:com.dranotix.view:com.eldatec.aars.amap:com.guoxiaoxing.phoenix:com.lqr.emoji"
unpack() { # $1 aar dir, $2 classes dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    x="$T/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$x" ] || [ "$aar" -nt "$x" ]; then rm -rf "$x"; mkdir -p "$x"; unzip -qo "$aar" -d "$x"; touch "$x"; fi
    for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true; done
    if [ "$2" = "$T/classes" ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      res_args+=(-S "$x/res")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs="$pkgs:$p"
    fi
  done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"
assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$pkgs" -F "$T/resources.ap_"
mkdir -p "$T/classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dranotix.forestry\n' \
  "$T/resources.ap_" "$B/src/main/AndroidManifest.xml" > "$T/classes/com/android/tools/test_config.properties"

#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources). Needs: unzip, aapt, /usr/share/android-framework-res.
# Also copies the sources to compile into target/build-src.
# In: $BUILD_DIR/android/aars-{main,test}.txt (AAR paths, class path order, from dependency:build-classpath)
# Out: AAR classes in target/classes (main) and target/test-classes (test-only AARs),
#      R.java for the app + every library package in target/generated-sources/r,
#      target/android/resources.ap_ and com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
: "${BASEDIR:?}" "${BUILD_DIR:?}" "${APP_PACKAGE:?}" "${EXTRA_PACKAGES:=}" "${MIN_SDK:=21}" "${TARGET_SDK:=29}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MAX_RES_API=29   # the API level of Debian's framework-res.apk; res folders qualified -vNN above it are left out
A="$BUILD_DIR/android"; X="$A/exploded"; GEN="$BUILD_DIR/generated-sources/r"
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
# sources: src/main/java less the files that build/excluded-sources.txt names (README says why each stays out)
SRC="$BUILD_DIR/build-src"; rm -rf "$SRC"; mkdir -p "$SRC"
(cd "$BASEDIR/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' \
  | grep -vxF -f <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' "$BASEDIR/build/excluded-sources.txt") \
  | while read -r f; do mkdir -p "$SRC/$(dirname "$f")"; cp "$f" "$SRC/$f"; done)

rm -rf "$X" "$GEN" "$A/assets" "$A/resources.ap_"; mkdir -p "$X" "$GEN" "$A/assets" "$BUILD_DIR/classes" "$BUILD_DIR/test-classes/com/android/tools"

tr ':' '\n' < "$A/aars-main.txt" | sed '/^$/d' > "$A/main.lst"
tr ':' '\n' < "$A/aars-test.txt" | sed '/^$/d' | grep -vxF -f "$A/main.lst" > "$A/test-only.lst" || true

explode() { # $1 = aar, $2 = classes output dir; prints the exploded dir
  local aar=$1 out=$2 d; d="$X/$(basename "$aar" .aar)"
  mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 2>&1 | grep -v '^caution: excluded' >&2 || true
  done
  echo "$d"
}
while read -r aar; do explode "$aar" "$BUILD_DIR/test-classes" >/dev/null; done < "$A/test-only.lst"

RES_ARGS=(-S "$BASEDIR/src/main/res"); PKGS="$EXTRA_PACKAGES"
[ -d "$BASEDIR/src/main/assets" ] && cp -r "$BASEDIR/src/main/assets/." "$A/assets/"
while read -r aar; do
  d=$(explode "$aar" "$BUILD_DIR/classes")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$A/assets/"   # aapt takes one -A folder: merge, app first
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # filter: drop folders qualified for an API level the linked framework-res does not have
    for q in "$d"/res/*; do
      v=$(basename "$q" | grep -oE -- '-v[0-9]+$' | tr -dc 0-9 || true)
      if [ -n "$v" ] && [ "$v" -gt "$MAX_RES_API" ]; then rm -rf "$q"; fi
    done
    # aapt2-only syntax in values that aapt v1 rejects, rewritten to the aapt v1 equivalent:
    #  <id name="x"/> -> <item type="id" name="x"/>;  format="..." on an android: attr inside a styleable -> dropped
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    # aapt v1 rejects a forward reference "@id/x" to an id that a later element creates: use "@+id/x" (same id)
    find "$d/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
    RES_ARGS+=(-S "$d/res")
  fi
done < "$A/main.lst"
PKGS=$(echo "$PKGS" | tr ':' '\n' | sed '/^$/d' | grep -vxF "$APP_PACKAGE" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES" "${RES_ARGS[@]}" -A "$A/assets" \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  --custom-package "$APP_PACKAGE" --extra-packages "$PKGS" \
  -J "$GEN" -F "$A/resources.ap_" 2>&1 | grep -v '^W/ResourceType\|Unknown chunk type' >&2 || true
[ -f "$A/resources.ap_" ] && [ -f "$GEN/${APP_PACKAGE//.//}/R.java" ] || { echo "aapt failed" >&2; exit 1; }

cat > "$BUILD_DIR/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$A/resources.ap_
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
PROPS
echo "android-build: $(wc -l < "$A/main.lst") main AARs, $(wc -l < "$A/test-only.lst") test-only AARs, R for $(echo "$PKGS" | tr ':' '\n' | wc -l) library packages"

#!/usr/bin/env bash
# Android side of the Maven build (runs in generate-sources, called by exec-maven-plugin):
#  1. explode every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#  2. unpack each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs)
#     or target/test-classes (test-only AARs), so kotlinc, javac and surefire see them
#  3. patch library res/ for aapt 1 (Debian's aapt 10 cannot read some aapt2-era syntax)
#  4. aapt: app res + all library res -> R.java for the app and every library package,
#     plus the binary resource APK that Robolectric loads
#  5. write com/android/tools/test_config.properties for Robolectric
# Usage: android-prepare.sh <basedir> <build-dir> <app-package>
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
APP_PACKAGE=${3:?application package}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

AAR_MAIN=$TARGET/aar/main
AAR_TEST=$TARGET/aar/test
EXPLODED=$TARGET/aar/exploded
GEN_R=$TARGET/generated-sources/aapt
GEN_TEST_RES=$TARGET/generated-test-resources/android
OUT=$TARGET/android
RES_APK=$OUT/resources.ap_
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$EXPLODED" "$TARGET/classes" "$TARGET/test-classes" "$GEN_R" "$GEN_TEST_RES/com/android/tools" "$OUT"

# Rewrites library resources into something aapt 1 accepts.
sanitize_res() {
  local res=$1
  # values*: <id name="x"/> (aapt2 syntax) -> <item type="id" name="x"/>;
  #          drop format= on android: attrs inside declare-styleable (aapt 1: "already defined")
  find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  # layouts etc.: forward references @id/x before @+id/x (aapt 1 fails, aapt2 accepts)
  find "$res" ! -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E 's#="@id/#="@+id/#g'
}

# explode <aar> -> prints the exploded dir; re-explodes only when the .aar changed
explode() {
  local aar=$1 name dir
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  if [ ! -f "$dir/.exploded" ] || [ "$aar" -nt "$dir/.exploded" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -d "$dir/res" ] && sanitize_res "$dir/res"
    touch "$dir/.exploded"
  fi
  echo "$dir"
}

# unpack_classes <exploded dir> <classes dir>
unpack_classes() {
  local dir=$1 dest=$2 jar
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}

res_args=()
extra_packages=()
shopt -s nullglob

# copy-dependencies never deletes: after a version change the old .aar is still there
# (file names are groupId.artifactId-version.aar: copy-dependencies runs with prependGroupId)
dupes=$(for d in "$AAR_MAIN" "$AAR_TEST"; do for aar in "$d"/*.aar; do n=$(basename "$aar" .aar); echo "$d/${n%-[0-9]*}"; done; done | sort | uniq -d)
if [ -n "$dupes" ]; then
  echo "two versions of: $dupes in $TARGET/aar (a dependency version changed): run mvn clean" >&2
  exit 1
fi
for aar in "$AAR_MAIN"/*.aar; do
  dir=$(explode "$aar")
  unpack_classes "$dir" "$TARGET/classes"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  # a library whose R.txt is not empty has classes that read <its package>.R
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n -E 's/.*[[:space:]]package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && extra_packages+=("$pkg")
  fi
done
for aar in "$AAR_TEST"/*.aar; do
  [ -f "$AAR_MAIN/$(basename "$aar")" ] && continue
  dir=$(explode "$aar")
  unpack_classes "$dir" "$TARGET/test-classes"
done

# aapt only when an input is newer than its last output
stamp=$OUT/.aapt-stamp
aar_list=$(cd "$AAR_MAIN" && ls -1 -- *.aar 2>/dev/null || true)
if [ ! -f "$stamp" ] || [ ! -f "$RES_APK" ] || [ "$aar_list" != "$(cat "$OUT/aar-list" 2>/dev/null)" ] \
   || [ -n "$(find "$MANIFEST" "$APP_RES" "$AAR_MAIN" $( [ -d "$APP_ASSETS" ] && echo "$APP_ASSETS") -newer "$stamp" -print -quit)" ]; then
  rm -rf "$GEN_R"; mkdir -p "$GEN_R"
  asset_args=()
  [ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")
  extra=$(IFS=:; echo "${extra_packages[*]}")
  # -S order = priority: the app first, then the libraries (first match wins)
  aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" \
    -I "$FRAMEWORK_RES" \
    -S "$APP_RES" "${res_args[@]}" \
    "${asset_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -J "$GEN_R" \
    -F "$RES_APK"
  printf '%s\n' "$aar_list" > "$OUT/aar-list"
  touch "$stamp"
  echo "aapt: $(( ${#res_args[@]} / 2 )) library res dirs, R for $APP_PACKAGE + ${#extra_packages[@]} library packages"
fi

assets_dir=$APP_ASSETS
[ -d "$assets_dir" ] || { assets_dir=$OUT/assets; mkdir -p "$assets_dir"; }
cat > "$GEN_TEST_RES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$RES_APK
android_merged_assets=$assets_dir
android_custom_package=$APP_PACKAGE
EOF

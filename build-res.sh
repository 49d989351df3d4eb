#!/usr/bin/env bash
# Android part of the plain-Maven build (called by maven-antrun-plugin in generate-sources).
#   $1 = project base dir   $2 = build dir (target)   $3 = JDK home (for the `jar` tool)
# 1. unpacks every AAR that maven-dependency-plugin copied to target/aar-files/{main,test}
#    into target/aars/{main,test}/<name>/
# 2. extracts classes.jar + libs/*.jar of main AARs into target/classes and of
#    test-only AARs into target/test-classes (javac and surefire both see those dirs)
# 3. runs aapt (v1) over src/main/res + every main AAR's res/ ->
#      target/resources.ap_                     (read by Robolectric, see test_config.properties)
#      target/generated-sources/r/**/R.java     (app R, one R per library package, extra own packages)
set -euo pipefail

BASE=${1:-$(cd "$(dirname "$0")" && pwd)}
TARGET=${2:-$BASE/target}
JDK=${3:-${JAVA_HOME:-}}
JAR=jar
[ -n "$JDK" ] && [ -x "$JDK/bin/jar" ] && JAR=$JDK/bin/jar
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
# R packages of our own code besides the manifest package (custom views etc.)
OWN_EXTRA_PACKAGES=(com.alvotor.fonticonview)

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # $1 = zip/jar/aar, $2 = destination dir (unzip if installed: faster than a JVM per jar)
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}

unpack_aars() { # $1 = main|test, $2 = class output dir
  local kind=$1 classes=$2 aar name dir jar
  rm -rf "$TARGET/aars/$kind"
  mkdir -p "$classes" "$TARGET/aars/$kind"
  [ -d "$TARGET/aar-files/$kind" ] || return 0
  for aar in "$TARGET/aar-files/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$TARGET/aars/$kind/$name
    rm -rf "$dir"; mkdir -p "$dir"
    extract "$aar" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      extract "$jar" "$classes"
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
  # copy-dependencies re-copies next time; deleting the files now means a changed
  # dependency version never leaves a stale AAR behind in aar-files/
  rm -rf "$TARGET/aar-files/$kind"
}

unpack_aars main "$TARGET/classes"
unpack_aars test "$TARGET/test-classes"

res_args=(-S "$BASE/src/main/res")
packages=("${OWN_EXTRA_PACKAGES[@]}")
for dir in "$TARGET/aars/main"/*/; do
  manifest=$dir/AndroidManifest.xml
  [ -f "$manifest" ] || continue
  pkg=$(tr '\n\r\t' '   ' < "$manifest" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not know the <id name="x"/> shorthand (lifecycle, savedstate): rewrite it
    for f in "$dir"/res/values*/*.xml; do
      grep -q '<id[[:space:]]' "$f" || continue
      sed -i -e 's|<id[[:space:]]\([^>]*[^/]\)/>|<item type="id" \1/>|g' \
             -e 's|<id[[:space:]]\([^>]*\)>[[:space:]]*</id>|<item type="id" \1/>|g' "$f"
    done
    res_args+=(-S "${dir%/}/res")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
asset_args=()
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

rm -rf "$TARGET/generated-sources/r"
mkdir -p "$TARGET/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$TARGET/generated-sources/r" \
  -F "$TARGET/resources.ap_"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; R packages: de.alvotor.locationsaver:$extra"

#!/usr/bin/env bash
# Android build steps Maven has no plugin for (no Android SDK, no Gradle):
#  1. put the classes of the unpacked AARs (target/aar/{main,test}/*/classes.jar, libs/*.jar)
#     into target/classes and target/test-classes, so that javac, kotlinc and surefire see them;
#  2. compile src/main/res + every AAR's res/ (made digestible by tools/aar_res_fix.py) with
#     Debian's aapt (v1) into target/generated-sources/r/**/R.java (app package + every library
#     package); then add to those R classes the library R.txt symbols aapt v1 could not produce
#     (tools/r_patch.py);
#  3. (see 5.)
# After changing dependency versions run `mvn clean`: old library classes stay in target/classes.
#  4. mirror src/main/java, less the files kept out of the build, into target/main-src (symlinks);
#  5. write, for each variant (free, pro), its manifest (the package it runs under), its resource
#     package (resources.ap_: resources.arsc + binary XML, which Robolectric loads) and its
#     test_config.properties into target/variants/<variant>/ (R stays in APP_PACKAGE).
# Usage: android-prep.sh BASEDIR BUILDDIR FRAMEWORK_RES_APK APP_PACKAGE ANDROID_ALL_JAR [EXTRA_R_PACKAGES] [OUT_LIST] [FREE_PKG:PRO_PKG]
#   EXTRA_R_PACKAGES: colon-separated further packages that need an R class of the app's resources
#   OUT_LIST: comma-separated paths under src/main/java kept out of the build
set -euo pipefail
BASE=$1; T=$2; FW=$3; PKG=$4; ANDROID_ALL=$5; APP_EXTRA=${6:-}; OUT_LIST=${7:-}; VARIANTS=${8:-}
TOOLS=$(cd "$(dirname "$0")" && pwd)
AAR=$T/aar
# Debian's aapt (v1, Android 10) and the API 29 framework-res.apk it links against; installed here
# when missing (machines are root and reach Debian's archive), so `mvn test` is the one command.
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "android-prep: installing aapt android-framework-res with apt-get" >&2
    apt-get update -qq >/dev/null && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
  fi
  command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
fi
command -v python3 >/dev/null || { echo "need python3 (apt-get install -y python3)" >&2; exit 1; }

# ---- mirror the sources, less OUT_LIST -------------------------------------------------------
rm -rf "$T/main-src"; mkdir -p "$T/main-src"
cp -rs "$BASE/src/main/java/." "$T/main-src/"
for f in ${OUT_LIST//,/ }; do rm -rf "$T/main-src/$f"; done

# ---- 0. unzip the AARs that maven-dependency-plugin copied to target/aar/{main,test}/*.aar ------
for scope in main test; do
  for f in "$AAR/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      # exit code 11 = some of the listed names are not in this AAR (no libs/, no res/ ...)
      unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' -d "$d" || [ $? -eq 11 ]
    fi
  done
done

# ---- 1. classes ---------------------------------------------------------------------------
unpack_classes() {   # $1 = dir with unpacked AARs, $2 = classes output dir
  local src=$1 out=$2 stamp=$2/.aar-classes.stamp sig
  mkdir -p "$out"
  [ -d "$src" ] || return 0
  sig=$(ls -l "$src"/*.aar 2>/dev/null | awk '{print $5, $NF}' | md5sum)
  if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$sig" ]; then return 0; fi
  find "$src" \( -path '*/classes.jar' -o -path '*/libs/*.jar' \) -print | sort | while read -r j; do
    unzip -qo "$j" -d "$out"
  done
  rm -rf "$out/META-INF/MANIFEST.MF" "$out/module-info.class" "$out/META-INF/versions"
  echo "$sig" > "$stamp"
}
unpack_classes "$AAR/main" "$T/classes"
unpack_classes "$AAR/test" "$T/test-classes"

# ---- 2. resources -------------------------------------------------------------------------
# library res/ rewritten for aapt v1 (see tools/aar_res_fix.py) into target/aar-res/<lib>/res
LIB_RES=()
for d in "$AAR"/main/*/; do d=${d%/}; [ -d "$d/res" ] && LIB_RES+=("$d/res"); done
RES_ARGS=(-S "$BASE/src/main/res")
while read -r r; do RES_ARGS+=(-S "$r"); done < <(python3 "$TOOLS/aar_res_fix.py" "$FW" "$T/aar-res" "${LIB_RES[@]}")
PKGS=()
for d in "$AAR"/main/*/; do
  d=${d%/}
  # every library that has resources gets its own R class (non-namespaced: full R in every package)
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
  fi
done
[ -n "$APP_EXTRA" ] && PKGS+=(${APP_EXTRA//:/ })
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/android"
AAPT=(aapt package -f -m --auto-add-overlay --no-version-vectors
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW"
  "${RES_ARGS[@]}" "${ASSETS[@]}"
  -J "$T/generated-sources/r" --extra-packages "$EXTRA")
printf '%q ' "${AAPT[@]}" > "$T/android/aapt-command.txt"
"${AAPT[@]}"
python3 "$TOOLS/r_patch.py" "$T/generated-sources/r" "$ANDROID_ALL" "$AAR"/main/*/R.txt > "$T/android/r_patch.log"

# ---- 3. one manifest, resource package and test config per variant -------------------------
# A variant runs under its own package name (as an applicationId does), so its resource table
# carries that name too; R (same ids) stays in APP_PACKAGE.
IFS=: read -r FREE_PKG PRO_PKG <<< "$VARIANTS"
for v in free pro; do
  [ "$v" = free ] && VP=$FREE_PKG || VP=$PRO_PKG
  [ -n "$VP" ] || continue
  VD=$T/variants/$v; mkdir -p "$VD/com/android/tools"
  sed -e "s/package=\"$PKG\"/package=\"$VP\"/" -e "s/\"$PKG\.\(provider\|androidx-startup\)\"/\"$VP.\1\"/" "$BASE/src/main/AndroidManifest.xml" > "$VD/AndroidManifest.xml"
  aapt package -f --auto-add-overlay --no-version-vectors -M "$VD/AndroidManifest.xml" -I "$FW" \
    "${RES_ARGS[@]}" "${ASSETS[@]}" --custom-package "$PKG" -F "$VD/resources.ap_"
  cat > "$VD/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$VD/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$VD/resources.ap_
android_custom_package=$PKG
PROPS
done

#!/usr/bin/env bash
# Run from the project base dir (exec-maven-plugin sets workingDirectory=${project.basedir}).
# 1. puts every unpacked AAR's classes.jar (and libs/*.jar) on the class path by
#    unzipping it into target/classes (main AARs) or target/test-classes (test-only AARs);
# 2. compiles the resources with Debian's aapt (v1) into R.java sources and target/app.ap_.
set -euo pipefail

AAPT=${AAPT:-aapt}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=src/main/AndroidManifest.xml
R_OUT=target/generated-sources/r
APK=target/app.ap_
# packages whose R the code names but the tree lacks, besides the manifest package
# (com.lzy.okserver, com.example.libhomecare, com.cylaro.base, uk.co.senab.photoview and
# com.peltelin keep the R.java of the first commit, with ids pinned in res/values/public.xml)
APP_EXTRA_PACKAGES="com.alipay.sdk.app com.taobao.accs com.example.react com.talletia.netshare"

# a fresh machine lacks them: install with apt-get when running as root
have_tools() { command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK" ] && command -v unzip >/dev/null; }
if ! have_tools && [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
  echo "installing Debian packages aapt android-framework-res unzip" >&2
  apt-get update -qq >&2 && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >&2
fi
if ! have_tools; then
  echo "aapt, unzip or $FRAMEWORK missing: apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi

# unpack target/aar-files/<scope>/<group>.<artifact>.aar into target/aars/<group>.<artifact>/
# and unzip its classes.jar and libs/*.jar into the given class output dir
unpack_aars() {  # $1 = scope (main|test), $2 = class output dir
  mkdir -p "$2"
  for aar in target/aar-files/"$1"/*.aar; do
    [ -f "$aar" ] || continue
    d=target/aars/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    if [ "$1" = main ]; then echo "$d" >> target/aars/main.list; fi
  done
}
rm -rf target/aars; mkdir -p target/aars
unpack_aars main target/classes
unpack_aars test target/test-classes

res_args=(-S src/main/res)
read -r -a packages <<< "$APP_EXTRA_PACKAGES"
while read -r d; do
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  # an R class is needed only for AARs whose code uses R (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [[ -n "$p" && " ${packages[*]} " != *" $p "* ]]; then packages+=("$p"); fi
  fi
done < target/aars/main.list
# the assets: src/main/assets plus the rsync stand-in (stubs/rsync/rsync) as the rsync binary the app ships
rm -rf target/assets; mkdir -p target/assets/pie
if [ -d src/main/assets ]; then cp -r src/main/assets/. target/assets/; fi
cp stubs/rsync/rsync target/assets/pie/rsync
asset_args=(-A target/assets)

rm -rf "$R_OUT"; mkdir -p "$R_OUT"
extra=$(IFS=:; echo "${packages[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$R_OUT" --extra-packages "$extra" \
  -F "$APK"

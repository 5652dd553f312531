#!/bin/bash
# Unpacks the support AARs into target/ (classes on the class path, res for aapt)
# and makes every R class and the resource apk with Debian's aapt.
set -e
target="$1"
base="$(cd "$(dirname "$0")/../.." && pwd)"
aars="$target/aar"
out="$target/generated-sources/r"
mkdir -p "$target/classes" "$out"
res_args=()
packages=(oms.mmc oms.mmc.fortunetelling.hexagramssign.baitaisui.lib oms.mmc.fu.core
  oms.mmc.fortunetelling.liba_qifu com.velviria.mmconline oms.mmc.plug.widget.modul
  oms.mmc.fortunetelling.cn.treasury oms.mmc.fortunetelling.measuringtools.viewpage)
for aar in "$aars"/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
  fi
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out" --extra-packages "$extra" -F "$target/resources.ap_"

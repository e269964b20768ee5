#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources: android-prep.sh <basedir> <build dir>
# Needs: unzip, aapt + framework-res.apk (apt-get install aapt android-framework-res).
set -euo pipefail
base=$1; target=$2; aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/assets"

# 0. kotlin-android-extensions compiler plugin, un-shaded for kotlin-maven-plugin
java "$base/src/build/Unshade.java" "$target/kotlin-plugins/kotlin-android-extensions-shaded.jar" \
  "$target/kotlin-plugins/kotlin-android-extensions.jar"

res=(-S "$base/src/main/res")
pkgs=""
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  # 1. AAR classes -> target/classes (on every compile/kapt/test classpath)
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  # 2. collect res dirs and manifest packages for aapt
  # Classes only for old support-library AARs (arouter-api needs android.support.v4.app.ActivityCompat):
  # their res redefine attrs of androidx core with other formats (fontStyle, fontProviderFetch*),
  # which a single aapt pass rejects. The classes we use don't touch their R.
  pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  case $pkg in android.support.*) echo "android-prep: classes only from ${dir##*/}"; continue ;; esac
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    # AARs are built for aapt2; rewrite the two constructs Debian's aapt (v1) rejects
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  fi
  [ -n "$pkg" ] && pkgs="${pkgs:+$pkgs:}$pkg"
done

chmod -R u+rwX "$target/classes"   # some jars carry mode-000 entries

# one aapt run: R.java for the app and for every AAR package (same ids), plus resources.ap_ for Robolectric
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" \
  --extra-packages "$pkgs:com.torsavio.module.business:com.dorrenor.ordermodule:com.dorrenor.module.personmodule:com.dorrenor.widget:com.torsavio.module.appupdate" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

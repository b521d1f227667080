#!/bin/bash
# Unpacks the AAR libraries into target/classes and builds R and the resource package with aapt.
# Its arguments are the source files (paths under src/main/java, tar patterns) kept out of the compile for now.
set -e
t=target; rm -rf $t/aar-x $t/src; mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/test-classes/com/android/tools $t/src
res=""; pkgs=""
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes -x 'META-INF/*'
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    res="$res -S $d/res"; pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages "${pkgs#:}" -F $t/resources.ap_
ex=(); for p in "$@"; do ex+=(--exclude="./$p"); done
(cd src/main/java && tar cf - "${ex[@]}" .) | (cd $t/src && tar xf -)
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ue.box
P

#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the classes of the AARs that Maven copied to target/aars,
# then has aapt make the R sources, the packed resources and assets (target/resources.ap_) and
# Robolectric's test config from them.
set -e
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar
res=() packages=()
for aar in $t/aars/main/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  rm -rf "$dir"
  unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" 2> /dev/null || true
  unzip -q -o "$dir/classes.jar" -d $t/classes
  if [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $t/aars/test/*.aar; do
  [ -e "$t/aars/main/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > $t/aar/test-classes.jar
  unzip -q -o $t/aar/test-classes.jar -d $t/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.aldaren.firephotoeffect
PROPS

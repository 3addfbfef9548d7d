#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt 1 into R classes (the app's and one per AAR
# package) and a resources apk for Robolectric, and unpacks the AARs' classes onto the classpath.
# Usage: bash scripts/aapt.sh <build directory>
set -euo pipefail
t=${1:-target}
rm -rf "$t/aar"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/tmp"
res=(-S src/main/res)
packages=()
for f in "$t"/aars/*.aar; do
  name=$(basename "$f" .aar)
  d=$t/aar/$name
  unzip -qo "$f" -d "$d"
  # Robolectric's own test AARs go on the test classpath only.
  case $name in monitor-*|espresso-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  if [ -d "$d/res" ]; then
    # aapt 1 reads neither <id name=".."/>, nor a format on an android: attr, nor a forward @id/.
    find "$d/res" -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
      -e 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$t/generated-sources/r" -F "$t/colorsplash.ap_"

#!/bin/bash
# Unzips each AAR that the pom copied to target/aars: classes.jar and libs/*.jar become this
# project's classes; res/, R.txt and AndroidManifest.xml stay in target/aar/<name>/ for aapt, with
# the three rewrites that Debian's aapt (v1) needs in resources written for aapt2.
set -e
cd "$(dirname "$0")/target"
rm -rf aar && mkdir -p aar classes
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d classes -x 'module-info.class' 'META-INF/versions/*' 'META-INF/MANIFEST.MF'
  done
  [ -d "$d/res" ] || continue
  # <id name="x"/> is aapt2's; v1 wants <item type="id">. v1 refuses a format on android: attrs
  # in declare-styleable, and has no forward @id/ references outside values.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
done

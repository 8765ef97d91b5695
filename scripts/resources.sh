#!/bin/bash
# Compiles the app's resources with Debian's aapt (v1) against Android 10's framework-res.apk:
# src/main/res first, then each AAR's res/ (unpacked by android-deps) as overlays. The ids of the
# checked-in R classes are pinned in a public.xml made from them (attr ids can't be: aapt v1 wants
# attr as type 0x01) and checked after aapt. Writes target/resources.ap_, a non-final R class per
# AAR package with aapt's values (as AGP does), and Robolectric's test_config.properties.
set -eo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
AARS=android-deps/target/aar
FW=/usr/share/android-framework-res/framework-res.apk
CHECKED_IN="src/main/java/com/talderia/app/R.java src/main/java/androidx/viewpager/R.java"
rm -rf "$T/res" "$T/generated-sources/r" && mkdir -p "$T/res/pass1" "$T/res/final" "$T/generated-sources/r"
cp -r src/main/res "$T/res/app"

S=()
for d in "$AARS"/material-* $(ls -d "$AARS"/* | grep -v /material-); do
  [ -d "$d/res" ] && S+=(-S "$d/res")
done
aapt_package() {  # $1: R.txt folder, rest: extra options
  local out=$1; shift
  aapt package -f --auto-add-overlay --non-constant-id --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FW" -S "$T/res/app" "${S[@]}" \
    -J "$out" --output-text-symbols "$out" "$@" 2>&1 | { grep -v 'nothing matches overlay' || true; }
  rm -f "$out/com/talderia/app/R.java"
}

# Pass 1 lists what exists; the checked-in entries among it are pinned for pass 2.
aapt_package "$T/res/pass1"
awk 'FNR == NR { have[$2 " " $3] = 1; next }
  /static final class/ { t = $5; next }
  t != "attr" && t != "styleable" && $3 == "int" && $5 == "=" {
    n = $4; v = $6; sub(/;/, "", v)
    if (!have[t " " n] || seen[t " " n]++) next
    name = n; if (t == "style") gsub(/_/, ".", name)  # R writes a style'"'"'s dots as underscores
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, name, v
    if (t == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", n
    printf "int %s %s 0x%08x\n", t, n, v > "'"$T"'/res/pinned.txt"
  }' "$T/res/pass1/R.txt" $CHECKED_IN > "$T/res/public.body"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat "$T/res/public.body"; echo '</resources>'; } \
  > "$T/res/app/values/public.xml"

aapt_package "$T/res/final" -F "$T/resources.ap_"
missing=$(grep -vxFf "$T/res/final/R.txt" "$T/res/pinned.txt" || true)
if [ -n "$missing" ]; then
  echo "aapt gave other ids than the checked-in R classes for:"; echo "$missing"; exit 1
fi
echo "resources: $(wc -l < "$T/res/pinned.txt") checked-in ids kept"

# One R class per AAR package, with that AAR's symbols and aapt's final values.
for d in "$AARS"/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$pkg" = androidx.viewpager ] && continue  # checked in
  echo "$pkg $d/R.txt"
done | sort | awk '{ f[$1] = f[$1] " " $2 } END { for (p in f) print p f[p] }' | while read -r pkg files; do
  out="$T/generated-sources/r/${pkg//.//}"
  mkdir -p "$out"
  cat $files | awk '{ print $2, $3 }' | sort -u | awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; if (!(k in val)) { line = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", line); val[k] = line; arr[k] = ($1 == "int[]") }; next }
    FNR == 1 { printf "package %s;\n\npublic final class R {\n", pkg }
    !(($1 " " $2) in val) { next }
    $1 != t { if (t != "") print "  }"; t = $1; printf "  public static final class %s {\n", t }
    { v = val[$1 " " $2]; if (arr[$1 " " $2]) { gsub(/[{}]/, "", v); printf "    public static int[] %s = {%s};\n", $2, v } else printf "    public static int %s = %s;\n", $2, v }
    END { if (t != "") print "  }"; print "}" }' "$T/res/final/R.txt" - > "$out/R.java"
done

mkdir -p "$T/test-config/com/android/tools"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.talderia.app
PROPS

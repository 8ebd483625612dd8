#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin
# has listed every resolved AAR in target/aars.txt.  Usage: android-res.sh BASEDIR TARGETDIR
set -euo pipefail
B=$1 T=$2
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] ||
  { echo "android-res.sh: needs Debian's aapt and android-framework-res (see test.sh)" >&2; exit 1; }
# no stale classes of an AAR no longer resolved; the compiler's record of the classes it made there
# goes too, or it deletes a class of that name that an AAR now brings
rm -rf "$T/aar" "$GEN" "$T/classes" "$T/maven-status"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

res=() pkgs=() assets=()
[ -d "$B/src/main/assets" ] && assets+=(-A "$B/src/main/assets")
IFS=: read -ra aars < "$T/aars.txt" || true   # one line, no newline at its end
for aar in "${aars[@]}"; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  # 1. classes.jar (+ libs/*.jar) -> target/classes: on the main compile and the test class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ]; then
    # aapt 1 compatibility: <id name=x/> -> <item type="id" name=x/>; no format= on android: attr
    # references (constraintlayout 2.1); layouts may use an id before any @+id declares it (material)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    rm -rf "$d"/res/*-b+*   # BCP-47 folders (values-b+sr+Latn): aapt 1 can't name them
    res+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  # an R class is needed for each AAR whose R.txt is not empty
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

# 2. aapt: app res first (it wins), then the AARs' res -> app R.java + resource apk
pkg=$(grep -o 'package="[^"]*"' "$B/src/main/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" \
  "${assets[@]}" -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_"
# each AAR package's R: empty subclasses of the app's R classes (the JVM looks fields up in
# superclasses), far less to compile than aapt --extra-packages (a full copy per package)
appR=$GEN/${pkg//.//}/R.java
sed -i 's/public static final class /public static class /' "$appR"
types=$(grep -o 'public static class [a-z_]*' "$appR" | cut -d' ' -f4)
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p; public final class R {"
    for t in $types; do echo "  public static final class $t extends $pkg.R.$t {}"; done
    echo "}"; } > "$GEN/${p//.//}/R.java"
done

# 3. tell Robolectric where the app's resources are
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=$pkg
EOF

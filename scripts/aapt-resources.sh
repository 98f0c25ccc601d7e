#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every AAR dependency into target/aar/main (compile/runtime scope) and target/aar/test (test scope).
#
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes (main) or
#     target/test-classes (test), so kotlinc, javac and surefire see them with no extra classpath;
#  2. copies the res/ of every main AAR and patches three constructs that Debian's aapt (aapt1)
#     rejects but AGP's aapt2 accepts;
#  3. pins one entry of every resource type to a type id after the ids that
#     src/main/res/values/public.xml uses (aapt1 aborts with "First type is not attr!" if type
#     0x01 holds anything but attr, so when attr is pinned to 0x04, 0x01-0x03 must stay empty);
#  4. runs aapt: R.java for the app package and for every library package with resources
#     (target/generated-sources/r), and one resource APK that Robolectric loads
#     (target/aapt/resources.ap_, named in com/android/tools/test_config.properties).
set -euo pipefail

BASEDIR=$1          # ${project.basedir}
BUILD=$2            # ${project.build.directory}
FRAMEWORK=$3        # framework-res.apk given to aapt -I
EXTRA_R=${4:-}      # more packages that get an R class, colon-separated (may be empty)
AAPT=${AAPT:-aapt}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
W=$BUILD/aapt
GEN=$BUILD/generated-sources/r

command -v "$AAPT" >/dev/null 2>&1 || { echo "aapt-resources.sh: '$AAPT' not found; run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "aapt-resources.sh: $FRAMEWORK missing; run: apt-get install -y android-framework-res" >&2; exit 1; }

# classes/ and test-classes/ are rebuilt from scratch: no stale library classes survive a version change
rm -rf "$W" "$GEN" "$BUILD/classes" "$BUILD/test-classes"
mkdir -p "$W/aars" "$W/libres" "$W/res" "$W/assets" "$W/pass1" "$GEN" "$BUILD/classes" "$BUILD/test-classes"

extract() { # zip file, destination dir
  if command -v unzip >/dev/null 2>&1; then
    unzip -qo "$1" -d "$2"
  else
    (mkdir -p "$2" && cd "$2" && jar xf "$1")
  fi
}

# 1. unpack; classes onto the classpath
unpack() { # dir holding the copied .aar files, classes destination
  local aar name d j
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$W/aars/$name
    extract "$aar" "$d"
    [ -f "$d/classes.jar" ] && extract "$d/classes.jar" "$2"
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && extract "$j" "$2"; done
    [ -d "$d/assets" ] && [ "$2" = "$BUILD/classes" ] && cp -r "$d/assets/." "$W/assets/"
    echo "$name" >> "$W/$(basename "$1").list"
  done
  return 0
}
unpack "$BUILD/aar/main" "$BUILD/classes"
unpack "$BUILD/aar/test" "$BUILD/test-classes"

# 2. library resources, in a fixed (sorted) order; app resources come first and win
LIBS=()
PACKAGES=()
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
for name in $(sort "$W/main.list" 2>/dev/null); do
  d=$W/aars/$name
  [ -d "$d/res" ] || continue
  cp -r "$d/res" "$W/libres/$name"
  LIBS+=(-S "$W/libres/$name")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && PACKAGES+=("$pkg")
done
# aapt1 vs aapt2 differences met in androidx/material AARs:
#  - <id name="x"/> shorthand           -> <item type="id" name="x"/>
#  - format="..." on an android: attr    -> dropped ("Attribute android:alpha has already been defined")
#  - forward "@id/x" in layouts/xml      -> "@+id/x" ("No resource found that matches the given name")
if [ ${#LIBS[@]} -gt 0 ]; then
  find "$W/libres" -path '*/values*' -name '*.xml' -print0 | xargs -0 sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  find "$W/libres" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 sed -i -E 's#"@id/#"@+id/#g'
fi

# 3. app resources + generated public ids for every type the app's public.xml does not pin
[ -d "$APP_RES" ] && cp -r "$APP_RES/." "$W/res/"
[ -d "$APP_ASSETS" ] && cp -r "$APP_ASSETS/." "$W/assets/"
mkdir -p "$W/res/values"
PUBLIC=$(cat "$W"/res/values*/public*.xml 2>/dev/null || true)
PINNED_TYPES=$(printf '%s\n' "$PUBLIC" | grep -o '<public [^>]*type="[^"]*"' | sed 's/.*type="\([^"]*\)"/\1/' | sort -u)
MAX_TYPE=$(printf '%s\n' "$PUBLIC" | grep -o 'id="0x7f[0-9a-fA-F]\{2\}' | cut -c9-10 | sort -u | tail -1)
COMMON=(-I "$FRAMEWORK" -M "$MANIFEST" --auto-add-overlay -S "$W/res" "${LIBS[@]}")
if [ -n "$MAX_TYPE" ]; then
  # pass 1, without the app's public.xml: -P lists every resource with its real name
  mkdir -p "$W/pass1/res"
  cp -r "$W/res/." "$W/pass1/res/"
  find "$W/pass1/res" -path '*/values*' -name 'public*.xml' -delete
  "$AAPT" package -f -m -I "$FRAMEWORK" -M "$MANIFEST" --auto-add-overlay -S "$W/pass1/res" "${LIBS[@]}" \
    -J "$W/pass1" -P "$W/pass1/public.xml" > "$W/pass1.log" 2>&1 || { cat "$W/pass1.log" >&2; exit 1; }
  grep -o '<public type="[^"]*" name="[^"]*"' "$W/pass1/public.xml" \
    | sed 's/<public type="\([^"]*\)" name="\([^"]*\)"/\1 \2/' \
    | awk -v pinned="$PINNED_TYPES" 'BEGIN { n = split(pinned, p, "\n"); for (i = 1; i <= n; i++) skip[p[i]] = 1 }
                                   !(($1) in skip) && !seen[$1]++' \
    | sort -k1,1 \
    | awk -v first=$((16#$MAX_TYPE + 1)) 'BEGIN { print "<resources>"; id = first }
          { printf "  <public type=\"%s\" name=\"%s\" id=\"0x7f%02x0000\"/>\n", $1, $2, id++ }
          END { print "</resources>" }' > "$W/res/values/zz_generated_public_types.xml"
fi

# 4. R.java (app + library packages) and the resource APK
[ -n "$EXTRA_R" ] && IFS=: read -r -a MORE <<< "$EXTRA_R" && PACKAGES+=("${MORE[@]}")
EXTRA=()
if [ ${#PACKAGES[@]} -gt 0 ]; then
  EXTRA=(--extra-packages "$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)")
fi
ASSETS=()
[ -n "$(ls -A "$W/assets")" ] && ASSETS=(-A "$W/assets")
CMD=("$AAPT" package -f -m "${COMMON[@]}" "${ASSETS[@]}" "${EXTRA[@]}"
     -J "$GEN" --output-text-symbols "$W" -F "$W/resources.ap_")
printf '%q ' "${CMD[@]}" > "$W/aapt.cmd"   # the exact command, for debugging
"${CMD[@]}" > "$W/aapt.log" 2>&1 || { cat "$W/aapt.log" >&2; exit 1; }
echo "aapt-resources.sh: $(find "$GEN" -name R.java | wc -l) R classes, $(wc -l < "$W/R.txt") symbols, $W/resources.ap_"

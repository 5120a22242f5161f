#!/usr/bin/env bash
# Called by Maven (maven-antrun-plugin) in generate-sources as: android-res.sh aapt|aapt2
# Input: target/aars.txt, the AARs Maven resolved (dependency:build-classpath -Dmdep.includeTypes=aar), ':'-separated.
#  1. explodes each AAR to target/aar-<tool>/<name>/ and unzips its classes.jar (+ libs/*.jar) into target/classes,
#     the one class path entry javac, kotlinc and surefire all see (Maven leaves .aar files off every class path)
#  2. compiles src/main/res + every AAR's res/ against the API-29 framework-res.apk into target/app.ap_
#     (for Robolectric) and target/generated-sources/r/<app package>/R.java
#  3. writes an R.java for each AAR package whose R$<type> classes extend the app's (same ids, no 2 MB copies)
set -euo pipefail
cd "$(dirname "$0")/.."
TOOL=${1:-aapt}
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$TOOL" >/dev/null && [ -f "$FRAMEWORK" ] && command -v unzip >/dev/null ||
  { echo "need $TOOL, $FRAMEWORK, unzip: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

A=$T/aar-$TOOL                                     # exploded AARs (patched for aapt1 / pre-compiled for aapt2)
[ -f $T/classes/.aar-stamp ] || rm -rf $T/aar-*    # target/classes was wiped: unzip the AAR classes again
mkdir -p $A $T/classes $T/generated-sources/r
libs=() first=() pkgs=()
IFS=: read -r -a aars < $T/aars.txt || true     # the file has no trailing newline: read returns 1
for aar in "${aars[@]}"; do
  n=$(basename "$aar" .aar); d=$A/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes
    done
    rm -f $T/classes/META-INF/MANIFEST.MF
    if [ -d "$d/res" ] && [ "$TOOL" = aapt ]; then
      # aapt2-era syntax that aapt1 rejects: <id name="x"/>, android: attrs given a format inside a
      # declare-styleable ("Attribute android:alpha has already been defined"), "@id/x" before the id exists
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g' \
        -e 's#<attr name="android:([^"]*)" format="[^"]*"#<attr name="android:\1"#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    if [ -d "$d/res" ] && [ "$TOOL" = aapt2 ] && [ -n "$(ls -A "$d/res")" ]; then
      aapt2 compile --dir "$d/res" -o "$d/res.flat.zip"
    fi
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  # material must win over appcompat & co where both define a resource
  if [ "$TOOL" = aapt ]; then r=(-S "$d/res"); else r=(-R "$d/res.flat.zip"); fi
  case "$n" in material-*) first+=("${r[@]}");; *) libs+=("${r[@]}");; esac
done
touch $T/classes/.aar-stamp

# kotlinc has no excludes: link the sources less the maven-compiler-plugin <excludes> of the pom into target/src
rm -rf $T/src; mkdir -p $T/src
python3 - "$T/src" <<'PY'
import os, re, sys
pom = open("pom.xml").read()
block = re.search(r"<artifactId>maven-compiler-plugin</artifactId>.*?<excludes>(.*?)</excludes>", pom, re.S)
pats = re.findall(r"<exclude>(.*?)</exclude>", block.group(1)) if block else []
rx = [re.compile("^" + re.escape(p).replace(r"\*\*/", "(.*/)?").replace(r"\*\*", ".*").replace(r"\*", "[^/]*") + "$") for p in pats]
src = "src/main/java"
for d, _, files in os.walk(src):
    for f in files:
        rel = os.path.relpath(os.path.join(d, f), src)
        if f.endswith((".kt", ".java")) and not any(r.match(rel) for r in rx):
            out = os.path.join(sys.argv[1], rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            os.symlink(os.path.abspath(os.path.join(d, f)), out)
PY

# up to date? (then R.java keeps its timestamp and javac/kotlinc have nothing new)
inputs=(src/main/res src/main/AndroidManifest.xml $T/aars.txt "$0"); [ -d src/main/assets ] && inputs+=(src/main/assets)
if [ -f $T/app.ap_ ] && [ "$(cat $T/app.ap_.tool 2>/dev/null)" = "$TOOL" ] &&
   [ -z "$(find "${inputs[@]}" -newer $T/app.ap_ -print -quit)" ]; then
  echo "$TOOL: $T/app.ap_ is up to date"; exit 0
fi
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
rm -f $T/app.ap_
if [ "$TOOL" = aapt ]; then
  # aapt1: the first -S wins; the others are overlays, added by --auto-add-overlay
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${first[@]}" "${libs[@]}" "${assets[@]}" \
    -J $T/generated-sources/r -F $T/app.ap_
else
  # aapt2: the last -R wins
  aapt2 compile --dir src/main/res -o $T/app-res.flat.zip
  aapt2 link -o $T/app.ap_ -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    "${libs[@]}" "${first[@]}" -R $T/app-res.flat.zip "${assets[@]}" --java $T/generated-sources/r
fi

echo "$TOOL" > $T/app.ap_.tool
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
app_r=$T/generated-sources/r/${app_pkg//.//}/R.java
sed -i 's/public static final class /public static class /' "$app_r"
types=$(sed -n 's/^ *public static class \([a-z]*\) {/\1/p' "$app_r")
for pkg in "${pkgs[@]}"; do
  [ "$pkg" = "$app_pkg" ] && continue
  mkdir -p "$T/generated-sources/r/${pkg//.//}"
  { echo "package $pkg;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $app_pkg.R.$t {}"; done
    echo "}"; } > "$T/generated-sources/r/${pkg//.//}/R.java"
done
echo "$TOOL: $T/app.ap_, $app_r, R stubs for ${#pkgs[@]} AAR packages"

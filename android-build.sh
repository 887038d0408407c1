#!/bin/bash
# Android build steps that Maven cannot do by itself. Run by exec-maven-plugin at generate-sources,
# after maven-dependency-plugin copy-dependencies has put every AAR under target/aar-files/ (repository layout).
#   1. classes.jar (+ libs/*.jar) of every AAR  -> target/classes   (seen by kotlinc, javac, surefire)
#   2. res/ of every AAR (patched copy for aapt v1) + src/main/res -> aapt -> R.java for the app package and
#      every AAR package (target/generated-sources/r) + resource APK target/android/resources.ap_
#   3. merged manifest (= the app manifest) + com/android/tools/test_config.properties for Robolectric
#   4. stubs/native-lib/*.c -> gcc -> target/native/libnative-lib.so
# usage: android-build.sh <basedir> <builddir> <app package> <java.home>
set -euo pipefail
BASE=$1 OUT=$2 PKG=$3 JHOME=$4
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$OUT/aars
CLASSES=$OUT/classes
GEN=$OUT/generated-sources/r
AOUT=$OUT/android
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets

for tool in aapt unzip perl gcc; do
  command -v $tool >/dev/null || { echo "android-build.sh: '$tool' missing (apt-get install aapt android-framework-res unzip perl gcc)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-build.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$GEN" "$AOUT" "$AARS"
mkdir -p "$CLASSES" "$GEN" "$AOUT/aar-res" "$OUT/native" "$OUT/tmp" "$OUT/test-classes/com/android/tools"

# ---- 0: unzip every .aar to target/aars/<groupId path>/<artifactId>/<version>/ ----------------------
while IFS= read -r aar; do
  rel=${aar#$OUT/aar-files/}; rel=${rel%/*}
  mkdir -p "$AARS/$rel" && unzip -qo "$aar" -d "$AARS/$rel"
done < <(find "$OUT/aar-files" -name '*.aar' | sort)

# ---- 1 + 2a: walk the unpacked AARs ------------------------------------------------------------
pkgs=()
resdirs=()
while IFS= read -r man; do
  dir=${man%/AndroidManifest.xml}
  rel=${dir#$AARS/}                         # e.g. androidx/appcompat/appcompat/1.3.1
  # classes (keep META-INF/*.kotlin_module: kotlinc needs them to find top-level/extension functions)
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$CLASSES"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$CLASSES"; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$man" | head -n1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    copy=$AOUT/aar-res/${rel//\//_}
    cp -r "$dir/res" "$copy"
    resdirs+=("$copy")
  fi
done < <(find "$AARS" -name AndroidManifest.xml -not -path '*/res/*' | sort)
rm -f "$CLASSES/META-INF/MANIFEST.MF"
# the app's own res gets the same treatment (aapt v1 rejects e.g. forward @id/ references that aapt2 accepts)
if [ -d "$RES" ]; then cp -r "$RES" "$AOUT/app-res"; resdirs=("$AOUT/app-res" "${resdirs[@]}"); fi

# ---- 2b: make aapt2-era AAR resources digestible for aapt v1 (API-29 framework-res) -----------------
for d in "${resdirs[@]}"; do
  # res/*-v30+ dirs may use attributes/colors that API-29 framework-res lacks (e.g. @android:color/system_*)
  find "$d" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
  find "$d" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;                       # <id/> tag (aapt2 only)
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;             # format on android: attr
    s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;             #   = "already defined"
    s{<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;'
  # forward references to ids defined later in the same file: @id/x -> @+id/x
  find "$d" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
  # only needed for androidx.core >= 1.7 (appcompat >= 1.4, ...): android:lStar (API 31) is unknown to API-29
  # framework-res. Keep the R field ColorStateListItem_android_lStar (core's code reads it) by turning the
  # attr into a private float attr with the same Java name; drop android:lStar="..." uses.
  find "$d" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e \
    's{<attr\s+name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g; s{\s+android:lStar="[^"]*"}{}g'
  # only needed for material >= 1.7: aapt2 <macro> resources -> inline every @macro/x, drop the <macro> elements
  if grep -rqs '<macro ' "$d"; then
    perl -MFile::Find -e '
      my ($res, @f, %m) = ($ARGV[0]); find(sub { push @f, $File::Find::name if /\.xml$/ }, $res);
      sub slurp { open my $h, "<", $_[0] or die; local $/; <$h> }
      for (grep { m{/values[^/]*/} } @f) { my $t = slurp($_); $m{$1} = $2 while $t =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs }
      for (1..5) { s{\@macro/([\w.]+)}{$m{$1} // "\@macro/$1"}ge for values %m }
      for my $f (@f) { my $t = slurp($f); my $o = $t;
        $t =~ s{\s*<macro\s+name="[^"]+"\s*>.*?</macro>}{}gs;
        $t =~ s{\@macro/([\w.]+)}{$m{$1} // die "unknown macro $1 in $f\n"}ge;
        if ($t ne $o) { open my $w, ">", $f or die; print $w $t; close $w } }' "$d"
  fi
done

# ---- 2c: aapt: the app's R.java and the resource APK ---------------------------------------------------
args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$GEN" -F "$AOUT/resources.ap_")
[ -d "$ASSETS" ] && args+=(-A "$ASSETS")
for d in "${resdirs[@]}"; do args+=(-S "$d"); done   # first -S wins: app res first, overrides libraries
aapt "${args[@]}"

# ---- 2d: R for every library package ---------------------------------------------------------------
# (aapt --extra-packages would write a full 2+ MB copy of R.java per package: 56 copies = 129 MB of source,
#  ~60 s of javac/kotlinc.) Library bytecode reads R fields with getstatic (non-final at library build time),
#  and the JVM resolves a static field through the superclass chain, so each library R.<type> can be an
#  empty subclass of the app's R.<type>: same ids, one real R class to compile.
APP_R=$GEN/${PKG//.//}/R.java
sed -i -E 's/public static final class ([A-Za-z_]+) \{/public static class \1 {/' "$APP_R"
types=$(sed -n -E 's/^    public static class ([A-Za-z_]+) \{.*/\1/p' "$APP_R")
extra=$(printf "%s\n" "${pkgs[@]}" com.facebook com.telnenix.sdk | grep -vx "$PKG" | sort -u)   # + packages whose R the code reads without their AAR
for p in $extra; do
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"
    echo "public final class R {"
    echo "    private R() {}"
    for t in $types; do echo "    public static class $t extends $PKG.R.$t {}"; done
    echo "}"; } > "$GEN/${p//.//}/R.java"
done

# ---- 3: Robolectric binary resources: merged manifest + test_config.properties ----------------------
cp "$MANIFEST" "$AOUT/AndroidManifest.xml"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$AOUT/AndroidManifest.xml
android_resource_apk=$AOUT/resources.ap_
android_merged_assets=$ASSETS
android_custom_package=$PKG
EOF

# ---- 4: JNI library --------------------------------------------------------------------------------
if ls "$BASE"/stubs/native-lib/*.c >/dev/null 2>&1; then
  gcc -shared -fPIC -O2 -I"$JHOME/include" -I"$JHOME/include/linux" \
      -o "$OUT/native/libnative-lib.so" "$BASE"/stubs/native-lib/*.c
fi
echo "android-build.sh: ${#pkgs[@]} AARs, ${#resdirs[@]} res dirs, R for $PKG + $(echo "$extra" | grep -c .) library packages"

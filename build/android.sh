#!/usr/bin/env bash
# Puts the AndroidX/Material/Glide/... AARs on the class path and builds R and the resources apk.
# Maven hands over the AAR lists made by dependency:build-classpath (includeTypes=aar):
#   $1 compile-scope AARs, $2 test-scope AARs (the compile ones included).
# Each AAR's classes.jar is unpacked into target/classes (test-only AARs into target/test-libs);
# Debian's aapt v1 then links src/main/res with every library's res into target/resources.ap_ and
# writes R.java for the app and each library into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-libs" "$T/generated-sources/r"

split() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }

unpack() { # aar dir-for-classes
    local aar=$1 out=$2 name
    name=$(basename "$aar" .aar)
    if [ ! -d "$T/aar/$name" ]; then
        unzip -q -o "$aar" -d "$T/aar/$name"
        fix_res "$T/aar/$name/res"
    fi
    if [ -f "$T/aar/$name/classes.jar" ]; then unzip -q -o "$T/aar/$name/classes.jar" -d "$out"; fi
    for jar in "$T/aar/$name"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"; done
    return 0
}

# The three rewrites aapt v1 needs in library resources.
fix_res() {
    [ -d "$1" ] || return 0
    find "$1" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' {} +
    find "$1" -path '*/layout*/*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
}

MAIN=$(split "$1")
TEST=$(split "$2")
for aar in $MAIN; do unpack "$aar" "$T/classes"; done
for aar in $TEST; do
    echo "$MAIN" | grep -qxF "$aar" || unpack "$aar" "$T/test-libs"
done

mkdir -p "$T/test-libs/com/android/tools"
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > "$T/test-libs/com/android/tools/test_config.properties"

# aapt runs only when the manifest or a resource changed since the last run.
STAMP=$T/resources.ap_
if [ -f "$STAMP" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer "$STAMP" 2>/dev/null)" ]; then
    exit 0
fi
RES=() PKGS=()
for aar in $MAIN; do
    dir=$T/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$T/generated-sources/r"/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${RES[@]}" -J "$T/generated-sources/r" -F "$STAMP.tmp" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
mv "$STAMP.tmp" "$STAMP"

#!/usr/bin/env bash
# Called by Maven (pom.xml). "main": unpacks the AARs copied to target/aars, puts their classes in
# target/classes and makes R and target/resources.ap_ with Debian's aapt. "test": puts the classes
# of the test-only AARs (androidx.test) in target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files, $2: where their classes go, $3: where they are unpacked
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$3/$(basename "$aar" .aar)
        [ "$dir" -nt "$aar" ] && [ -f "$2/.unpacked" ] && continue
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
    done
    touch "$2/.unpacked"
}

# Maven runs may overlap in one checkout: one at a time here
exec 9>"$target/.android.lock" 2>/dev/null || { mkdir -p $target; exec 9>"$target/.android.lock"; }
flock 9

if [ "${1:-main}" = test ]; then
    unpack $target/test-aars $target/test-classes $target/aar-test
    exit 0
fi

unpack $target/aars $target/classes $target/aar
res=(-S src/main/res)
packages=()
for dir in $target/aar/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
    fi
done
# aapt again only when a resource or the manifest changed
if [ -f $target/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $target/resources.ap_ | head -n 1)" ]; then
    exit 0
fi
mkdir -p $target/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I $framework -J $target/generated-sources/r -F $target/resources.ap_ --extra-packages "$extra"

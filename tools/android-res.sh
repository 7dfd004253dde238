#!/usr/bin/env bash
# Unpacks the resolved AARs (classes into target/classes, test-only ones into target/test-classes) and
# compiles the app's res/ and assets with every AAR's into R.java and target/app.ap_ with Debian's aapt.
# Bulma's and Vue's own files, fetched from the npm registry by name and version, are the raw resources
# bulma_min and vue_min that SourceFragment puts in offline pages.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(-S src/main/res)
assets=(-A src/main/assets)
pkgs=com.cyvibex.core:com.belrenia.core

unpack() { # $1 = aar path, $2 = classes dir
    local aar=$1 out=$2 name dir
    name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")_$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$j" ] && (cd "$out" && jar xf "$j")
        done
        rm -rf "$out/META-INF"
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    if [ -d "$dir/assets" ]; then assets+=(-A "$dir/assets"); fi
    if [ -s "$dir/R.txt" ]; then
        local p
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$p" ] && pkgs=$pkgs:$p
    fi
    return 0
}

web=$T/web-res/raw
if [ ! -s "$web/vue_min.js" ]; then
    mkdir -p "$T/npm" "$web"
    (cd "$T/npm" && npm pack --silent bulma@0.9.4 vue@2.7.16 >/dev/null)
    tar xzf "$T/npm/bulma-0.9.4.tgz" -O package/css/bulma.min.css > "$web/bulma_min.css"
    tar xzf "$T/npm/vue-2.7.16.tgz" -O package/dist/vue.min.js > "$web/vue_min.js"
fi
res+=(-S "$T/web-res")

IFS=: read -r -a main <<< "$(cat $T/aar-main.txt 2>/dev/null || true)" || true
IFS=: read -r -a test <<< "$(cat $T/aar-test.txt 2>/dev/null || true)" || true
for a in "${main[@]}"; do [ -n "$a" ] && unpack "$a" "$T/classes"; done
for a in "${test[@]}"; do [ -n "$a" ] && unpack "$a" "$T/test-classes"; done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    "${res[@]}" "${assets[@]}" -J "$T/generated-sources/r" -F "$T/app.ap_" \
    --custom-package com.cyvibex.app --extra-packages "$pkgs"

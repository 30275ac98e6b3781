#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the support library's AAR classes on the
# class paths and compiles res/ with Debian's aapt into R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(-S src/main/res) packages=()
unpack() { # AAR, class folder
    local dir="${1%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$1")
    [ -f "$dir/classes.jar" ] && (cd "$2" && jar xf "$OLDPWD/$dir/classes.jar")
}
for aar in "$t"/aar/main/*.aar; do
    unpack "$aar" "$t/classes"
    dir="${aar%.aar}"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$t"/aar/test/*.aar; do
    unpack "$aar" "$t/test-classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

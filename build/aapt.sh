#!/usr/bin/env bash
# Runs in Maven's generate-sources: puts each AAR's classes on the class paths, then makes R for the
# app and every library package, and the resource table (.ap_) that Robolectric reads, with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target; aars=$out/aar; gen=$out/generated-sources/r
rm -rf "$aars" "$gen"; mkdir -p "$aars" "$gen" "$out/classes"
res=(); pkgs=()
for aar in "$out"/aars/*.aar; do
    dir=$aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 knows no <id name="…"/> shorthand.
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$gen" -F "$out/reasonance.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d "$out/classes" $(find "$gen" -name R.java)

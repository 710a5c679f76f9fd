#!/usr/bin/env bash
# Compiles part of the tree into a private temp dir (so several checks can run beside a Maven
# build) and prints javac's errors. Needs one `mvn generate-sources` run first (AARs, class path).
# usage: scripts/compile-check.sh sdk|stubs|all|server
set -uo pipefail
cd "$(dirname "$0")/.."
mode=${1:-all}
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
fw=/usr/share/android-framework-res/framework-res.apk
res_args=(); pkgs=com.ixnetia.sts:cn.unitid.liveness
for d in target/aar/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
mkdir -p "$tmp/r" "$tmp/out"
if [ "$mode" != server ]; then
    aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml \
        -S src/main/res "${res_args[@]}" -I "$fw" -J "$tmp/r" 2>&1 | head -30
fi
case $mode in
    sdk) find src/main/java/com/ixnetia/sts stubs/android/java/cn "$tmp/r" -name '*.java' > "$tmp/files" 2>/dev/null ;;
    stubs) find src/main/java/com/ixnetia/sts stubs/android/java "$tmp/r" -name '*.java' > "$tmp/files" 2>/dev/null ;;
    all) find src/main/java stubs/android/java "$tmp/r" -name '*.java' > "$tmp/files" 2>/dev/null ;;
    server) find stubs/server/java -name '*.java' > "$tmp/files" ;;
esac
cp=$(cat target/classpath.txt):target/aar-classes
javac -nowarn -encoding UTF-8 -source 8 -target 8 -proc:none -Xmaxerrs 1000 -cp "$cp" -d "$tmp/out" @"$tmp/files" 2>&1 \
    | grep -v '^warning: \[options\]\|^Note:\|^1 warning\|^[0-9]* warnings$'
echo "compile-check ($mode): javac exit ${PIPESTATUS[0]}"

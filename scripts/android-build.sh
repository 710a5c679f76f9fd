#!/usr/bin/env bash
# Android side of the build, run by Maven in generate-sources (see pom.xml):
# unpacks the AARs (classes into target/classes, res for aapt), links src/main/res with them into
# R classes and target/resources.ap_ with Debian's aapt, makes the portal stand-in's TLS key store
# and the trust store holding its certificate with keytool, and builds the SDK's JNI library with gcc.
set -euo pipefail
target=${1:-target}
root=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native"

res_args=()
pkgs=com.ixnetia.sts:cn.unitid.liveness
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/aar-classes" -x 'META-INF/*' >/dev/null
        unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' >/dev/null
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
    fi
done

aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I "$fw" -J "$target/generated-sources/r" -F "$target/resources.ap_"

# The portal stand-in's key and certificate (host name portal.example) for its HTTPS server, and a
# trust store with that certificate for the app's side (javax.net.ssl.trustStore); made once.
tls="$target/tls"
if [ ! -f "$tls/truststore.p12" ]; then
    rm -rf "$tls" && mkdir -p "$tls"
    keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname CN=portal.example \
        -ext SAN=dns:portal.example -keystore "$tls/portal.p12" -storetype PKCS12 -storepass stand-in
    keytool -exportcert -alias portal -keystore "$tls/portal.p12" -storepass stand-in -file "$tls/portal.cer"
    keytool -importcert -noprompt -alias portal -file "$tls/portal.cer" \
        -keystore "$tls/truststore.p12" -storetype PKCS12 -storepass stand-in
fi

shopt -s nullglob
c_files=("$root"/src/main/cpp/*.c)
[ ${#c_files[@]} -gt 0 ] || exit 0
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libsts-native-lib.so" "${c_files[@]}"

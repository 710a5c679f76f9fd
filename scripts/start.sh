#!/usr/bin/env bash
# Starts the program as its users would: the stand-in servers on this machine, then App and
# LaunchActivity under Robolectric; prints the screens it passes through. Standard input drives it
# (click, type, back, wait, gesture, sign, pin, finger, permit, launch, push, quit: README), e.g.
#   printf 'click tvAgree\nwait\nclick llMine\n' | scripts/start.sh
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile >&2 < /dev/null
exec java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    -Djava.library.path=target/native -Djdk.net.hosts.file=stubs/hosts \
    -Djavax.net.ssl.trustStore=target/tls/truststore.p12 -Djavax.net.ssl.trustStorePassword=stand-in \
    -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr \
    stub.host.StartApp

#!/bin/bash
# Starts the app as Android would, under Robolectric: the Application from the manifest, then the
# launcher activity. Actions come on standard input, one a line (see README); after each, the screen.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging.enabled=false -Dconnectsdk.ssdp.address=127.0.0.1 \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  com.gardelia.video.castitall.host.StartSession

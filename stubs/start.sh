#!/usr/bin/env bash
# The host's part, not the app's: builds the app and starts it under Robolectric with the stub servers.
# Usage: bash stubs/start.sh [ActivityName] [tap:<id or text>] [type:<id>=<text>] [back]
#                            [location:<lat>,<lng>[,<speed m/s>]] [wait:<seconds>] ...
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/host-classpath.txt >&2
# Robolectric's descriptors (an asset's AssetFileDescriptor, which the alarm sound plays from) close by reflection.
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/host-classpath.txt)" com.almefen.gps.host.AppHost "$@"

#!/usr/bin/env bash
# Starts the app in Robolectric, its host here; touches come from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 -Djdk.net.hosts.file=stubs/hosts \
  -cp "target/test-classes:target/classes:target/aar/test-classes:$(cat target/cp.txt)" \
  org.junit.runner.JUnitCore com.talnonex.setqq.Host

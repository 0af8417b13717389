#!/usr/bin/env bash
# Starts the stand-in chat server (stubs/server), then the app in Robolectric, its host here;
# touches come from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2
cp="target/test-classes:target/classes:target/aar/test-classes:$(cat target/cp.txt)"
props=(-Dfile.encoding=UTF-8 -Djdk.net.hosts.file=stubs/hosts
  -Djavax.net.ssl.trustStore=target/standin.jks -Djavax.net.ssl.trustStorePassword=changeit)
java "${props[@]}" -cp "$cp" server.ChatServer >&2 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; do sleep 0.2; done
java "${props[@]}" -Drobolectric.usePreinstrumentedJars=false -Dhost.sdcard=sdcard -cp "$cp" org.junit.runner.JUnitCore com.talnonex.setqq.Host

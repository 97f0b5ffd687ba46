#!/bin/sh
# Starts the app as Android does, under Robolectric (launcher/kz/obrirex/locust/StartApp.java plays the host).
# The sync URL setting points at the stand-in server: LOCUST_URL, else http://127.0.0.1:8080.
set -e
cd "$(dirname "$0")/.."
mvn -q -B -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/launcher.cp -Dmdep.includeScope=test
java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/launcher.cp)" \
  org.junit.runner.JUnitCore kz.obrirex.locust.StartApp

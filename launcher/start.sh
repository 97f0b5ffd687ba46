#!/bin/sh
# Starts the app as Android does, under Robolectric (launcher/StartApp.java plays the host).
# LOCUST_URL=http://127.0.0.1:PORT points the sync URL setting at the stand-in server.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/launcher.cp -Dmdep.includeScope=test
java -Drobolectric.usePreinstrumentedJars=false -cp "target/test-classes:target/classes:$(cat target/launcher.cp)" \
  org.junit.runner.JUnitCore launcher.StartApp

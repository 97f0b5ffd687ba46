#!/bin/sh
# Starts the stand-in sync server: PostgreSQL through pg.sh, then the server on 127.0.0.1:PORT
# (default 8080) in the foreground. Its data lives in schema "locust" of database locust, loaded
# from schema.sql and seed.sql on the first start (or with --reset).
#   stubs/server/start.sh [PORT] [--reset]
#   stubs/server/start.sh regions src/main/res/raw    writes res/raw/region_ID from the seed
set -e
cd "$(dirname "$0")/../.."
sh stubs/server/pg.sh
mvn -B -q -Dstyle.color=never test-compile
mvn -B -q -Dstyle.color=never dependency:build-classpath -DincludeArtifactIds=postgresql \
  -Dmdep.outputFile=target/server-classpath.txt
exec java -cp "target/classes:target/test-classes:$(cat target/server-classpath.txt)" syncserver.SyncServer "$@"

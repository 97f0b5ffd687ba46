#!/bin/sh
# Database of the stand-in sync server: installs Debian's PostgreSQL where it is missing, starts
# its cluster and makes the role and database the stand-in connects to (locust/locust on
# 127.0.0.1:5432, database locust). Run as root; safe to run again.
set -e
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
V=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$V *main " || pg_createcluster "$V" main >/dev/null
pg_lsclusters -h | grep -q "^$V *main .*online" || pg_ctlcluster "$V" main start
psql_pg() { su postgres -c "psql -qtAc \"$1\""; }
psql_pg "select 1 from pg_roles where rolname='locust'" | grep -q 1 \
  || psql_pg "create role locust login password 'locust'"
psql_pg "select 1 from pg_database where datname='locust'" | grep -q 1 \
  || su postgres -c "createdb -O locust locust"

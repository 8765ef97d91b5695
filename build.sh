#!/bin/sh
# ./build.sh [maven options]        builds the app and runs its tests
# ./build.sh start [-Dmpm.email=... -Dmpm.password=...]   starts it (see README)
set -e
cd "$(dirname "$0")"
mvn -B -q -f android-deps/pom.xml install
if [ "$1" = start ]; then
  shift
  exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
fi
exec mvn -B test "$@"

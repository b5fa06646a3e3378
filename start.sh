#!/usr/bin/env bash
# Starts the host console (stubs/) with the mod jar loaded. Type console lines (see README); `stop` or end of input ends it.
# Arguments go to the host: --run DIR (where run/config lives, default ./run), --verbose (print particles and sounds).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -f stubs/pom.xml install -DskipTests >&2
mvn -B -q package -DskipTests >&2
mvn -B -q dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/host.classpath >&2
exec java -cp "target/cobblemondungeon-1.0.0.jar:$(cat target/host.classpath)" standin.host.Launcher "$@"

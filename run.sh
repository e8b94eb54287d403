#!/bin/sh
# Starts the example in a real Eclipse runtime; builds the project first when it is not built.
#   ./run.sh                     lists the bundles and their states
#   ./run.sh build DIR | genrename FILE | rename FILE.c | new NAME TYPE | cfg KERNEL ROLE
# The workspace lies under $TOPPERS_DATA (default launcher/target/runtime).
here=$(cd "$(dirname "$0")" && pwd)
[ -f "$here/launcher/target/classpath.txt" ] || mvn -B -q -f "$here" package -DskipTests || exit 1
exec java -Dtoppers.data="${TOPPERS_DATA:-$here/launcher/target/runtime}" \
	-cp "$here/launcher/target/classes:$(cat "$here/launcher/target/classpath.txt")" \
	jp.valsara.toppers.launcher.Launcher "$@"

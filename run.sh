#!/bin/sh
# Builds the suite and starts it in MicroEmulator (240x320 device, JSR-75 file system on).
#   ./run.sh                 the suite's launcher list
#   ./run.sh MJ              one MIDlet, by its class (app properties from the suite manifest)
# BUILD_DIR=target-x ./run.sh builds and runs from another folder.
set -e
cd "$(dirname "$0")"
B="${BUILD_DIR:-target}"
mvn -B -q -DskipTests -Dbuild.dir="$PWD/$B" package
CP="$B/suite-1.0-stubs.jar:$(cat "$B/emulator.classpath")"
if [ $# -eq 0 ]; then
    set -- "$B/suite-1.0.jar"
else
    CP="$CP:$B/suite-1.0.jar"
    unzip -p "$B/suite-1.0.jar" META-INF/MANIFEST.MF | tr -d '\r' > "$B/suite.jad"
    set -- --propertiesjad "$B/suite.jad" "$@"
fi
# Java Sound needs a sound device: give ALSA a null one. The relaxed class loader lets the
# suite's classes reach the stand-ins of the stubs jar.
HOME="$PWD/.ci/alsa" exec java -cp "$CP" org.microemu.app.Main --appclassloader relaxed \
    --device org/microemu/device/large/device.xml --impl org.microemu.cldc.file.FileSystem "$@"

#!/bin/sh
# Builds the suite and starts it in MicroEmulator (240x320 device, JSR-75 file system on).
#   ./run.sh                 the suite's launcher list
#   ./run.sh MJ              one MIDlet, by its class (app properties from the suite manifest)
set -e
cd "$(dirname "$0")"
mvn -B -q -DskipTests package
CP="target/suite-1.0-stubs.jar:$(cat target/emulator.classpath)"
if [ $# -eq 0 ]; then
    set -- target/suite-1.0.jar
else
    CP="$CP:target/suite-1.0.jar"
    unzip -p target/suite-1.0.jar META-INF/MANIFEST.MF | tr -d '\r' > target/suite.jad
    set -- --propertiesjad target/suite.jad "$@"
fi
# Java Sound needs a sound device: give ALSA a null one
HOME="$PWD/.ci/alsa" exec java -cp "$CP" org.microemu.app.Main \
    --device org/microemu/device/large/device.xml --impl org.microemu.cldc.file.FileSystem "$@"

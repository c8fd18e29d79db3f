#!/usr/bin/env bash
# Starts the two stand-in terminals of stubs/devices and the program pointed at them (loopback only).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$CP" standin.StandIn stubs/devices/device1.properties stubs/devices/device2.properties &
STANDIN=$!
trap 'kill $STANDIN' EXIT
sleep 2
java -Dremoteconf.udp.targets=127.0.0.2,127.0.0.3 -cp "$CP" de.solmevex.remoteconf.IntusRemoteConf "$@"

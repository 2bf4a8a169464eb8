#!/bin/bash
# Runs examples/Example.java against the PLC stand-in (stubs/PlcStandIn.java) on a pty pair made by
# socat, then stops what it started.
set -e
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
dir=$(mktemp -d)
socat pty,raw,echo=0,link="$dir/plc" pty,raw,echo=0,link="$dir/device" &
socat_pid=$!
trap 'kill $standin_pid $socat_pid 2>/dev/null; rm -rf "$dir"' EXIT
while [ ! -e "$dir/device" ] || [ ! -e "$dir/plc" ]; do sleep 0.1; done
java stubs/PlcStandIn.java "$dir/device" | tee "$dir/standin.log" &
standin_pid=$!
until [ -s "$dir/standin.log" ]; do sleep 0.1; done
java -Dgnu.io.rxtx.SerialPorts="$dir/plc" -cp "target/classes:$(cat target/classpath.txt)" examples/Example.java "$dir/plc"
sleep 0.5

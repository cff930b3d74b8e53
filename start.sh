#!/usr/bin/env bash
# Starts the stand-in server of stubs/server and the app in MicroEmulator's window.
#   PORT       the stand-in's port (default 8099); the phone uses it as its HTTP proxy
#   PHONE_DIR  the phone's home: its record stores and, under .microemulator/filesystem/e:,
#              the e:/ drive the app writes to (default target/phone)
#   HEADLESS=1 runs the MIDlet with no window; STANDIN=0 starts no stand-in (the phone is offline)
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8099}
PHONE_DIR=$(realpath -m "${PHONE_DIR:-target/phone}")
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/phone.cp -DincludeGroupIds=org.microemu
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/app.cp -DincludeArtifactIds=jzlib
javac -d target/stub-server stubs/server/*.java
javac -nowarn -cp "$(cat target/phone.cp)" -d target/phone-stubs $(find stubs/phone -name '*.java')
mkdir -p "$PHONE_DIR/.microemulator/filesystem/e:/other"
if [ "${STANDIN:-1}" = 1 ]; then
  java -cp target/stub-server StandInServer "$PORT" stubs/server/standin-data.txt &
  server=$!
  trap 'kill $server 2>/dev/null' EXIT
fi
main=org.microemu.app.Main
[ "${HEADLESS:-}" = 1 ] && main=org.microemu.app.Headless
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Duser.home="$PHONE_DIR" \
  -Dsupports.audio.capture=false -cp "target/phone-stubs:$(cat target/phone.cp)" $main \
  --impl org.microemu.cldc.file.EscapedFileSystem --appclasspath "target/peerbox-1.10.jar:$(cat target/app.cp)" \
  com.dalnotia.peerbox.core.MobilBoom

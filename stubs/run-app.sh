#!/usr/bin/env bash
# Starts the app on this machine: the stand-ins (registry/licence/update server, EEPROM file, the
# device programs on PATH, the VirtualHere client among them, which the app's service starts and
# stops), then the app under Robolectric (src/test/java/.../AppStart.java), and stops the stand-ins
# again. Run as root from the project.
# Settings (environment): SERIAL (the EEPROM's serial, default FEC-EDGE-0001; ' ' for none),
# AGREE=true (press Agree on the agreement page), RUN_SECONDS (how long each step runs, default 5).
set -eu
cd "$(dirname "$0")/.."
work=$PWD/target/stubs-run
rm -rf "$work"; mkdir -p "$work"
bash stubs/registry/make-cert.sh "$work" >/dev/null
bash stubs/eeprom/make-eeprom.sh "$work/eeprom" "${SERIAL-FEC-EDGE-0001}"
bash stubs/registry/make-update.sh "$work/www" 65553 1.0.11 >/dev/null
export PATH=$PWD/stubs/bin:$PATH STUBS_LOG=$work/programs.log
pids=()
trap 'kill -TERM "${pids[@]}" 2>/dev/null; wait' EXIT
java -Djavax.net.ssl.keyStore="$work/registry.p12" -Djavax.net.ssl.keyStorePassword=changeit \
  stubs/registry/RegistryServer.java 443 "$work/www" > "$work/registry.log" 2>&1 &
pids+=($!)
for _ in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  sleep 0.2
done
flock /tmp/mvn.lock mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dedge.agree="${AGREE:-false}" -Dedge.run.seconds="${RUN_SECONDS:-5}" \
  -Dedge.net="-Djdk.net.hosts.file=$work/hosts -Djavax.net.ssl.trustStore=$work/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -Dedge.eeprom.dir=$work/eeprom"
echo "== registry stand-in log:"; cat "$work/registry.log"

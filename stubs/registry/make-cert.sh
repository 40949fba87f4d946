#!/usr/bin/env bash
# For the registry stand-in (RegistryServer.java, which stands in for https://registry.example):
# makes, in <work>, the server's key store (registry.p12: a self-signed certificate for
# CN/SAN registry.example), the client's trust store (truststore.p12, holding that certificate),
# registry.pem (the certificate, for curl --cacert) and a hosts file that maps registry.example to
# this machine (for -Djdk.net.hosts.file; it also names localhost and this host, since with that
# setting the JVM looks names up in the file only). Passwords: changeit.
# Usage: make-cert.sh <work>
set -e
if [ $# -ne 1 ]; then
  echo "usage: $0 <work>" >&2
  exit 2
fi
work=$1
mkdir -p "$work"
rm -f "$work/registry.p12" "$work/truststore.p12" "$work/registry.pem"
keytool -genkeypair -alias registry -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=registry.example -ext SAN=dns:registry.example \
  -storetype PKCS12 -keystore "$work/registry.p12" -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias registry -keystore "$work/registry.p12" -storepass changeit -file "$work/registry.pem"
keytool -importcert -noprompt -alias registry -file "$work/registry.pem" \
  -storetype PKCS12 -keystore "$work/truststore.p12" -storepass changeit
printf '127.0.0.1 registry.example\n127.0.0.1 localhost %s\n' "$(hostname)" > "$work/hosts"
echo "made $work/registry.p12 $work/truststore.p12 $work/registry.pem $work/hosts"

#!/usr/bin/env bash
# For the registry stand-in (RegistryServer.java) in its part of the update server: writes
# <folder>/AndroidEdge/EdgeService/release/EdgeUpdate.xml offering <versioncode>/<versionname>
# and, when a package is given, copies it beside the XML, with its URL on
# https://registry.example/ and its MD5.
# Usage: make-update.sh <folder> <versioncode> <versionname> [<package.apk>]
set -e
if [ $# -lt 3 ]; then
  echo "usage: $0 <folder> <versioncode> <versionname> [<package.apk>]" >&2
  exit 2
fi
release=$1/AndroidEdge/EdgeService/release
mkdir -p "$release"
url=; md5=
if [ -n "$4" ]; then
  name=$(basename "$4")
  cp "$4" "$release/$name"
  url=https://registry.example/AndroidEdge/EdgeService/release/$name
  md5=$(md5sum "$release/$name" | cut -d' ' -f1)
fi
cat > "$release/EdgeUpdate.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<update>
    <item>
        <versioncode>$2</versioncode>
        <versionname>$3</versionname>
        <url>$url</url>
        <mandatory>false</mandatory>
        <checksum algorithm="MD5">$md5</checksum>
    </item>
</update>
XML
echo "wrote $release/EdgeUpdate.xml"

#!/usr/bin/env bash
# Stands in for the device's EEPROM (an I2C device under /sys/bus/i2c/devices/<dev>/eeprom).
# Writes <folder>/0-0050/eeprom in the device's format: the content's length in 2 bytes,
# little-endian, then the content "sn=<serial>;" followed by any further "key=value;" fields.
# Point the app at the folder with -Dedge.eeprom.dir=<folder> (util/EEProm.java).
# Usage: make-eeprom.sh <folder> <serial> [key=value ...]
set -e
if [ $# -lt 2 ]; then
  echo "usage: $0 <folder> <serial> [key=value ...]" >&2
  exit 2
fi
folder=$1; serial=$2; shift 2
content="sn=$serial;"
for field in "$@"; do
  content="$content$field;"
done
export LC_ALL=C
len=${#content}
mkdir -p "$folder/0-0050"
printf "\\x$(printf %02x $((len & 255)))\\x$(printf %02x $((len >> 8 & 255)))%s" "$content" > "$folder/0-0050/eeprom"
echo "$folder/0-0050/eeprom: $content"

#!/bin/sh
# Builds the JNI libraries the Java side loads: lib<Name>.so from src/main/c/<Name>/*.c.
# ThrustLineLibC also links the stand-in for the licence dongle (stubs/hasp).
# Usage: build.sh <output folder> <java home>
set -e
out=$1
jh=$2
mkdir -p "$out"
for lib in ThrustLineLibC TomoPlusLibC PrepLibC; do
  srcs=$(ls src/main/c/$lib/*.c)
  [ "$lib" = ThrustLineLibC ] && srcs="$srcs $(ls stubs/hasp/*.c)"
  gcc -shared -fPIC -O2 -Wall -Wno-unused -I"$jh/include" -I"$jh/include/linux" -I"$out/include" \
      -Isrc/main/c -Istubs/hasp -o "$out/lib$lib.so" $srcs -lm
done

#!/bin/sh
# Stand-in for the cluster script premig.sh (pre-stack migration of picked events to reflection
# points for the velocity model builder; the cluster is not rebuilt). Called in an xterm as
#   premig.sh '<path>' '<parameter file>' '<model>'
# Runs the plain mapping of cluster/velmod_standin.py on this machine; writes <path>/premig.dat;
# exit code 0 on success (the Java side reads it through the xterm), 1 on failure.
home=$(cd "$(dirname "$0")/.." && pwd)
exec python3 "$home/cluster/velmod_standin.py" premig "$@"

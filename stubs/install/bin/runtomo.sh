#!/bin/sh
# Stand-in for the cluster script runtomo.sh (tomography of the velocity model builder; the
# cluster is not rebuilt). Called in an xterm as
#   runtomo.sh '<path>' '<parameter file>' '<model>' '<tomo model without .mdl>' <iterations>
# Runs cluster/velmod_standin.py on this machine: writes <tomo model>.mdl, the model smoothed once
# per iteration. Nothing is read back by the Java side.
home=$(cd "$(dirname "$0")/.." && pwd)
exec python3 "$home/cluster/velmod_standin.py" runtomo "$@"

#!/usr/bin/python3
# Stand-in for the velocity model builder's cluster programs (bin/premig.sh and bin/runtomo.sh;
# the cluster is not rebuilt), called through those two scripts:
#   premig  <path> <parameter file> <model>
#       reads <path>/<parameter file> (velmod_MigTomo.par, one value or value group a line, file
#       names relative to <path>), the picked lines (lines "sample-index trace-index" of the
#       one-panel common-offset SEG-Y) and the model, and maps every pick to a reflection point in
#       the plainest way: the common midpoint x = shot min + offset/2 + trace * trace spacing (km),
#       the depth from the two-way time with the model's mean velocity above it
#       (z = sqrt((t v / 2)^2 - (offset / 2)^2)). Writes <path>/premig.dat and the parameter
#       file's output points file: "id x z velocity slope" lines (km; id = picked line, counted
#       from 1, a new line where the trace index goes back; slope = dt/dx of the picks, s/km).
#   runtomo <path> <parameter file> <model> <tomo model without .mdl> <iterations>
#       writes <tomo model>.mdl: the model smoothed once per iteration (box of 3 x 3 points).
# Exit code 0 on success, 1 with an "ERROR:" line on failure (premig's exit code is read by the
# Java side through its xterm).
import math
import os
import sys
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import seisproc_standin as S


def in_path(path, name):
    return name if os.path.isabs(name) else os.path.join(path, name)


def premig(path, parname, modelname):
    with open(in_path(path, parname)) as f:
        lines = [ln.strip() for ln in f.read().split("\n")]
    lines += [""] * (30 - len(lines))
    cog = in_path(path, lines[0])
    off_km, dr_km = [float(t) for t in lines[1].split()[:2]]
    csg = [float(t) for t in lines[3].split()]
    shotmin = csg[1] if len(csg) > 1 else 0.0
    picks_name = in_path(path, lines[5])
    out_points = in_path(path, lines[9]) if lines[9] else None
    model = S.Model(in_path(path, modelname))
    km = 1.0 if abs(model.dx) < 1.0 else 1000.0       # model units per km
    seg = S.Segy(cog)
    dt_s = seg.dt_us / 1e6
    t0 = S.hi16(seg.traces[0].hdr, 108) / 1000.0 if seg.traces else 0.0
    picks = []
    with open(picks_name) as f:
        for ln in f:
            t = ln.split()
            if len(t) >= 2:
                picks.append((int(t[0]), int(t[1])))
    print("premig (stand-in): %d picks, offset %g km, trace spacing %g km" % (len(picks), off_km, dr_km))
    pts = []
    lid = 1
    prev_ix = None
    for iz, ix in picks:
        if prev_ix is not None and ix < prev_ix:
            lid += 1
        prev_ix = ix
        x_km = shotmin + off_km / 2.0 + ix * dr_km
        t = t0 + iz * dt_s
        # mean velocity above the point, found by fixed-point iteration
        z = 0.0
        v = model.at(x_km * km, model.z0)
        for _ in range(20):
            vs = [model.at(x_km * km, model.z0 + k * (z * km - model.z0) / 10.0) for k in range(11)]
            v = sum(vs) / len(vs) if z > 0 else vs[0]
            vk = v / km if km == 1000.0 else v          # km/s
            z = math.sqrt(max((t * vk / 2.0) ** 2 - (off_km / 2.0) ** 2, 0.0))
        pts.append([lid, x_km, z, model.at(x_km * km, z * km), t])
    for i, p in enumerate(pts):
        nb = [q for q in pts[max(i - 1, 0):i + 2] if q[0] == p[0] and q is not p]
        slope = 0.0
        if nb:
            q = nb[-1] if nb[-1] is not p else nb[0]
            if q[1] != p[1]:
                slope = (q[4] - p[4]) / (q[1] - p[1])
        p.append(slope)
    body = "".join("%d    %g    %g    %g    %g\n" % (p[0], p[1], p[2], p[3], p[5]) for p in pts)
    for name in {os.path.join(path, "premig.dat"), out_points} - {None}:
        with open(name, "w") as f:
            f.write(body)
        print("written " + name)
    return 0


def runtomo(path, parname, modelname, tomo, iters):
    model = S.Model(in_path(path, modelname))
    n = max(int(float(iters)), 1)
    for i in range(n):
        model.v = S.smooth_rows(model.v, 1, 1)
        print("runtomo (stand-in): iteration %d of %d" % (i + 1, n))
        sys.stdout.flush()
    out = in_path(path, tomo) + ".mdl"
    model.save(out)
    print("written " + out)
    return 0


def main():
    try:
        if len(sys.argv) >= 5 and sys.argv[1] == "premig":
            return premig(*sys.argv[2:5])
        if len(sys.argv) >= 7 and sys.argv[1] == "runtomo":
            return runtomo(*sys.argv[2:7])
        raise ValueError("usage: premig <path> <par> <model> | runtomo <path> <par> <model> <tomo> <n>")
    except Exception as e:
        print("ERROR: %s" % (str(e) or e.__class__.__name__))
        return 1


sys.exit(main())

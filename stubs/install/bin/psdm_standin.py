#!/usr/bin/python3
# Stand-in for the cluster side of the wave-equation migration (the cluster is not rebuilt):
# the shared code of the stand-ins rc.psdm_start, rc.psdm_stat, rc.psdm_sum, rc.psdm_sum2 and
# psdm_run_mpi. Everything runs on this machine, in the working directory <wd> the Java side
# names:
#   <wd>/control.txt    copy of the control file (<project>_control_<type>.txt) of the run
#   <wd>/machines       the machine list of the run (hosts, one a line)
#   <wd>/shots.db       one line per shot to migrate, as Shot Statistics reads it: "<n> <skipped>
#                       <start time> <end time> <node>" (n the shot's place in the input, from 1;
#                       times in seconds since 1970, 0 until set; node see node_rank), written
#                       complete when the run starts, the times and node set by the worker in
#                       place (fixed-width rows, so the size stays as written)
#   <wd>/grid.json      output grid, panels and output file names
#   <wd>/img/<n>.img    the image contribution of shot n (sums and folds, float32)
#   <wd>/status/<n>.doing|.done   shot state; <wd>/psdmlog.0 the worker's log;
#   <wd>/psdm_errors.log   error lines (rc.cat_psdmerr copies them to psdm.err)
#   <wd>/progress       "Total: N Skip: S Waiting: W Doing: D Done: F" (rc.psdm_stat)
#   <wd>/progress2      final sum: "Sum" / percent / total / status text (rc.psdm_sum)
#   <wd>/done_sum       written when a sum has finished
# The imaging is the plainest: every shot's traces are binned at the output X positions,
# NMO-corrected (time: RMS velocity of the time model or the scan velocity; depth: vertical
# times integrated from the interval velocities) and their sums and folds kept; a sum divides
# the sums of the finished shots by their folds and writes the output SEG-Y.
import array
import json
import os
import socket
import sys
import time

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, os.path.join(os.path.dirname(HERE), "cluster"))
import segyio_standin as S  # noqa: E402

PSTM, PSDM, VDCUBE, VTCUBE = 1, 2, 5, 6


def wpath(wd, *names):
    return os.path.join(wd, *names)


def log(wd, msg):
    with open(wpath(wd, "psdmlog.0"), "a") as f:
        f.write(time.strftime("%H:%M:%S ") + msg + "\n")


def error(wd, msg):
    log(wd, "ERROR: " + msg)
    with open(wpath(wd, "psdm_errors.log"), "a") as f:
        f.write(msg + "\n")


# ---------------------------------------------------------------------------------------------
# control file (one value per line, written by psdmControlPanel.outputParameters)

def parse_control(path):
    v = [ln.strip() for ln in S.read_lines_file(path)]
    it = iter(v + [""] * 40)
    nxt = lambda: next(it)
    fl = lambda: float(nxt() or 0)
    c = {"type": int(float(nxt()))}
    t = c["type"]
    if t in (PSTM, PSDM):
        if t == PSDM:
            c["we"] = nxt()
        c["in"], c["map"], c["dmodel"] = nxt(), nxt(), nxt()
        if t == PSTM:
            c["tmodel"] = nxt()
        c["out"], c["out1"], c["datum"] = nxt(), nxt(), nxt()
        for _ in range(4):
            nxt()
        c["shots"] = [int(fl()), int(fl()), int(fl())]
        c["tmax"], c["tmax2"], c["dxr"], c["dz"] = fl(), fl(), fl(), fl()
        c["aperture"], c["noffset"], c["npar"] = fl(), int(fl()), nxt()
        if t == PSTM:
            c["wavetype"], c["repvel"], c["elev"] = nxt(), fl(), nxt()
        c["maxoffset"] = fl()
        if t == PSTM:   # seconds in the control file
            c["tmax2"] *= 1000.0
            c["dz"] *= 1000.0
    elif t == VDCUBE:
        c["in"], c["map"], c["dmodel"], c["out"], c["datum"], c["ilayer"] = [nxt() for _ in range(6)]
        for _ in range(4):
            nxt()
        c["scan"] = [fl(), fl(), fl()]
        c["shots"] = [int(fl()), int(fl()), int(fl())]
        c["tmax"], c["tmax2"], c["dxr"], c["dz"] = fl(), fl(), fl(), fl()
        c["aperture"], c["npar"] = fl(), nxt()
        c["maxoffset"], c["mute"], c["norm"] = fl(), nxt(), nxt()
        c["gradient"] = int(fl())
        c["noffset"] = 0
    elif t == VTCUBE:
        c["in"], c["map"], c["dmodel"], c["out"], c["datum"] = [nxt() for _ in range(5)]
        for _ in range(4):
            nxt()
        c["scan"] = [fl(), fl(), fl()]
        c["shots"] = [int(fl()), int(fl()), int(fl())]
        c["tmax"], c["tmax2"], c["dxr"], c["dz"] = fl(), fl(), fl(), fl()
        c["aperture"], c["npar"] = fl(), nxt()
        c["wavetype"], c["repvel"], c["elev"] = nxt(), fl(), nxt()
        c["maxoffset"] = fl()
        c["noffset"] = 0
    else:
        raise S.StandinError("migration type %d is not run on the cluster" % t)
    return c


def shot_groups(traces):
    groups = []
    last = None
    for i, tr in enumerate(traces):
        s = tr.shot()
        if not groups or s != last:
            groups.append([s, i, 0])
        groups[-1][2] += 1
        last = s
    return groups


def select(groups, smin, smax, sinc):
    """Shots by shot id when ids fall in the range, else by position 1, 2, ... in the file."""
    sinc = sinc if sinc > 0 else 1
    by_id = any(g[0] >= smin and (smax <= 0 or g[0] <= smax) for g in groups)
    out = []
    for k, g in enumerate(groups, 1):
        key = g[0] if by_id else k
        lo = smin if smin > 0 else (groups[0][0] if by_id else 1)
        if key < lo or (smax > 0 and key > smax) or (key - lo) % sinc != 0:
            continue
        out.append(g)
    return out


def read_shots(wd):
    return [[int(t) for t in ln.split()] for ln in S.read_lines_file(wpath(wd, "shots.db"))
            if ln.strip() and not ln.startswith("#")]


def write_shots(wd, rows):
    tmp = wpath(wd, "shots.db.part")
    with open(tmp, "w") as f:
        f.write("".join("%6d %d %10d %10d %4d\n" % tuple(r) for r in rows))
    os.replace(tmp, wpath(wd, "shots.db"))


def node_rank(wd):
    """This machine's line in <wd>/machines, from 1; 0 when the first line is this machine, the
    master, which Shot Statistics then counts as the first node."""
    hosts = [h.strip().lower() for h in S.read_lines_file(wpath(wd, "machines")) if h.strip()]
    me = socket.gethostname().lower()
    if hosts and hosts[0] == me:
        return 0
    return hosts.index(me) + 1 if me in hosts else 1


def make_grid(c, inp, chosen):
    trs = [inp.traces[i] for g in chosen for i in range(g[1], g[1] + g[2])]
    mids = [tr.midpoint() for tr in trs]
    dx = c["dxr"] if c["dxr"] > 0 else 25.0
    x0, x1 = min(mids), max(mids)
    xs = S.axis(x0, x1, dx)
    zmax = c["tmax2"]
    if zmax <= 0:
        zmax = (inp.ns - 1) * inp.dt_ms()
    dz = c["dz"] if c["dz"] > 0 else (inp.dt_ms() or 4.0)
    zs = S.axis(0.0, zmax, dz)
    t = c["type"]
    panels = [0.0]
    if t in (VTCUBE, VDCUBE):
        panels = S.axis(*c["scan"])
    offsets = []
    if t in (PSTM, PSDM) and c.get("noffset", 0) > 1:
        mo = c["maxoffset"] if c["maxoffset"] > 0 else max(tr.offset() for tr in trs)
        step = mo / (c["noffset"] - 1)
        offsets = [k * step for k in range(c["noffset"])]
    return {"type": t, "xs": xs, "zs": zs, "dz": dz, "panels": panels, "offsets": offsets,
            "out": c["out"], "out1": c.get("out1", ""), "unit": S.unit_of(inp),
            "datum": c.get("datum", "")}


# ---------------------------------------------------------------------------------------------
# the worker: psdm_run_mpi <wd>

def velocity_functions(c, g):
    """Per panel: x -> list of (t0 ms, v) for every output sample."""
    t = c["type"]
    zs = g["zs"]
    if t == PSTM:
        model = S.Model(c["tmodel"]) if c.get("tmodel") and os.path.isfile(c["tmodel"]) else None
        vf = S.model_vel_fn(model, 1.0, c.get("repvel") or 2000.0)
        return [lambda x: [(z, vf(x)(z)) for z in zs]]
    if t == VTCUBE:
        return [(lambda v: (lambda x: [(z, v) for z in zs]))(v) for v in g["panels"]]
    step = g["dz"]
    n = int(round(zs[-1] / step)) + 2
    if t == PSDM:
        model = S.Model(S.need_file(c["dmodel"], "velocity model"))
        return [lambda x: S.depth_to_time_column(model.column(x), model.z0, model.dz, zs)]
    # VDCUBE
    if c.get("gradient") == 1:
        model = S.Model(S.need_file(c["dmodel"], "velocity model"))

        def grad(gr):
            return lambda x: S.depth_to_time_column(
                [model.at(x, k * step) + gr * k * step for k in range(n)], 0.0, step, zs)
        return [grad(gr) for gr in g["panels"]]
    return [(lambda v: (lambda x: S.depth_to_time_column([v] * n, 0.0, step, zs)))(v)
            for v in g["panels"]]


def image_size(g):
    return (len(g["panels"]) + len(g["offsets"])) * len(g["xs"]) * len(g["zs"])


def worker(wd):
    c = parse_control(wpath(wd, "control.txt"))
    with open(wpath(wd, "grid.json")) as f:
        g = json.load(f)
    inp = S.Segy(c["in"])
    shots = read_shots(wd)
    groups = shot_groups(inp.traces)
    node = node_rank(wd)
    xs, nz = g["xs"], len(g["zs"])
    dxo = xs[1] - xs[0] if len(xs) > 1 else 1.0
    fns = velocity_functions(c, g)
    cache = {}
    offs = g["offsets"]
    if offs:
        half = 0.5 * (offs[1] - offs[0]) if len(offs) > 1 else 1e9
        oranges = [(o - half, o + half) for o in offs]
    else:
        oranges = []
    maxoff = c.get("maxoffset", 0.0)
    os.makedirs(wpath(wd, "img"), exist_ok=True)
    os.makedirs(wpath(wd, "status"), exist_ok=True)
    log(wd, "worker started: %d shots, %d panels, %d x %d samples, MPIRUN_NP=%s"
        % (len(shots), len(fns), len(xs), nz, os.environ.get("MPIRUN_NP", "1")))
    for row in shots:
        n = str(row[0])
        sid, first, count = groups[row[0] - 1]
        done = wpath(wd, "status", n + ".done")
        if os.path.exists(done):
            continue
        doing = wpath(wd, "status", n + ".doing")
        open(doing, "w").close()
        row[2:] = [int(time.time()), 0, node]
        write_shots(wd, shots)
        trs = inp.traces[int(first):int(first) + int(count)]
        if maxoff > 0:
            trs = [tr for tr in trs if tr.offset() <= maxoff + 1e-3]
        bins = S.bin_traces(trs, xs, dxo)
        size = image_size(g)
        sums = [0.0] * size
        folds = [0.0] * size
        for ip, vf in enumerate(fns):
            for ix, b in enumerate(bins):
                if not b:
                    continue
                key = (ip, ix)
                if key not in cache:
                    cache[key] = vf(xs[ix])
                S.nmo_accumulate(b, cache[key], inp.dt_ms(), sums, folds, (ip * len(xs) + ix) * nz)
                if ip == 0:
                    for io, r in enumerate(oranges):
                        base = ((len(fns) + io) * len(xs) + ix) * nz
                        S.nmo_accumulate(b, cache[key], inp.dt_ms(), sums, folds, base,
                                         offset_range=r)
        a = array.array("f", sums + folds)
        tmp = wpath(wd, "img", n + ".img.part")
        with open(tmp, "wb") as f:
            a.tofile(f)
        os.replace(tmp, wpath(wd, "img", n + ".img"))
        open(done, "w").close()
        os.remove(doing)
        row[3] = max(int(time.time()), row[2] + 1)
        write_shots(wd, shots)
        log(wd, "shot %s (id %s, %s traces) done" % (n, sid, count))
    log(wd, "worker finished")


# ---------------------------------------------------------------------------------------------
# sums

def sum_images(wd, g, report=None):
    size = image_size(g)
    sums = array.array("f", [0.0] * size)
    folds = array.array("f", [0.0] * size)
    imgs = sorted(f for f in os.listdir(wpath(wd, "img")) if f.endswith(".img")) \
        if os.path.isdir(wpath(wd, "img")) else []
    for k, name in enumerate(imgs):
        a = array.array("f")
        with open(wpath(wd, "img", name), "rb") as f:
            a.fromfile(f, 2 * size)
        for i in range(size):
            sums[i] += a[i]
            folds[i] += a[size + i]
        if report:
            report(k + 1, len(imgs))
    return [sums[i] / folds[i] if folds[i] else 0.0 for i in range(size)], len(imgs)


def write_outputs(wd, g, img, out, out1):
    xs, zs = g["xs"], g["zs"]
    nx, nz = len(xs), len(zs)
    npan = len(g["panels"])
    dx = xs[1] - xs[0] if nx > 1 else 0.0
    tr = lambda p, ix: img[(p * nx + ix) * nz:(p * nx + ix + 1) * nz]
    panels = [[tr(p, ix) for ix in range(nx)] for p in range(npan)]
    try:
        datum = float(g.get("datum") or 0)
    except ValueError:
        datum = 0.0
    pv = g["panels"] if g["type"] in (VTCUBE, VDCUBE) else None
    S.write_segy(out, panels, xs, int(round(g["dz"] * 1000)), nz, dx, panel_values=pv,
                 datum=datum, unit=g["unit"])
    if g["offsets"] and out1:
        gathers = [[tr(npan + io, ix) for io in range(len(g["offsets"]))] for ix in range(nx)]
        S.write_gathers(out1, gathers, xs, g["offsets"], int(round(g["dz"] * 1000)), nz, dx,
                        unit=g["unit"])


def write_progress2(wd, pct, total, text):
    tmp = wpath(wd, "progress2.part")
    with open(tmp, "w") as f:
        f.write("Sum\n%d\n%d\n%s\n" % (pct, total, text))
    os.replace(tmp, wpath(wd, "progress2"))


def final_sum(wd, joblog=None):
    with open(wpath(wd, "grid.json")) as f:
        g = json.load(f)
    rep = lambda k, n: write_progress2(wd, int(100.0 * k / max(n, 1)), n,
                                       "Summing shot images %d / %d" % (k, n))
    img, n = sum_images(wd, g, rep)
    write_outputs(wd, g, img, g["out"], g["out1"])
    write_progress2(wd, 100, max(n, 2), "Output written")
    log(wd, "final sum of %d shots written to %s" % (n, g["out"]))
    if joblog:
        with open(joblog, "w") as f:
            f.write(open(wpath(wd, "psdmlog.0")).read() if os.path.exists(wpath(wd, "psdmlog.0")) else "")
    open(wpath(wd, "done_sum"), "w").close()


def partial_sum(wd):
    with open(wpath(wd, "grid.json")) as f:
        g = json.load(f)
    img, n = sum_images(wd, g)
    out = wpath(wd, os.path.basename(g["out"]))
    out1 = wpath(wd, os.path.basename(g["out1"])) if g["out1"] else ""
    write_outputs(wd, g, img, out, out1)
    log(wd, "partial sum of %d shots written to %s" % (n, out))
    open(wpath(wd, "done_sum"), "w").close()


# ---------------------------------------------------------------------------------------------
# process control

def worker_pid(wd):
    try:
        pid = int(open(wpath(wd, "worker.pid")).read().split()[0])
        cmd = open("/proc/%d/cmdline" % pid).read()
        if "psdm_run_mpi" in cmd:
            return pid
    except (OSError, ValueError, IndexError):
        pass
    return None


def counts(wd):
    shots = [str(r[0]) for r in read_shots(wd)] if os.path.exists(wpath(wd, "shots.db")) else []
    st = wpath(wd, "status")
    done = sum(1 for n in shots if os.path.exists(os.path.join(st, n + ".done")))
    doing = sum(1 for n in shots if os.path.exists(os.path.join(st, n + ".doing")))
    if worker_pid(wd) is None:
        doing = 0
    return len(shots), done, doing


def start_worker(wd):
    wd = os.path.abspath(wd)
    prefix = os.path.dirname(HERE)
    try:
        np_ = max(1, len([h for h in S.read_lines_file(wpath(wd, "machines"))]))
    except OSError:
        np_ = 1
    cmd = [os.path.join(prefix, "cluster", "mpich", "bin", "mpirun"), "-np", str(np_),
           "-machinefile", wpath(wd, "machines"), os.path.join(HERE, "psdm_run_mpi"), wd]
    import subprocess
    with open(wpath(wd, "psdmlog.0"), "a") as lf:
        p = subprocess.Popen(cmd, stdout=lf, stderr=subprocess.STDOUT, stdin=subprocess.DEVNULL,
                             start_new_session=True, cwd=wd)
    with open(wpath(wd, "worker.pid"), "w") as f:
        f.write("%d\n" % p.pid)
    return p.pid

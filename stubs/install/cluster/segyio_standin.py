#!/usr/bin/python3
# Stand-in for the cluster programs' shared I/O (the real cluster is not rebuilt): helpers used by
# the python stand-ins of pstm2d_mpi, vtcube2d_mpi, stkcube_mpi, kpsdm_mpi, kvdcube_mpi and the
# wave-equation migration scripts. Reads the parameter files the Java side writes ($NAME block of
# "#Label" / value lines), text velocity models (.mdl: "nx nz dx dz x0 z0 iunit", then nz rows of
# nx values), SEG-Y files (IBM, IEEE or integer samples, big-endian) and writes IEEE SEG-Y
# sections and panel cubes with the binary-header fields the Java readers use. Standard library
# only.
import array
import math
import os
import struct
import sys


def base_name(path):
    """The path without its last extension, as FileNameManager.getFileName cuts it."""
    p = path.rfind('.')
    if p < 1:
        p = len(path)
    return path[:p]


def progress(pct, text=None):
    """Progress line on stdout (the Java side tails the redirected log). The Java side splits
    the line on ':' and wants four fields, so the text after the value must not be empty."""
    if text is None:
        text = "done" if pct == -1 else ("failed" if pct == -2 else "%d%%" % pct)
    sys.stdout.write("Progress:0:%d:%s\n" % (pct, text))
    sys.stdout.flush()


def say(msg):
    sys.stdout.write(msg + "\n")
    sys.stdout.flush()


# ---------------------------------------------------------------------------------------------
# Parameter files

class Par:
    """A "$NAME ... &NAME" parameter file: '#Label [type]' lines each followed by a value line."""

    def __init__(self, path):
        self.path = path
        self.items = []
        with open(path) as f:
            lines = f.read().split("\n")
        i = 0
        while i < len(lines):
            ln = lines[i].strip()
            if ln.startswith("#"):
                val = lines[i + 1] if i + 1 < len(lines) else ""
                if val.strip().startswith("#") or val.strip().startswith("&"):
                    val = ""
                else:
                    i += 1
                self.items.append((ln[1:].strip(), val.strip()))
            i += 1

    def get(self, label, default=""):
        for k, v in self.items:
            if k.lower().startswith(label.lower()):
                return v
        return default

    def floats(self, label, n=None, default=0.0):
        vals = []
        for t in self.get(label).replace(",", " ").split():
            try:
                vals.append(float(t))
            except ValueError:
                pass
        if n is not None:
            while len(vals) < n:
                vals.append(default)
        return vals

    def int1(self, label, default=0):
        v = self.floats(label)
        return int(v[0]) if v else default


def read_lines_file(path):
    with open(path) as f:
        return [ln.rstrip("\n") for ln in f]


# ---------------------------------------------------------------------------------------------
# Velocity models (.mdl text grids)

class Model:
    def __init__(self, path):
        with open(path) as f:
            toks = f.read().split()
        self.nx = int(float(toks[0]))
        self.nz = int(float(toks[1]))
        self.dx = float(toks[2])
        self.dz = float(toks[3])
        self.x0 = float(toks[4]) if len(toks) > 4 else 0.0
        self.z0 = float(toks[5]) if len(toks) > 5 else 0.0
        vals = [float(t) for t in toks[7:7 + self.nx * self.nz]]
        while len(vals) < self.nx * self.nz:
            vals.append(vals[-1] if vals else 1500.0)
        # stored z-row by z-row, nx values each
        self.v = [[vals[iz * self.nx + ix] for iz in range(self.nz)] for ix in range(self.nx)]

    def column(self, x):
        ix = int(round((x - self.x0) / self.dx)) if self.dx else 0
        ix = min(max(ix, 0), self.nx - 1)
        return self.v[ix]

    def at(self, x, z):
        col = self.column(x)
        iz = int(round((z - self.z0) / self.dz)) if self.dz else 0
        return col[min(max(iz, 0), self.nz - 1)]

    def time_scale_ms(self):
        """A time model's z unit: seconds when the whole axis is short, else milliseconds."""
        zmax = self.z0 + (self.nz - 1) * self.dz
        return 1000.0 if zmax < 20.0 else 1.0


# ---------------------------------------------------------------------------------------------
# SEG-Y

def ibm_to_float(b):
    if b & 0x7fffffff == 0:
        return 0.0
    sign = -1.0 if b & 0x80000000 else 1.0
    exp = (b >> 24) & 0x7f
    mant = (b & 0x00ffffff) / 16777216.0
    return sign * mant * (16.0 ** (exp - 64))


class Trace:
    def __init__(self, hdr, data):
        self.hdr = hdr          # bytearray(240)
        self.data = data        # list of floats

    def i32(self, off):
        return struct.unpack(">i", bytes(self.hdr[off:off + 4]))[0]

    def i16(self, off):
        return struct.unpack(">h", bytes(self.hdr[off:off + 2]))[0]

    def scalar(self):
        s = self.i16(70)
        if s == 0:
            return 1.0
        return 1.0 / -s if s < 0 else float(s)

    def shot(self):
        v = self.i32(8)
        return v if v != 0 else self.i32(16)

    def sx(self):
        return self.i32(72) * self.scalar()

    def gx(self):
        return self.i32(80) * self.scalar()

    def midpoint(self):
        sx, gx = self.i32(72), self.i32(80)
        if sx != 0 or gx != 0:
            return 0.5 * (sx + gx) * self.scalar()
        return self.i32(180) * self.scalar()

    def offset(self):
        o = self.i32(36)
        if o != 0:
            return abs(float(o))
        return abs(self.gx() - self.sx())


class Segy:
    """A whole SEG-Y file: IBM, IEEE or integer samples (formats 1, 5, 2, 3, 8); sample count and
    interval from the first trace header where the binary header has none."""
    trace = Trace               # the class of self.traces (seisproc_standin has its own)

    def __init__(self, path):
        with open(path, "rb") as f:
            raw = f.read()
        if len(raw) < 3600:
            raise ValueError("%s is not a SEG-Y file (%d bytes)" % (path, len(raw)))
        self.path = path
        self.text = raw[:3200]
        self.bin = bytearray(raw[3200:3600])
        self.dt_us = struct.unpack(">H", raw[3216:3218])[0]
        self.ns = struct.unpack(">H", raw[3220:3222])[0]
        self.fmt = struct.unpack(">h", raw[3224:3226])[0]
        size = {1: 4, 2: 4, 3: 2, 5: 4, 8: 1}.get(self.fmt, 4)
        if self.ns == 0 and len(raw) >= 3600 + 240:
            self.ns = struct.unpack(">H", raw[3600 + 114:3600 + 116])[0]
        if self.dt_us == 0 and len(raw) >= 3600 + 240:
            self.dt_us = struct.unpack(">H", raw[3600 + 116:3600 + 118])[0]
        step = 240 + size * self.ns
        self.traces = []
        p = 3600
        while p + step <= len(raw) and step > 240:
            hdr = bytearray(raw[p:p + 240])
            body = raw[p + 240:p + step]
            if self.fmt == 1:
                ints = struct.unpack(">%dI" % self.ns, body)
                data = [ibm_to_float(b) for b in ints]
            elif self.fmt == 2:
                data = [float(v) for v in struct.unpack(">%di" % self.ns, body)]
            elif self.fmt == 3:
                data = [float(v) for v in struct.unpack(">%dh" % self.ns, body)]
            elif self.fmt == 8:
                data = [float(v) for v in struct.unpack(">%db" % self.ns, body)]
            else:
                a = array.array("f")
                a.frombytes(body)
                if sys.byteorder == "little":
                    a.byteswap()
                data = a.tolist()
            self.traces.append(self.trace(hdr, data))
            p += step

    def dt_ms(self):
        return self.dt_us / 1000.0


def sample(data, t, dt):
    """Linear interpolation of a trace at time t (same unit as dt, first sample at 0)."""
    if dt <= 0:
        return 0.0
    f = t / dt
    i = int(math.floor(f))
    if i < 0 or i >= len(data) - 1:
        return data[i] if 0 <= i < len(data) else 0.0
    w = f - i
    return data[i] * (1.0 - w) + data[i + 1] * w


def axis(vmin, vmax, inc):
    """Values vmin, vmin+inc, ... <= vmax (at least one)."""
    if inc == 0 or vmax < vmin:
        return [vmin]
    n = int(math.floor((vmax - vmin) / abs(inc) + 1e-4)) + 1
    return [vmin + i * abs(inc) for i in range(max(n, 1))]


def select_shots(traces, smin, smax, sinc):
    """Traces of the shot gathers in the range, counted 1, 2, ... in file order (a new gather
    starts where the shot number changes); max 0 = no upper bound. Post-stack input (one trace a
    gather) is kept whole."""
    groups = []
    last = None
    for tr in traces:
        s = tr.shot()
        if not groups or s != last:
            groups.append([])
        groups[-1].append(tr)
        last = s
    if all(len(g) == 1 for g in groups):
        return list(traces)
    smin = smin if smin > 0 else 1
    sinc = sinc if sinc > 0 else 1
    out = []
    for k, g in enumerate(groups, 1):
        if k < smin or (smax > 0 and k > smax) or (k - smin) % sinc != 0:
            continue
        out.extend(g)
    return out


def write_segy(path, panels, xs, dt_us, ns, dx, panel_values=None, panel_unit=0, datum=0.0,
               unit=1, text=None):
    """Writes panels (list of panels, each a list of traces = lists of ns floats) over the output
    x positions xs. Binary header: 3212/3214 traces per panel, 3216/3218 sample interval,
    3220/3222 samples, 3224 format 5 (IEEE), 3226 first panel value, 3230 panel increment, 3232
    panel count, 3234 dx*10, 3236 panel value unit, 3254 unit, floats min/max at 3261/3265 (where
    sgyToxyz reads them), 3272 trace spacing*10, 3360 datum*10. Trace headers: sequence numbers,
    panel number, cdp, offset field = panel value, coordinate scalar -100, source/group/CDP x."""
    npan = len(panels)
    vmin = min((min(t) for p in panels for t in p if t), default=0.0)
    vmax = max((max(t) for p in panels for t in p if t), default=0.0)
    b = bytearray(400)

    def s16(off, v):
        struct.pack_into(">h", b, off - 3200, int(max(-32768, min(32767, round(v)))))

    def u16(off, v):
        struct.pack_into(">H", b, off - 3200, int(max(0, min(65535, round(v)))))

    s16(3212, len(xs))
    s16(3214, len(xs))
    u16(3216, dt_us)
    u16(3218, dt_us)
    u16(3220, ns)
    u16(3222, ns)
    s16(3224, 5)
    if panel_values:
        s16(3226, panel_values[0])
        s16(3228, panel_values[-1])
        s16(3230, panel_values[1] - panel_values[0] if len(panel_values) > 1 else 0)
    s16(3232, npan)
    s16(3234, dx * 10)
    s16(3236, panel_unit)
    s16(3254, unit)
    struct.pack_into(">f", b, 3261 - 3200, vmin)
    struct.pack_into(">f", b, 3265 - 3200, vmax)
    struct.pack_into(">i", b, 3272 - 3200, int(round(dx * 10)))
    struct.pack_into(">i", b, 3360 - 3200, int(round(datum * 10)))
    if text is None:
        text = ("C 1 STAND-IN OUTPUT WRITTEN ON THIS MACHINE FROM THE INPUT TRACES").ljust(3200)
    tb = text.encode("ascii", "replace")[:3200].ljust(3200, b" ")
    tmp = path + ".part"
    with open(tmp, "wb") as f:
        f.write(tb)
        f.write(bytes(b))
        seq = 0
        for ip, pan in enumerate(panels):
            for ix, data in enumerate(pan):
                seq += 1
                h = bytearray(240)
                x = xs[ix]
                xi = int(round(x * 100))
                struct.pack_into(">i", h, 0, seq)
                struct.pack_into(">i", h, 4, seq)
                struct.pack_into(">i", h, 8, ip + 1)
                struct.pack_into(">i", h, 12, ix + 1)
                struct.pack_into(">i", h, 20, ix + 1)
                struct.pack_into(">i", h, 24, 1)
                if panel_values:
                    struct.pack_into(">i", h, 36, int(round(panel_values[ip])))
                struct.pack_into(">h", h, 70, -100)
                struct.pack_into(">i", h, 72, xi)
                struct.pack_into(">i", h, 80, xi)
                struct.pack_into(">H", h, 114, ns)
                struct.pack_into(">H", h, 116, dt_us)
                struct.pack_into(">i", h, 180, xi)
                a = array.array("f", (data + [0.0] * ns)[:ns])
                if sys.byteorder == "little":
                    a.byteswap()
                f.write(bytes(h))
                f.write(a.tobytes())
    os.replace(tmp, path)


def write_gathers(path, gathers, xs, offsets, dt_us, ns, dx, unit=1):
    """Common-image gathers: for each output x, one trace per offset (offset in header byte 37);
    the binary header counts traces per gather at 3212 and gathers at 3232."""
    panels = [[g[io] for io in range(len(offsets))] for g in gathers]
    write_segy(path, panels, offsets, dt_us, ns, dx, panel_values=None, unit=unit)
    # put the real x and offset into the trace headers
    with open(path, "r+b") as f:
        step = 240 + 4 * ns
        p = 3600
        for ig, x in enumerate(xs):
            for io, off in enumerate(offsets):
                f.seek(p + 36)
                f.write(struct.pack(">i", int(round(off))))
                xi = struct.pack(">i", int(round(x * 100)))
                f.seek(p + 20)
                f.write(struct.pack(">i", ig + 1))
                f.seek(p + 72)
                f.write(xi)
                f.seek(p + 80)
                f.write(xi)
                f.seek(p + 180)
                f.write(xi)
                p += step


# ---------------------------------------------------------------------------------------------
# The plain imaging used by the stand-ins: NMO-corrected stack in x bins

def bin_traces(traces, xs, dxo):
    """Assigns each trace to the nearest output x (within half a bin)."""
    bins = [[] for _ in xs]
    if not xs:
        return bins
    x0 = xs[0]
    for tr in traces:
        m = tr.midpoint()
        i = int(round((m - x0) / dxo)) if dxo else 0
        if 0 <= i < len(xs):
            bins[i].append(tr)
    return bins


def depth_to_time_column(vcol, z0, dz, depths):
    """Two-way vertical time (ms) and RMS velocity at each depth, from interval velocities."""
    res = []
    t = 0.0
    s = 0.0
    prev = 0.0
    for d in depths:
        # integrate from prev to d
        zz = prev
        while zz < d - 1e-6:
            step = min(dz if dz > 0 else d - zz, d - zz)
            k = int((zz - z0) / dz) if dz > 0 else 0
            v = vcol[min(max(k, 0), len(vcol) - 1)]
            v = v if v > 0 else 1500.0
            dtt = 2.0 * step / v
            t += dtt
            s += v * v * dtt
            zz += step
        prev = d
        vr = math.sqrt(s / t) if t > 0 else (vcol[0] if vcol and vcol[0] > 0 else 1500.0)
        res.append((t * 1000.0, vr))
    return res


# ---------------------------------------------------------------------------------------------
# Running a cluster program: pid registration (for the kill_* stand-ins), progress and end marks

RUN_DIR = os.path.join(os.path.expanduser("~"), ".torvatec", "thrustline", "standin-run")


class StandinError(Exception):
    pass


def register(prog, on_term):
    """Records this process under RUN_DIR/<prog>.<pid> so kill_<prog> can end it; on SIGTERM
    on_term() writes the program's last lines before it exits."""
    import atexit
    import signal
    os.makedirs(RUN_DIR, exist_ok=True)
    pidfile = os.path.join(RUN_DIR, "%s.%d" % (prog, os.getpid()))
    with open(pidfile, "w") as f:
        f.write("%d\n" % os.getpid())

    def remove():
        try:
            os.remove(pidfile)
        except OSError:
            pass

    def term(signum, frame):
        try:
            on_term()
        finally:
            remove()
            os._exit(143)

    atexit.register(remove)
    signal.signal(signal.SIGTERM, term)
    signal.signal(signal.SIGINT, term)


def run_with_progress(prog, partype, err_label, fail_value, work):
    """argv[1] is the project path; the parameter file is <project minus extension>_<partype>.par.
    work(par) does the job and reports progress; the run always ends with Progress:0:-1: or,
    on error or kill, the error line and Progress:0:<fail_value>:."""
    def fail(msg):
        say("%s: %s" % (err_label, msg))
        progress(fail_value)

    register(prog, lambda: fail("terminated by user"))
    say("%s (stand-in, one process on this machine, MPIRUN_NP=%s)" % (prog, os.environ.get("MPIRUN_NP", "1")))
    try:
        if len(sys.argv) < 2:
            raise StandinError("no project file given")
        parfile = base_name(sys.argv[1]) + "_" + partype + ".par"
        if not os.path.isfile(parfile):
            raise StandinError("parameter file " + parfile + " not found")
        say("Parameter File: " + parfile)
        progress(0)
        work(Par(parfile))
    except Exception as e:
        fail(str(e) or e.__class__.__name__)
        return 1
    progress(100)
    progress(-1)
    return 0


def need_file(path, what):
    if not path or not os.path.isfile(path):
        raise StandinError("%s %s not found" % (what, path))
    return path


def velocity_source(par, label="RMS Velocity File"):
    """The model of the parameter file, or None when the field is blank."""
    p = par.get(label)
    if not p:
        return None
    return Model(need_file(p, label))


def grid_out(par, xlabel, zlabel, inp):
    xs = axis(*par.floats(xlabel, 3))
    zr = par.floats(zlabel, 3)
    if zr[2] <= 0:
        zr[2] = inp.dt_ms() or 4.0
    zs = axis(*zr)
    return xs, zs, zr[2]


def time_stack_panels(inp, traces, xs, times, vel_fns, stretch=0.0, offset_ranges=None,
                      report=None):
    """Time sections: vel_fns[k](x) gives panel k's function t_ms -> RMS velocity at x (see
    stack_panels)."""
    def tv_fn(vf):
        def tv(x):
            f = vf(x)
            return [(t, f(t)) for t in times]
        return tv
    return stack_panels(inp, traces, xs, [tv_fn(vf) for vf in vel_fns], stretch, offset_ranges,
                        report)


def model_vel_fn(model, scale=1.0, const=None):
    """x -> (t_ms -> RMS velocity) from a time model (scaled), or a constant velocity."""
    if model is None:
        v = const if const and const > 0 else 2000.0
        return lambda x: (lambda t: v * scale)
    zs = model.time_scale_ms()

    def at_x(x):
        col = model.column(x)

        def f(t):
            iz = int(round((t / zs - model.z0) / model.dz)) if model.dz else 0
            return col[min(max(iz, 0), model.nz - 1)] * scale
        return f
    return at_x


def offset_sections(par, label):
    o = par.floats(label, 3)
    if o[1] <= o[0] or o[2] <= 0:
        return [(o[0], o[1])], [0.5 * (o[0] + o[1])]
    cs = axis(o[0], o[1], o[2])
    return [(c - 0.5 * o[2], c + 0.5 * o[2]) for c in cs], cs


def input_traces(par, inp, shot_label):
    s = par.floats(shot_label, 3)
    trs = select_shots(inp.traces, int(s[0]), int(s[1]), int(s[2]))
    maxlen = par.floats("Max Input Data Length", 1)[0]
    if maxlen > 0 and inp.dt_ms() > 0:
        keep = int(maxlen / inp.dt_ms()) + 1
        for tr in trs:
            if len(tr.data) > keep:
                tr.data = tr.data[:keep]
    if not trs:
        raise StandinError("no input traces in the shot range")
    return trs


def unit_of(inp):
    u = struct.unpack(">h", bytes(inp.bin[54:56]))[0]
    return u if u in (1, 2) else 1


def nmo_accumulate(trs, tv, dt_ms, sums, folds, base=0, stretch=0.0, offset_range=None):
    """Adds the traces after NMO into sums[base + k] and counts them in folds[base + k], where
    output sample k has zero-offset time tv[k][0] (ms) and RMS velocity tv[k][1] (for depth
    sections the times come from the depth grid)."""
    for tr in trs:
        off = tr.offset()
        if offset_range and not (offset_range[0] - 1e-3 <= off <= offset_range[1] + 1e-3):
            continue
        for k, (t0, v) in enumerate(tv):
            if v <= 0:
                continue
            t0s = t0 / 1000.0
            t = math.sqrt(t0s * t0s + (off / v) ** 2) * 1000.0
            if stretch > 0 and t0 > 0 and (t - t0) / t0 * 100.0 > stretch:
                continue
            sums[base + k] += sample(tr.data, t, dt_ms)
            folds[base + k] += 1


def nmo_stack_tv(trs, tv, dt_ms, stretch=0.0, offset_range=None):
    """Stack (mean) of the traces after NMO (see nmo_accumulate)."""
    out = [0.0] * len(tv)
    fold = [0] * len(tv)
    nmo_accumulate(trs, tv, dt_ms, out, fold, 0, stretch, offset_range)
    return [out[k] / fold[k] if fold[k] else 0.0 for k in range(len(out))]


def depth_stack_panels(inp, traces, xs, depths, vcol_fns, stretch=0.0, offset_ranges=None,
                       report=None):
    """Depth sections: for each panel's interval-velocity column function x -> (vcol, z0, dz)
    the vertical two-way times of the output depths are found and the NMO stack is read there
    (see stack_panels)."""
    return stack_panels(inp, traces, xs,
                        [lambda x, vf=vf: depth_to_time_column(*vf(x), depths) for vf in vcol_fns],
                        stretch, offset_ranges, report)


def stack_panels(inp, traces, xs, tv_fns, stretch=0.0, offset_ranges=None, report=None):
    """For each panel's function x -> [(t0 ms, RMS velocity) per output sample] the NMO stack in
    every output x bin. With offset_ranges, each x bin gives one trace per offset range instead
    (gathers). Returns panels[k][ix] = trace."""
    dxo = xs[1] - xs[0] if len(xs) > 1 else 1.0
    bins = bin_traces(traces, xs, dxo)
    dt = inp.dt_ms()
    panels = []
    n = len(tv_fns) * len(xs)
    done = 0
    for tf in tv_fns:
        pan = []
        for ix, x in enumerate(xs):
            tv = tf(x)
            if offset_ranges:
                pan.append([nmo_stack_tv(bins[ix], tv, dt, stretch, r) for r in offset_ranges])
            else:
                pan.append(nmo_stack_tv(bins[ix], tv, dt, stretch))
            done += 1
            if report:
                report(int(99.0 * done / n))
        panels.append(pan)
    return panels

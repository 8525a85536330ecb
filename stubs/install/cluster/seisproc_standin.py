#!/usr/bin/python3
# Stand-in for the cluster programs' shared parts (the real cluster is not rebuilt): helpers used
# by the python stand-ins of prep_mpi, stats_mpi, mastt_mpi, rmo3d_mpi, rc.rmo, SortSegyFile_mpi,
# tomo2d, premig.sh and runtomo.sh. Reads the parameter files the Java side writes ("$NAME" blocks
# of "#Label" / value lines, with <T>/<H>/<MC> tags), SEG-Y files (IBM, IEEE or integer samples,
# big-endian, trace headers kept) and text models (.mdl: "nx nz dx [dz] x0 z0 iunit", then nz
# rows of nx values); writes SEG-Y, models, the gather index files (.shot, .trace) and the counter
# files of the progress protocols.
# Standard library only.
import array
import cmath
import math
import os
import struct
import sys

import segyio_standin
from segyio_standin import base_name, register, say


def write_counter(path, value):
    """Counter file: one number on the first line; written whole (renamed into place)."""
    tmp = path + ".tmp%d" % os.getpid()
    with open(tmp, "w") as f:
        if isinstance(value, float) and value >= 0:
            f.write("%.4f\n" % value)
        else:
            f.write("%s\n" % value)
    os.replace(tmp, path)


# ---------------------------------------------------------------------------------------------
# Parameter files

class Block:
    def __init__(self, name):
        self.name = name
        self.items = []             # (label line without '#', value line stripped)

    def get(self, label, default=""):
        for k, v in self.items:
            if k.lower().startswith(label.lower()):
                return v
        return default

    def numbers(self, label=None):
        """Numbers of one value, or (label None) of every non-file value in order."""
        vals = []
        src = [v for k, v in self.items if k.lower().startswith(label.lower())][:1] if label \
            else [v for k, v in self.items if "[B" not in k and "[T" not in k]
        for v in src:
            for t in v.replace(",", " ").split():
                try:
                    vals.append(float(t))
                except ValueError:
                    break
        return vals

    def num(self, label, i=0, default=0.0):
        v = self.numbers(label)
        return v[i] if len(v) > i else default


def read_blocks(path):
    """All "$NAME ... &NAME" blocks of a parameter file, in order ("$[" disabled ones skipped).
    Inside a block each '#' line is a label and the line after it is its value; tag lines
    (<T>, <H>, <MC>, possibly over several lines) are skipped. Text outside blocks is ignored."""
    with open(path) as f:
        lines = f.read().split("\n")
    blocks = []
    cur = None
    in_tag = False
    i = 0
    while i < len(lines):
        s = lines[i].strip()
        i += 1
        if in_tag:
            if "</" in s:
                in_tag = False
            continue
        if cur is None:
            if s.startswith("$") and not s.startswith("$["):
                cur = Block(s[1:].strip())
            continue
        if s.startswith("&"):
            blocks.append(cur)
            cur = None
            continue
        if s.startswith("<"):
            if "</" not in s:
                in_tag = True
            continue
        if s.startswith("#"):
            val = lines[i].strip() if i < len(lines) else ""
            i += 1
            cur.items.append((s[1:].strip(), val))
    if cur is not None:
        blocks.append(cur)          # a block without its "&" terminator
    return blocks


def read_block(path, name):
    for b in read_blocks(path):
        if b.name.lower() == name.lower():
            return b
    return None


# ---------------------------------------------------------------------------------------------
# SEG-Y

def float_to_ibm(x):
    if x == 0 or x != x:
        return 0
    sign = 0x80000000 if x < 0 else 0
    x = abs(x)
    exp = 64
    while x >= 1.0 and exp < 127:
        x /= 16.0
        exp += 1
    while x < 0.0625 and exp > 0:
        x *= 16.0
        exp -= 1
    mant = int(x * 16777216.0 + 0.5)
    if mant >= 0x1000000:
        mant >>= 4
        exp += 1
    return sign | (exp << 24) | (mant & 0xffffff)


def hi32(h, off):
    return struct.unpack_from(">i", h, off)[0]


def hi16(h, off):
    return struct.unpack_from(">h", h, off)[0]


def put32(h, off, v):
    struct.pack_into(">i", h, off, int(v))


def put16(h, off, v):
    struct.pack_into(">h", h, off, int(max(-32768, min(32767, v))))


def header_value(h, off, nbytes):
    """A trace header field at 0-based offset: 4 bytes signed int, 2 bytes signed short,
    1 byte unsigned."""
    if nbytes == 2:
        return hi16(h, off)
    if nbytes == 1:
        return h[off]
    return hi32(h, off)


class Trace:
    def __init__(self, hdr, data):
        self.hdr = hdr              # bytearray(240)
        self.data = data            # list of float

    def key(self, byte1, nbytes=4):
        """Header field at a 1-based byte position."""
        return header_value(self.hdr, byte1 - 1, nbytes)

    def scalar(self):
        s = hi16(self.hdr, 70)
        return 1.0 if s == 0 else (1.0 / -s if s < 0 else float(s))

    def elev(self, off):
        """An elevation or depth field at a 0-based offset, times the elevation scalar (byte 69)."""
        s = hi16(self.hdr, 68)
        return hi32(self.hdr, off) * (1.0 if s == 0 else (1.0 / -s if s < 0 else float(s)))

    def sx(self):
        return hi32(self.hdr, 72) * self.scalar()

    def gx(self):
        return hi32(self.hdr, 80) * self.scalar()

    def cdp_x(self):
        x = hi32(self.hdr, 180)
        if x != 0:
            return x * self.scalar()
        return 0.5 * (self.sx() + self.gx())

    def offset(self):
        o = hi32(self.hdr, 36)
        if o != 0:
            return float(o)
        return self.gx() - self.sx()


class Segy(segyio_standin.Segy):
    """The shared reader, giving this module's traces."""
    trace = Trace


def write_segy(path, text, binhdr, traces, fmt=5, dt_us=None):
    """Writes traces (Trace objects, all the same length) with the given text and binary header;
    the binary header gets the sample count, interval and format, each trace header its own
    sample count and interval. fmt 1 = IBM, else IEEE (5). Written to a side file, then renamed."""
    fmt = 1 if fmt == 1 else 5
    ns = len(traces[0].data) if traces else struct.unpack(">H", bytes(binhdr[20:22]))[0]
    b = bytearray(binhdr)
    if dt_us is None:
        dt_us = struct.unpack(">H", bytes(b[16:18]))[0]
    struct.pack_into(">H", b, 16, dt_us)
    struct.pack_into(">H", b, 18, dt_us)
    struct.pack_into(">H", b, 20, ns)
    struct.pack_into(">H", b, 22, ns)
    struct.pack_into(">h", b, 24, fmt)
    tmp = path + ".part"
    d = os.path.dirname(os.path.abspath(path))
    os.makedirs(d, exist_ok=True)
    with open(tmp, "wb") as f:
        f.write(bytes(text[:3200]).ljust(3200, b" "))
        f.write(bytes(b))
        for tr in traces:
            h = bytearray(tr.hdr)
            struct.pack_into(">H", h, 114, ns)
            struct.pack_into(">H", h, 116, dt_us)
            f.write(bytes(h))
            vals = (list(tr.data) + [0.0] * ns)[:ns]
            if fmt == 1:
                f.write(struct.pack(">%dI" % ns, *[float_to_ibm(v) for v in vals]))
            else:
                a = array.array("f", vals)
                if sys.byteorder == "little":
                    a.byteswap()
                f.write(a.tobytes())
    os.replace(tmp, path)


def gathers(traces, byte1, nbytes=4):
    """Traces grouped by a header key, groups in the order each key first appears."""
    order = []
    groups = {}
    for tr in traces:
        k = tr.key(byte1, nbytes)
        if k not in groups:
            groups[k] = []
            order.append(k)
        groups[k].append(tr)
    return [(k, groups[k]) for k in order]


def sequence(n, first, last, inc):
    """1-based indices first, first+inc, ... <= last (last 0 or beyond n: n)."""
    first = max(int(first), 1)
    inc = max(int(inc), 1)
    last = int(last)
    if last <= 0 or last > n:
        last = n
    return list(range(first, last + 1, inc))


def write_geometry(output, groups, shot_in=None, trace_in=None):
    """<output>.shot and <output>.trace, the gather index files the PREP module opens with the
    output: shot file = int count, floats min x, max x, min y, max y, then per gather int id,
    int first and last trace (0-based), long record offset (28 x first), floats x y z, int 0;
    trace file = per trace int sequence number, int gather id, int receiver id, floats receiver
    x y z, float pick time (-1000 = none). Records of the input's own geometry files (shot_in,
    trace_in) are copied where given, else they are made from the trace headers."""
    shots_raw, traces_raw = {}, None
    try:
        if shot_in and os.path.isfile(shot_in):
            with open(shot_in, "rb") as f:
                raw = f.read()
            n = struct.unpack_from(">i", raw, 0)[0]
            for i in range(n):
                rec = raw[20 + 36 * i:56 + 36 * i]
                if len(rec) == 36:
                    shots_raw[struct.unpack_from(">i", rec, 0)[0]] = rec
        if trace_in and os.path.isfile(trace_in):
            with open(trace_in, "rb") as f:
                traces_raw = f.read()
    except (OSError, struct.error):
        shots_raw, traces_raw = {}, None
    base = base_name(output)
    shot_recs, trace_recs = [], []
    k = 0
    xs, ys = [], []
    for gid, trs in groups:
        first = k
        for tr in trs:
            src = getattr(tr, "src", None)
            if traces_raw is not None and src is not None and 28 * src + 28 <= len(traces_raw):
                r = bytearray(traces_raw[28 * src:28 * src + 28])
                struct.pack_into(">i", r, 0, k)
            else:
                r = bytearray(28)
                struct.pack_into(">iiiffff", r, 0, k, gid, tr.key(13), tr.gx(),
                                 hi32(tr.hdr, 84) * tr.scalar(), tr.elev(40), -1000.0)
            trace_recs.append(bytes(r))
            k += 1
        rec = shots_raw.get(gid)
        if rec is not None:
            x, y, z = struct.unpack_from(">fff", rec, 20)
        else:
            tr = trs[0]
            x, y, z = tr.sx(), hi32(tr.hdr, 76) * tr.scalar(), tr.elev(44)
        xs.append(x)
        ys.append(y)
        shot_recs.append(struct.pack(">iiiqfffi", gid, first, k - 1, 28 * first, x, y, z, 0))
    with open(base + ".shot.part", "wb") as f:
        f.write(struct.pack(">iffff", len(shot_recs), min(xs or [0]), max(xs or [0]),
                            min(ys or [0]), max(ys or [0])))
        f.write(b"".join(shot_recs))
    os.replace(base + ".shot.part", base + ".shot")
    with open(base + ".trace.part", "wb") as f:
        f.write(b"".join(trace_recs))
    os.replace(base + ".trace.part", base + ".trace")


# ---------------------------------------------------------------------------------------------
# Signal processing on one trace (list of floats; dt in ms)

def fft(z, inverse=False):
    """Radix-2 FFT of a complex list whose length is a power of two."""
    n = len(z)
    z = list(z)
    j = 0
    for i in range(1, n):
        bit = n >> 1
        while j & bit:
            j ^= bit
            bit >>= 1
        j |= bit
        if i < j:
            z[i], z[j] = z[j], z[i]
    length = 2
    sgn = 1.0 if inverse else -1.0
    while length <= n:
        w = cmath.exp(sgn * 2j * math.pi / length)
        for i in range(0, n, length):
            wk = 1.0
            half = length // 2
            for k in range(half):
                u = z[i + k]
                v = z[i + k + half] * wk
                z[i + k] = u + v
                z[i + k + half] = u - v
                wk *= w
        length <<= 1
    if inverse:
        z = [c / n for c in z]
    return z


def next_pow2(n):
    m = 1
    while m < n:
        m <<= 1
    return m


def bandpass(x, dt_ms, c):
    """Zero-phase trapezoid filter with corners c = f1 f2 f3 f4 (Hz), cosine tapers."""
    nt = len(x)
    m = next_pow2(2 * nt)
    z = fft([complex(v) for v in x] + [0j] * (m - nt))
    dt = dt_ms / 1000.0
    for i in range(m):
        k = i if i <= m // 2 else m - i
        f = k / (m * dt)
        if f < c[0] or f > c[3]:
            g = 0.0
        elif f < c[1]:
            g = 0.5 - 0.5 * math.cos(math.pi * (f - c[0]) / (c[1] - c[0])) if c[1] > c[0] else 1.0
        elif f > c[2]:
            g = 0.5 + 0.5 * math.cos(math.pi * (f - c[2]) / (c[3] - c[2])) if c[3] > c[2] else 1.0
        else:
            g = 1.0
        z[i] *= g
    z = fft(z, True)
    return [z[i].real for i in range(nt)]


def agc(x, w):
    """Automatic gain: each sample divided by the mean absolute amplitude in a window of w samples."""
    nt = len(x)
    w = max(int(w), 1)
    a = [abs(v) for v in x]
    pre = [0.0]
    for v in a:
        pre.append(pre[-1] + v)
    y = []
    for i in range(nt):
        lo = max(i - w // 2, 0)
        hi = min(i + w // 2, nt - 1)
        s = pre[hi + 1] - pre[lo]
        c = hi - lo + 1
        y.append(x[i] * c / s if s > 0 else 0.0)
    return y


def decon(x, L, lag):
    """Wiener-Levinson predictive deconvolution: L operator taps, prediction lag in samples."""
    n = len(x)
    L = max(int(L), 1)
    lag = max(int(lag), 1)
    r = [sum(x[t] * x[t - i] for t in range(i, n)) for i in range(L + lag)]
    if r[0] <= 0:
        return list(x)
    g = [r[lag + i] for i in range(L)]
    r0 = r[0] * 1.001
    rr = [r0] + r[1:]
    f = [1.0] + [0.0] * L
    a = [0.0] * L
    ef = rr[0]
    a[0] = g[0] / rr[0]
    for m in range(1, L):
        num = sum(f[j] * rr[m - j] for j in range(m))
        k = -num / ef
        f[m] = 0.0
        f = [f[j] + k * f[m - j] for j in range(m + 1)] + f[m + 1:]
        ef *= 1 - k * k
        if ef <= 0:
            return list(x)
        num = sum(a[j] * rr[m - j] for j in range(m))
        k = (g[m] - num) / ef
        a[m] = 0.0
        for j in range(m + 1):
            a[j] += k * f[m - j]
    out = []
    for t in range(n):
        p = 0.0
        for j in range(L):
            if t - lag - j >= 0:
                p += a[j] * x[t - lag - j]
        out.append(x[t] - p)
    return out


def shift(x, samples):
    """y[i] = x[i + samples] (linear interpolation; zero outside): positive moves events up."""
    nt = len(x)
    y = [0.0] * nt
    for i in range(nt):
        s = i + samples
        k = int(math.floor(s))
        w = s - k
        v = 0.0
        if 0 <= k < nt:
            v += (1 - w) * x[k]
        if 0 <= k + 1 < nt:
            v += w * x[k + 1]
        y[i] = v
    return y


def xcorr_lag(a, b, maxlag, i0=0, i1=None):
    """The lag (samples, |lag| <= maxlag) maximising sum a[i] * b[i + lag] over i0..i1, with a
    parabolic refinement; 0 when nothing correlates."""
    n = min(len(a), len(b))
    if i1 is None or i1 > n:
        i1 = n
    i0 = max(i0, 0)
    best, bl = None, 0
    vals = {}
    for lag in range(-maxlag, maxlag + 1):
        s = 0.0
        for i in range(i0, i1):
            j = i + lag
            if 0 <= j < n:
                s += a[i] * b[j]
        vals[lag] = s
        if best is None or s > best:
            best, bl = s, lag
    if not best or best <= 0:
        return 0.0
    if -maxlag < bl < maxlag:
        y0, y1, y2 = vals[bl - 1], vals[bl], vals[bl + 1]
        d = y0 - 2 * y1 + y2
        if d < 0:
            return bl + 0.5 * (y0 - y2) / d
    return float(bl)


# ---------------------------------------------------------------------------------------------
# Text models (.mdl)

class Model:
    def __init__(self, path):
        with open(path) as f:
            lines = f.read().split("\n")
        self.header = lines[0].split()
        h = self.header
        self.nx = int(float(h[0]))
        self.nz = int(float(h[1]))
        self.dx = float(h[2])
        k = 3
        if len(h) >= 7:
            self.dz = float(h[3])
            k = 4
        else:
            self.dz = self.dx
        self.x0 = float(h[k]) if len(h) > k else 0.0
        self.z0 = float(h[k + 1]) if len(h) > k + 1 else 0.0
        self.iunit = h[k + 2] if len(h) > k + 2 else "1"
        vals = []
        for ln in lines[1:]:
            for t in ln.split():
                vals.append(float(t))
        while len(vals) < self.nx * self.nz:
            vals.append(vals[-1] if vals else 1500.0)
        # v[iz][ix], stored z-row by z-row
        self.v = [vals[iz * self.nx:(iz + 1) * self.nx] for iz in range(self.nz)]

    def at(self, x, z):
        ix = int(round((x - self.x0) / self.dx)) if self.dx else 0
        iz = int(round((z - self.z0) / self.dz)) if self.dz else 0
        ix = min(max(ix, 0), self.nx - 1)
        iz = min(max(iz, 0), self.nz - 1)
        return self.v[iz][ix]

    def save(self, path):
        tmp = path + ".part"
        with open(tmp, "w") as f:
            f.write(" ".join(self.header) + "\n")
            for row in self.v:
                for i in range(0, len(row), 6):
                    f.write(" ".join("%.4f" % v for v in row[i:i + 6]) + "\n")
        os.replace(tmp, path)


def write_model(path, nx, nz, dx, dz, x0, z0, iunit, rows):
    """A model file with a 7-token header; rows[iz][ix]."""
    tmp = path + ".part"
    with open(tmp, "w") as f:
        f.write("%d %d %g %g %g %g %s\n" % (nx, nz, dx, dz, x0, z0, iunit))
        for row in rows:
            for i in range(0, len(row), 6):
                f.write(" ".join("%.4f" % v for v in row[i:i + 6]) + "\n")
    os.replace(tmp, path)


def smooth_rows(rows, nx_half, nz_half):
    """Box smoothing of a grid rows[iz][ix] over (2*nz_half+1) x (2*nx_half+1) points."""
    nz = len(rows)
    nx = len(rows[0]) if nz else 0
    out = []
    for iz in range(nz):
        r = []
        for ix in range(nx):
            s = 0.0
            c = 0
            for jz in range(max(iz - nz_half, 0), min(iz + nz_half, nz - 1) + 1):
                row = rows[jz]
                for jx in range(max(ix - nx_half, 0), min(ix + nx_half, nx - 1) + 1):
                    s += row[jx]
                    c += 1
            r.append(s / c)
        out.append(r)
    return out

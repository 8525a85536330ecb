#!/usr/bin/python3
# Stand-in for the cluster statics programs' shared part (stats_mpi, mastt_mpi and prep_mpi's
# STACKPOWER step; the cluster is not rebuilt): surface-consistent residual statics in the
# plainest way. Each trace is cross-correlated with the pilot trace of its CDP; the lags are split
# into a shot term and a receiver term (header bytes 9 and 13) by alternating averages; the
# corrections are the negated terms (ms). Writes .sts statics (text: "ns nr", then "id x elevation
# time" rows, shots first, as the statics display reads them) and .3dttb trace statics (binary:
# int shots, int traces, per shot int id, int n, 5 floats x y z 0 0, then per trace int receiver
# id, 5 floats x y z 0 0, float time in ms). Standard library only.
import math
import os
import struct
import seisproc_standin as S


class Pilot:
    """Pilot traces found by CDP (header byte 21) or, where CDP numbers are missing, by the
    nearest midpoint x within half the pilot trace spacing."""

    def __init__(self):
        self.by_cdp = {}
        self.by_x = []

    def add(self, tr, data):
        if tr.key(21) != 0:
            self.by_cdp[tr.key(21)] = data
        self.by_x.append((tr.cdp_x(), data))

    def done(self):
        self.by_x.sort(key=lambda p: p[0])
        xs = [p[0] for p in self.by_x]
        gaps = [b - a for a, b in zip(xs, xs[1:]) if b > a]
        self.half = 0.5 * min(gaps) if gaps else 0.0
        return self

    def __len__(self):
        return len(self.by_x)

    def get(self, tr):
        if tr.key(21) != 0 and tr.key(21) in self.by_cdp:
            return self.by_cdp[tr.key(21)]
        if not self.by_x:
            return None
        import bisect
        x = tr.cdp_x()
        xs = [p[0] for p in self.by_x]
        i = bisect.bisect_left(xs, x)
        best = None
        for j in (i - 1, i):
            if 0 <= j < len(xs) and (best is None or abs(xs[j] - x) < abs(xs[best] - x)):
                best = j
        if best is None or abs(xs[best] - x) > self.half + 1e-6:
            return None
        return self.by_x[best][1]


def _terms(traces, d, byte, other, other_byte):
    """Per value of the key at byte: the mean over its traces of the lag less the other term."""
    acc = {}
    for tr, dk in zip(traces, d):
        if dk is None:
            continue
        a = acc.setdefault(tr.key(byte), [0.0, 0])
        a[0] += dk - other.get(tr.key(other_byte), 0.0)
        a[1] += 1
    return {k: v[0] / v[1] for k, v in acc.items()}


def surface_consistent(traces, pilot, dt, maxlag, i0=0, i1=None, iters=1, report=None):
    """pilot: a Pilot. Returns (shot corrections, receiver corrections, per-trace trim
    corrections), all in ms."""
    d = []
    n = len(traces)
    for k, tr in enumerate(traces):
        p = pilot.get(tr)
        if p is None:
            d.append(None)
        else:
            d.append(S.xcorr_lag(p, tr.data, maxlag, i0, i1) * dt)
        if report and (k % 20 == 19 or k == n - 1):
            report((k + 1.0) / n)
    s, r = {}, {}
    for _ in range(max(iters, 1) * 5):
        s = _terms(traces, d, 9, r, 13)
        r = _terms(traces, d, 13, s, 9)
    # keep the mean of the receiver terms at zero (the split is defined up to a constant)
    if r:
        m = sum(r.values()) / len(r)
        r = {k: v - m for k, v in r.items()}
        s = {k: v + m for k, v in s.items()}
    trim = []
    for tr, dk in zip(traces, d):
        if dk is None:
            trim.append(0.0)
        else:
            trim.append(-(dk - s.get(tr.key(9), 0.0) - r.get(tr.key(13), 0.0)))
    return ({k: -v for k, v in s.items()}, {k: -v for k, v in r.items()}, trim)


def write_sts(path, traces, shots, recs):
    sx, rx = {}, {}
    for tr in traces:
        sx.setdefault(tr.key(9), (tr.sx(), tr.elev(44)))
        rx.setdefault(tr.key(13), (tr.gx(), tr.elev(40)))
    tmp = path + ".part"
    with open(tmp, "w") as f:
        ks = sorted(k for k in sx if k in shots)
        kr = sorted(k for k in rx if k in recs)
        f.write("%d    %d\n" % (len(ks), len(kr)))
        for k in ks:
            f.write("%10d%15.1f%15.1f%15.3f\n" % (k, sx[k][0], sx[k][1], shots[k]))
        for k in kr:
            f.write("%10d%15.1f%15.1f%15.3f\n" % (k, rx[k][0], rx[k][1], recs[k]))
    os.replace(tmp, path)


def write_3dttb(path, traces, times):
    groups = {}
    order = []
    for tr, t in zip(traces, times):
        k = tr.key(9)
        if k not in groups:
            groups[k] = []
            order.append(k)
        groups[k].append((tr, t))
    tmp = path + ".part"
    with open(tmp, "wb") as f:
        f.write(struct.pack(">ii", len(order), len(traces)))
        for k in order:
            g = groups[k]
            tr0 = g[0][0]
            f.write(struct.pack(">ii5f", k, len(g), tr0.sx(), 0.0, tr0.elev(44), 0.0, 0.0))
            for tr, t in g:
                f.write(struct.pack(">i5ff", tr.key(13), tr.gx(), 0.0, tr.elev(40), 0.0, 0.0, t))
    os.replace(tmp, path)


def time_velocity(model):
    """x -> (t_ms -> velocity) from a time model whose z axis is in s (short axis) or ms."""
    zmax = model.z0 + (model.nz - 1) * model.dz
    scale = 1000.0 if zmax < 20.0 else 1.0

    def at_x(x):
        return lambda t: model.at(x, t / scale)
    return at_x


def nmo(data, dt, off, vel_t, stretch=0.0):
    """NMO-corrected trace: out(t0) = in(sqrt(t0^2 + (off/v)^2)); stretch in % mutes above."""
    out = []
    n = len(data)
    for k in range(n):
        t0 = k * dt
        v = vel_t(t0)
        if v <= 0:
            out.append(0.0)
            continue
        t = math.sqrt((t0 / 1000.0) ** 2 + (off / v) ** 2) * 1000.0
        if stretch > 0 and t0 > 0 and (t - t0) / t0 * 100.0 > stretch:
            out.append(0.0)
            continue
        f = t / dt
        i = int(f)
        w = f - i
        if i + 1 < n:
            out.append(data[i] * (1 - w) + data[i + 1] * w)
        else:
            out.append(0.0)
    return out

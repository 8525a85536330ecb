#!/usr/bin/python3
# Stand-in for the cluster's residual-moveout programs' shared part (rmo3d_mpi and bin/rc.rmo; the
# cluster is not rebuilt): the plainest residual moveout analysis of migrated CIP gathers (traces
# grouped by CDP, header byte 21; offset at byte 37). For every residual moveout r of the
# sequence (ms or m at the maximum offset) the gather is corrected by r * (offset / max offset)^2
# and its semblance computed over the semblance window; the semblance is averaged over the X
# spatial window of neighbouring gathers and the best r picked at every sample (or r is read from
# an input RMO model). Writes the semblance panels, the RMO stack (the gathers stacked after each
# r of the sequence, a section per r; with an input RMO model the stack of the corrected gathers),
# the RMO-corrected gathers, their stack, the RMO model (one column per gather, one row per sample)
# and the updated velocity model (1/v'^2 = 1/v^2 + 2 t0 r / xmax^2 for time, the same with depth
# for depth gathers). Each SEG-Y output carries the grid description UPDATE reads (write_gridded).
import math
import os
import struct
import seisproc_standin as S
from segyio_standin import axis


class RmoConfig:
    def __init__(self):
        self.input = ""
        self.velocity = ""
        self.kind = 1              # 1 time, 2 depth
        self.rmo = [0.0, 0.0, 1.0]
        self.window = 0.0
        self.xwin = 1
        self.mute = []             # (offset, time)
        self.in_rmo = ""
        self.out_smb = ""
        self.out_stk = ""
        self.out_gather = ""
        self.out_stack = ""
        self.out_rmo = ""
        self.out_vel = ""


def nums(s):
    out = []
    for t in s.replace(",", " ").split():
        try:
            out.append(float(t))
        except ValueError:
            break
    return out


def read_mute(lines, i):
    """Count line at i, then that many "offset time" rows (blank rows skipped); returns (pairs, next i)."""
    n = int(nums(lines[i])[0]) if i < len(lines) and nums(lines[i]) else 0
    i += 1
    pairs = []
    for _ in range(n):
        if i >= len(lines):
            break
        v = nums(lines[i])
        i += 1
        if len(v) >= 2:
            pairs.append((abs(v[0]), v[1]))
    pairs.sort()
    return pairs, i


def mute_time(pairs, off):
    if not pairs:
        return None
    if off <= pairs[0][0]:
        return pairs[0][1]
    for (o0, t0), (o1, t1) in zip(pairs, pairs[1:]):
        if off <= o1:
            return t0 + (t1 - t0) * (off - o0) / (o1 - o0) if o1 > o0 else t1
    return pairs[-1][1]


def corrected(data, dt, off, xmax, r_at):
    """y(t) = x(t + r(t) * (off/xmax)^2)."""
    q = (off / xmax) ** 2 if xmax > 0 else 0.0
    n = len(data)
    y = [0.0] * n
    for k in range(n):
        f = k + r_at(k) * q / dt
        i = int(math.floor(f))
        w = f - i
        v = 0.0
        if 0 <= i < n:
            v += (1 - w) * data[i]
        if 0 <= i + 1 < n:
            v += w * data[i + 1]
        y[k] = v
    return y


def write_gridded(path, inp, traces, nv, nx, minv, minx, dv, dx):
    """Writes traces with the input's headers and the grid UPDATE reads from binary-header bytes
    3300-3355 (update.SgeyFileInformation): ints ny (1), nv, nx, nt, floats min v, min x, min t
    (ms), step v, step x, dt (ms), min y, step y, amplitude min and max (0: none); v is the fastest
    trace axis, x the next."""
    b = bytearray(inp.bin)
    struct.pack_into(">4i10f", b, 100, 1, nv, nx, inp.ns, minv, minx, 0.0, dv, dx, inp.dt_ms(),
                     0.0, 0.0, 0.0, 0.0)
    S.write_segy(path, inp.text, b, traces, 5, inp.dt_us)


def semblance(trs, half):
    n = len(trs[0]) if trs else 0
    num = [0.0] * n
    den = [0.0] * n
    for k in range(n):
        s = 0.0
        e = 0.0
        for t in trs:
            s += t[k]
            e += t[k] * t[k]
        num[k] = s * s
        den[k] = e
    m = len(trs)
    out = []
    for k in range(n):
        a = sum(num[max(k - half, 0):k + half + 1])
        b = sum(den[max(k - half, 0):k + half + 1])
        out.append(a / (m * b) if b > 0 else 0.0)
    return out


def run(cfg, report, log):
    inp = S.Segy(cfg.input)
    dt = inp.dt_ms()
    if dt <= 0 or not inp.traces:
        raise ValueError("input gathers %s have no traces or no sample interval" % cfg.input)
    groups = S.gathers(inp.traces, 21)
    ng = len(groups)
    ns = inp.ns
    xmax = max(abs(tr.offset()) for tr in inp.traces) or 1.0
    # mute
    if cfg.mute:
        for tr in inp.traces:
            mt = mute_time(cfg.mute, abs(tr.offset()))
            if mt is not None:
                for k in range(min(int(mt / dt), ns)):
                    tr.data[k] = 0.0
    rs = axis(*(cfg.rmo + [0.0, 0.0, 1.0][len(cfg.rmo):])[:3])
    half = max(int(cfg.window / dt / 2), 0)
    xs = [g[1][0].cdp_x() for g in groups]
    picks = None
    panels = []
    scans = []
    if cfg.in_rmo:
        m = S.Model(cfg.in_rmo)
        picks = []
        for x in xs:
            picks.append([m.at(x, k * dt) for k in range(ns)])
        log("RMO read from " + cfg.in_rmo)
        report(0.6)
    else:
        for ig, (key, trs) in enumerate(groups):
            pan = []
            scan = []
            for r in rs:
                cor = [corrected(tr.data, dt, abs(tr.offset()), xmax, lambda k, r=r: r) for tr in trs]
                pan.append(semblance(cor, half))
                scan.append([sum(v) / len(cor) for v in zip(*cor)])
            panels.append(pan)
            scans.append(scan)
            report(0.6 * (ig + 1) / ng)
        xh = max(int(cfg.xwin), 1) // 2
        picks = []
        for ig in range(ng):
            lo, hi = max(ig - xh, 0), min(ig + xh, ng - 1)
            col = []
            for k in range(ns):
                best, br = -1.0, 0.0
                for ir, r in enumerate(rs):
                    s = 0.0
                    for jg in range(lo, hi + 1):
                        s += panels[jg][ir][k]
                    if s > best:
                        best, br = s, r
                col.append(br)
            picks.append(col)
    # corrected gathers and stack
    out_g = []
    stack = []
    for ig, (key, trs) in enumerate(groups):
        col = picks[ig]
        acc = [0.0] * ns
        for tr in trs:
            d = corrected(tr.data, dt, abs(tr.offset()), xmax, lambda k: col[k])
            out_g.append(S.Trace(tr.hdr, d))
            for k in range(ns):
                acc[k] += d[k]
        h = bytearray(trs[0].hdr)
        S.put32(h, 36, 0)
        S.put32(h, 0, ig + 1)
        S.put32(h, 4, ig + 1)
        stack.append(S.Trace(h, [v / len(trs) for v in acc]))
        report(0.6 + 0.3 * (ig + 1) / ng)
    dxg = (xs[-1] - xs[0]) / (ng - 1) if ng > 1 and xs[-1] != xs[0] else 1.0
    dr = rs[1] - rs[0] if len(rs) > 1 else 1.0
    if cfg.out_gather:
        offs = [abs(tr.offset()) for tr in groups[0][1]]
        write_gridded(cfg.out_gather, inp, out_g, len(offs), ng, offs[0], xs[0],
                      (offs[-1] - offs[0]) / (len(offs) - 1) if len(offs) > 1 else 1.0, dxg)
        log("RMO-corrected gathers: " + cfg.out_gather)
    if cfg.out_stk and scans:
        stk = []
        for ir, r in enumerate(rs):
            for ig in range(ng):
                h = bytearray(stack[ig].hdr)
                S.put32(h, 36, int(round(r)))
                stk.append(S.Trace(h, scans[ig][ir]))
        write_gridded(cfg.out_stk, inp, stk, ng, len(rs), xs[0], rs[0], dxg, dr)
        log("RMO stack: " + cfg.out_stk)
    for f in (cfg.out_stack, "" if scans else cfg.out_stk):
        if f:
            write_gridded(f, inp, stack, ng, 1, xs[0], 0.0, dxg, 1.0)
            log("Stack of the RMO-corrected gathers: " + f)
    if cfg.out_smb and panels:
        smb = []
        for ig, (key, trs) in enumerate(groups):
            for ir, r in enumerate(rs):
                h = bytearray(trs[0].hdr)
                S.put32(h, 36, int(round(r)))
                smb.append(S.Trace(h, panels[ig][ir]))
        write_gridded(cfg.out_smb, inp, smb, len(rs), ng, rs[0], xs[0], dr, dxg)
        log("RMO semblance: " + cfg.out_smb)
    if cfg.out_rmo:
        rows = [[picks[ig][k] for ig in range(ng)] for k in range(ns)]
        S.write_model(cfg.out_rmo, ng, ns, dxg, dt, xs[0], 0.0, 1, rows)
        log("RMO model: " + cfg.out_rmo)
    if cfg.out_vel:
        if not cfg.velocity or not os.path.isfile(cfg.velocity):
            raise ValueError("velocity model %s not found" % cfg.velocity)
        m = S.Model(cfg.velocity)
        zmax = m.z0 + (m.nz - 1) * m.dz
        zscale = 1000.0 if (cfg.kind == 1 and zmax < 20.0) else 1.0
        for iz in range(m.nz):
            z = (m.z0 + iz * m.dz) * zscale          # ms (time) or m (depth)
            k = min(max(int(round(z / dt)), 0), ns - 1)
            for ix in range(m.nx):
                x = m.x0 + ix * m.dx
                ig = min(range(ng), key=lambda g: abs(xs[g] - x))
                r = picks[ig][k]
                v = m.v[iz][ix]
                if v <= 0:
                    continue
                if cfg.kind == 1:
                    q = 1.0 / (v * v) + 2.0 * (z / 1000.0) * (r / 1000.0) / (xmax * xmax)
                    m.v[iz][ix] = 1.0 / math.sqrt(q) if q > 0 else v
                else:
                    q = 1.0 + 2.0 * z * r / (xmax * xmax)
                    m.v[iz][ix] = v / math.sqrt(max(q, 0.25))
        m.save(cfg.out_vel)
        log("Updated velocity model: " + cfg.out_vel)
    report(1.0)

#!/usr/bin/python3
# Stand-in for the PBS batch queue (qsub, qstat, qdel; the cluster and its queue server are not
# rebuilt): a queue of one machine, this one. qsub gives the job a number "<n>.<host>", reads the
# script's leading "#PBS" lines and the command-line options (-N, -o, -e, -j, -l nodes=N:ppn=C,
# -l walltime, -q, -v, -V, -W depend=afterok:id[:id...]) and starts the script in the background
# here: held while the jobs it depends on run, deleted when one of them failed, else run with
# PBS_JOBID, PBS_JOBNAME, PBS_NODEFILE (N x C lines naming this machine), PBS_O_WORKDIR, PBS_QUEUE
# set, in the home folder, its output and error in the -o / -e files. qstat lists the jobs not yet
# completed in the PBS table layout; qdel ends a job's processes. The state lives in
# ~/.torvatec/thrustline/standin-pbs/<n>.job (one "key=value" a line). Standard library only.
import fcntl
import os
import shlex
import signal
import socket
import subprocess
import sys
import time

STATE = os.path.join(os.path.expanduser("~"), ".torvatec", "thrustline", "standin-pbs")
HOST = socket.gethostname().split(".")[0] or "localhost"


def _path(n):
    return os.path.join(STATE, "%d.job" % n)


def save(job):
    os.makedirs(STATE, exist_ok=True)
    p = _path(job["n"])
    tmp = p + ".%d" % os.getpid()
    with open(tmp, "w") as f:
        for k, v in job.items():
            f.write("%s=%s\n" % (k, str(v).replace("\n", " ")))
    os.replace(tmp, p)


def load(n):
    try:
        with open(_path(n)) as f:
            job = {}
            for ln in f.read().split("\n"):
                if "=" in ln:
                    k, v = ln.split("=", 1)
                    job[k] = v
        job["n"] = int(job["n"])
        return job
    except (OSError, KeyError, ValueError):
        return None


def all_jobs():
    out = []
    if os.path.isdir(STATE):
        for name in os.listdir(STATE):
            if name.endswith(".job"):
                try:
                    j = load(int(name[:-4]))
                except ValueError:
                    j = None
                if j:
                    out.append(j)
    return sorted(out, key=lambda j: j["n"])


def job_number(jid):
    """'12', '12.host' or '12.host.domain' -> 12; None if not a job id."""
    try:
        return int(str(jid).split(".")[0])
    except ValueError:
        return None


def user_name():
    try:
        import pwd
        return pwd.getpwuid(os.getuid()).pw_name
    except (ImportError, KeyError):
        return os.environ.get("USER") or str(os.getuid())


def next_number():
    os.makedirs(STATE, exist_ok=True)
    with open(os.path.join(STATE, "seq"), "a+") as f:
        fcntl.flock(f, fcntl.LOCK_EX)
        f.seek(0)
        t = f.read().strip()
        n = int(t) + 1 if t.isdigit() else 1
        f.seek(0)
        f.truncate()
        f.write("%d\n" % n)
        return n


def alive(pid):
    try:
        os.kill(int(pid), 0)
        return True
    except (OSError, ValueError):
        return False


def state_of(job):
    """Q/H/R/C, with a runner that died unnoticed counted as completed."""
    s = job.get("state", "C")
    if s in ("Q", "H", "R") and not alive(job.get("runner", "0")):
        return "C"
    return s


# ---------------------------------------------------------------------------------------------
# qsub

OPTS_WITH_ARG = set("aAcCeijklmMNopqrSuvWzt")


def parse_options(args, opts):
    """PBS options into opts; returns the remaining arguments."""
    rest = []
    i = 0
    while i < len(args):
        a = args[i]
        if a.startswith("-") and len(a) >= 2 and a[1] in OPTS_WITH_ARG | set("VIhfx"):
            o = a[1]
            if o in OPTS_WITH_ARG:
                v = a[2:] if len(a) > 2 else (args[i + 1] if i + 1 < len(args) else "")
                i += 1 if len(a) > 2 else 2
                if o == "l":
                    opts.setdefault("l", []).extend(v.split(","))
                elif o == "v":
                    opts.setdefault("v", []).extend(v.split(","))
                elif o == "W":
                    opts.setdefault("W", []).append(v)
                else:
                    opts[o] = v
            else:
                opts[o] = True
                i += 1
        else:
            rest.append(a)
            i += 1
    return rest


def script_directives(path):
    words = []
    with open(path, errors="replace") as f:
        for ln in f:
            s = ln.strip()
            if s.startswith("#PBS"):
                words.extend(shlex.split(s[4:], comments=False))
            elif s and not s.startswith("#"):
                break
    return words


def qsub(argv):
    cl = {}
    rest = parse_options(argv, cl)
    if not rest:
        sys.stderr.write("qsub: no job script given (standard input scripts are not supported)\n")
        return 2
    script = os.path.abspath(rest[0])
    if not os.path.isfile(script):
        sys.stderr.write("qsub: script file cannot be loaded - No such file or directory\n")
        return 1
    opts = {}
    parse_options(script_directives(script), opts)
    for k, v in cl.items():
        if isinstance(v, list) and isinstance(opts.get(k), list):
            opts[k] = opts[k] + v
        else:
            opts[k] = v
    nodes, ppn, walltime = 1, 1, ""
    for res in opts.get("l", []):
        if res.startswith("nodes="):
            for part in res[6:].split(":"):
                if part.isdigit():
                    nodes = int(part)
                elif part.startswith("ppn=") and part[4:].isdigit():
                    ppn = int(part[4:])
        elif res.startswith("walltime="):
            walltime = res[9:]
    deps = []
    for w in opts.get("W", []):
        if w.startswith("depend="):
            for d in w[7:].split(","):
                kind, _, ids = d.partition(":")
                for i in ids.split(":"):
                    n = job_number(i)
                    if n is not None:
                        deps.append((kind, n))
    for kind, n in deps:
        if load(n) is None:
            sys.stderr.write("qsub: submit error (Invalid credential / unknown dependency %d)\n" % n)
            return 1
    n = next_number()
    name = opts.get("N") or os.path.basename(script)[:15]
    wd = os.getcwd()
    job = {
        "n": n, "id": "%d.%s" % (n, HOST), "name": name, "user": user_name(), "queue": opts.get("q", "batch"),
        "script": script, "workdir": wd, "nodes": nodes, "ppn": ppn, "walltime": walltime,
        "out": opts.get("o") or os.path.join(wd, "%s.o%d" % (name, n)),
        "err": opts.get("e") or os.path.join(wd, "%s.e%d" % (name, n)),
        "join": opts.get("j", "n"), "env": ",".join(opts.get("v", [])),
        "deps": " ".join("%s:%d" % d for d in deps), "state": "H" if deps else "Q",
        "submitted": "%d" % time.time(), "started": "", "runner": "0", "pgid": "0", "exit": "",
    }
    save(job)
    pid = os.fork()
    if pid == 0:
        os.setsid()
        if os.fork() != 0:
            os._exit(0)
        fd = os.open(os.devnull, os.O_RDWR)
        for k in (0, 1, 2):
            os.dup2(fd, k)
        try:
            run_job(n)
        finally:
            os._exit(0)
    os.waitpid(pid, 0)
    print(job["id"])
    return 0


def run_job(n):
    job = load(n)
    job["runner"] = str(os.getpid())
    save(job)
    deps = [d.split(":") for d in job["deps"].split()]
    while deps:
        waiting = False
        for kind, m in deps:
            dj = load(int(m))
            if dj is None:
                continue
            s = state_of(dj)
            if s != "C":
                waiting = True
            elif kind == "afterok" and dj.get("exit") != "0":
                job = load(n)
                job["state"] = "C"
                job["exit"] = "-1"
                save(job)
                with open(job["err"], "a") as f:
                    f.write("job %s deleted: dependency %s did not end well\n" % (job["id"], dj["id"]))
                return
            elif kind == "afternotok" and dj.get("exit") == "0":
                job = load(n)
                job["state"] = "C"
                job["exit"] = "-1"
                save(job)
                return
        if not waiting:
            break
        time.sleep(1)
        job = load(n)
        if job is None or job.get("state") == "C":
            return
    job = load(n)
    nodefile = os.path.join(STATE, "%d.nodes" % n)
    with open(nodefile, "w") as f:
        for _ in range(int(job["nodes"]) * int(job["ppn"])):
            f.write(HOST + "\n")
    env = dict(os.environ)
    env.update({"PBS_JOBID": job["id"], "PBS_JOBNAME": job["name"], "PBS_NODEFILE": nodefile,
                "PBS_O_WORKDIR": job["workdir"], "PBS_QUEUE": job["queue"],
                "PBS_O_HOST": HOST, "PBS_ENVIRONMENT": "PBS_BATCH"})
    for kv in job["env"].split(","):
        if "=" in kv:
            k, v = kv.split("=", 1)
            env[k] = v
    for p in (job["out"], job["err"]):
        d = os.path.dirname(p)
        if d and not os.path.isdir(d):
            os.makedirs(d, exist_ok=True)
    out = open(job["out"], "w")
    err = out if job["join"] == "oe" else open(job["err"], "w")
    shell = "/bin/bash" if os.path.exists("/bin/bash") else "/bin/sh"
    proc = subprocess.Popen([shell, job["script"]], cwd=os.path.expanduser("~"), env=env,
                            stdin=subprocess.DEVNULL, stdout=out, stderr=err,
                            start_new_session=True)
    job["state"] = "R"
    job["pgid"] = str(proc.pid)
    job["started"] = "%d" % time.time()
    save(job)
    rc = proc.wait()
    job = load(n)
    job["state"] = "C"
    if job.get("exit") == "":
        job["exit"] = str(rc if rc >= 0 else 256 - rc)
    save(job)
    try:
        os.remove(nodefile)
    except OSError:
        pass


# ---------------------------------------------------------------------------------------------
# qstat / qdel

def hms(sec):
    sec = max(int(sec), 0)
    return "%02d:%02d:%02d" % (sec // 3600, sec // 60 % 60, sec % 60)


def qstat(argv):
    ids = [a for a in argv if not a.startswith("-")]
    rows = []
    rc = 0
    if ids:
        for i in ids:
            n = job_number(i)
            j = load(n) if n is not None else None
            if j is None or state_of(j) == "C":
                sys.stderr.write("qstat: Unknown Job Id Error %s\n" % i)
                rc = 153
            else:
                rows.append(j)
    else:
        rows = [j for j in all_jobs() if state_of(j) != "C"]
    if rows:
        print("%-25s %-16s %-15s %-8s %s %-5s" % ("Job ID", "Name", "User", "Time Use", "S", "Queue"))
        print("%s %s %s %s %s %s" % ("-" * 25, "-" * 16, "-" * 15, "-" * 8, "-", "-" * 5))
        for j in rows:
            s = state_of(j)
            used = hms(time.time() - int(j["started"])) if s == "R" and j.get("started") else "0"
            print("%-25s %-16s %-15s %8s %s %-5s" % (j["id"][:25], j["name"][:16], j["user"][:15],
                                                  used, s, j["queue"][:5]))
    return rc


def qdel(argv):
    rc = 0
    for i in [a for a in argv if not a.startswith("-")]:
        n = job_number(i)
        j = load(n) if n is not None else None
        if j is None or state_of(j) == "C":
            sys.stderr.write("qdel: Unknown Job Id %s\n" % i)
            rc = 153
            continue
        j["exit"] = "271"
        if j.get("state") != "R":
            j["state"] = "C"
        save(j)
        for pid in (int(j.get("pgid") or 0),):
            if pid > 0:
                try:
                    os.killpg(pid, signal.SIGTERM)
                except OSError:
                    pass
    return rc


if __name__ == "__main__":
    cmd = sys.argv[1] if len(sys.argv) > 1 else ""
    args = sys.argv[2:]
    sys.exit({"qsub": qsub, "qstat": qstat, "qdel": qdel}.get(cmd, lambda a: 2)(args))

# Stand-in helper (sourced) for the cluster node scripts rc.mrm, rc.mrm1, rc.mls, rc.mdf and
# clearcluster (the cluster is not rebuilt): the nodes of the stand-in cluster are this machine.
#   run_on_nodes -m <machine file> <path>... -- <command...>
# runs the command once here (with STANDIN_PATHS = the paths, one a line, so a path may hold
# spaces) for the nodes of the file that name this machine, and reports every other node as not
# reachable.
is_this_machine() {
  case "$1" in
    localhost|localhost.*|127.*|::1) return 0 ;;
  esac
  [ "$1" = "$(uname -n)" ] && return 0
  [ "$1" = "$(hostname -s 2>/dev/null)" ] && return 0
  [ "$1" = "$(hostname -f 2>/dev/null)" ] && return 0
  return 1
}

run_on_nodes() {
  _mf=; _paths=
  while [ $# -gt 0 ] && [ "$1" != "--" ]; do
    case "$1" in
      -m) _mf=$2; shift 2 ;;
      *) _paths="$_paths
$1"; shift ;;
    esac
  done
  [ "$1" = "--" ] && shift
  STANDIN_PATHS=$_paths
  export STANDIN_PATHS
  _done=0
  if [ -n "$_mf" ] && [ -r "$_mf" ]; then
    _nodes=$(grep -v '^[[:space:]]*#' "$_mf" | awk 'NF {print $1}' | sort -u)
  else
    _nodes=localhost
  fi
  for _n in $_nodes; do
    if is_this_machine "$_n"; then
      if [ $_done -eq 0 ]; then
        echo "== $_n (this machine)"
        "$@"
        _done=1
      else
        echo "== $_n (this machine, done above)"
      fi
    else
      echo "== $_n: not reachable (the stand-in cluster is this machine only)"
    fi
  done
  return 0
}

show_report() {
  _title=$1; shift
  _rep=$(mktemp "${TMPDIR:-/tmp}/standin_report.XXXXXX")
  "$@" > "$_rep" 2>&1
  cat "$_rep"
  if [ -n "$DISPLAY" ] && command -v xterm > /dev/null 2>&1; then
    ( xterm -hold -title "$_title" -e cat "$_rep"; rm -f "$_rep" ) > /dev/null 2>&1 &
  else
    rm -f "$_rep"
  fi
}

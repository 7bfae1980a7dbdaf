#!/usr/bin/env bash
# Starts the Redis servers the tests use, all on 127.0.0.1, runs the given command, then stops them:
#   16379 plain node, 16380 node with password "lockpass",
#   16381 master with password "lockpass" watched by the sentinel on 26381 as "mymaster",
#   17001-17003 a cluster of three masters with password "lockpass".
# Usage: bash redis-servers.sh mvn -B test
set -euo pipefail

if ! command -v redis-server >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq redis-server >/dev/null
fi

dir=$(mktemp -d)
ports=(16379 16380 16381 26381 17001 17002 17003)

stop() {
  for port in "${ports[@]}"; do
    redis-cli -p "$port" -a lockpass --no-auth-warning shutdown nosave >/dev/null 2>&1 ||
      redis-cli -p "$port" shutdown nosave >/dev/null 2>&1 || true
  done
  rm -rf "$dir"
}
trap stop EXIT

start() { # port, then extra redis-server options
  local port=$1; shift
  redis-server --bind 127.0.0.1 --port "$port" --daemonize yes --save "" --appendonly no \
    --dir "$dir" --logfile "$dir/$port.log" --pidfile "$dir/$port.pid" "$@"
}

wait_for() { # description, then a command that succeeds once it is ready
  local what=$1; shift
  for _ in $(seq 100); do
    "$@" >/dev/null 2>&1 && return 0
    sleep 0.2
  done
  echo "redis-servers.sh: $what did not come up" >&2
  exit 1
}

start 16379
start 16380 --requirepass lockpass
start 16381 --requirepass lockpass
printf 'bind 127.0.0.1\nport 26381\ndaemonize yes\nlogfile %s/26381.log\nsentinel monitor mymaster 127.0.0.1 16381 1\nsentinel auth-pass mymaster lockpass\n' \
  "$dir" > "$dir/sentinel.conf"
redis-server "$dir/sentinel.conf" --sentinel
for port in 17001 17002 17003; do
  start "$port" --cluster-enabled yes --cluster-config-file "nodes-$port.conf" --requirepass lockpass
done

wait_for "redis on 16379" redis-cli -p 16379 ping
for port in 16380 16381 17001 17002 17003; do
  wait_for "redis on $port" redis-cli -p "$port" -a lockpass --no-auth-warning ping
done
redis-cli -a lockpass --no-auth-warning --cluster create 127.0.0.1:17001 127.0.0.1:17002 127.0.0.1:17003 \
  --cluster-replicas 0 --cluster-yes >/dev/null
for port in 17001 17002 17003; do
  wait_for "cluster on $port" bash -c "redis-cli -p $port -a lockpass --no-auth-warning cluster info | grep -q cluster_state:ok"
done
wait_for "sentinel" bash -c "redis-cli -p 26381 sentinel get-master-addr-by-name mymaster | grep -q 16381"

"$@"

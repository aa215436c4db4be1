#!/usr/bin/env bash
# ./run.sh test   builds the app and runs all its tests
# ./run.sh start  builds the app and starts it (MainActivity hosted by Robolectric)
# Both run beside the stand-in Mac (stubs/mac) in a private network namespace, so that neither
# SSH nor mDNS leaves this machine. Needs root.
set -e
cd "$(dirname "$0")"
case "$1" in
    test) goal=test ;;
    start) goal="test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false" ;;
    *) echo "usage: $0 test|start" >&2; exit 2 ;;
esac
# The namespace reaches no registry: fetch and compile everything first.
mvn -q test -Dtest=none -Dsurefire.failIfNoSpecifiedTests=false
exec unshare -n bash -c '
    ip link set lo up && ip link set lo multicast on
    ip route add 224.0.0.0/4 dev lo
    stubs/mac/start.sh || exit 1
    mvn -o '"$goal"'
    rc=$?
    kill "$(cat /opt/mac-stand-in/sshd.pid)" "$(cat /opt/mac-stand-in/sshd2.pid)"
    exit $rc'

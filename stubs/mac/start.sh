#!/usr/bin/env bash
# Stand-in for the Mac the app controls (a Mac can't be had here): Debian's OpenSSH server on
# 127.0.0.1:22, set up like a Mac's sshd (keyboard-interactive over PAM only), with the Mac user
# "mac" (password "macpass") whose PATH starts with the stand-ins for osascript and open.
# Run as root, inside a private network namespace (see run.sh).
set -e
here=$(cd "$(dirname "$0")" && pwd)
root=/opt/mac-stand-in

id mac >/dev/null 2>&1 || useradd -m -s /bin/bash mac
echo 'mac:macpass' | chpasswd
# a clean home and /Volumes (where a Mac mounts external drives) at every start
find /home/mac /Volumes -mindepth 1 -maxdepth 1 ! -name '.*' -exec rm -rf {} + 2>/dev/null || true
mkdir -p /home/mac/data /Volumes "$root/bin" /run/sshd
cp "$here"/data/* /home/mac/data/
: > /home/mac/stand-in.log
chown -R mac: /home/mac
install -m 755 "$here"/bin/* "$root/bin/"

[ -f "$root/host_key" ] || ssh-keygen -q -t ecdsa -N '' -f "$root/host_key"
cat > "$root/sshd_config" <<CONF
Port 22
ListenAddress 127.0.0.1
HostKey $root/host_key
PidFile $root/sshd.pid
UsePAM yes
KbdInteractiveAuthentication yes
PasswordAuthentication no
PubkeyAuthentication no
SetEnv PATH=$root/bin:/usr/local/bin:/usr/bin:/bin
CONF
/usr/sbin/sshd -f "$root/sshd_config"
# a second server on port 2222 that asks for plain passwords, as many SSH servers do
/usr/sbin/sshd -f "$root/sshd_config" -o Port=2222 -o PasswordAuthentication=yes \
    -o KbdInteractiveAuthentication=no -o PidFile="$root/sshd2.pid"

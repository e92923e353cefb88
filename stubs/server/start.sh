#!/bin/bash
# Stand-in for the app's lost backend: run by Maven (exec-maven-plugin, process-test-classes) before the
# tests. Makes the self-signed keystore if missing, compiles Servidor.java into target/stub-server and
# starts it in the background on ports 80/443; it exits by itself when Maven (this script's parent) ends.
set -e
AQUI=$(cd "$(dirname "$0")" && pwd)
ALVO=$AQUI/../../target/stub-server
SENHA=changeit
MAVEN=$PPID
mkdir -p "$ALVO"
ALVO=$(cd "$ALVO" && pwd)

aberta() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# A stale server of this folder from an earlier run
if [ -f "$ALVO/server.pid" ]; then
    VELHO=$(cat "$ALVO/server.pid")
    if grep -qaF "$AQUI/catalogo.txt" "/proc/$VELHO/cmdline" 2>/dev/null; then kill "$VELHO"; fi
    rm -f "$ALVO/server.pid"
fi
# Another build's server holds the ports until its Maven ends
for i in $(seq 600); do
    if ! aberta 80 && ! aberta 443; then break; fi
    [ "$i" = 5 ] && echo "stand-in server: ports 80/443 busy (another build's server?), waiting"
    [ "$i" = 600 ] && { echo "stand-in server: ports 80/443 still busy"; exit 1; }
    sleep 1
done

if [ ! -f "$ALVO/server.p12" ]; then
    SAN=$(awk '!/^#/ { for (i = 2; i <= NF; i++) if ($i ~ /\.example$/) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$AQUI/hosts")
    keytool -genkeypair -alias servidor -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
        -ext "SAN=$SAN" -storetype PKCS12 -keystore "$ALVO/server.p12" -storepass "$SENHA" -keypass "$SENHA" -noprompt
fi
javac -nowarn -d "$ALVO/classes" "$AQUI/Servidor.java"

java -cp "$ALVO/classes" Servidor "$AQUI/catalogo.txt" "$ALVO/server.p12" "$SENHA" "$MAVEN" \
    < /dev/null > "$ALVO/server.log" 2>&1 &
PID=$!
echo "$PID" > "$ALVO/server.pid"
for i in $(seq 100); do
    if grep -q "^stand-in server: http" "$ALVO/server.log"; then echo "stand-in server up, pid $PID, log $ALVO/server.log"; exit 0; fi
    kill -0 "$PID" 2>/dev/null || break
    sleep 0.2
done
cat "$ALVO/server.log"
exit 1

#!/usr/bin/env bash
# Makes the self-signed localhost certificate of the sticker server stand-in (StickerServer.java):
# target/stickerserver/server.jks holds its key, target/stickerserver/truststore.jks the
# certificate the app's JVM trusts (javax.net.ssl.trustStore). Password changeit. Skips what exists.
set -euo pipefail
dir=${1:-target}/stickerserver
mkdir -p "$dir"
if [ ! -f "$dir/server.jks" ]; then
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext san=dns:localhost -storetype JKS -keystore "$dir/server.jks" -storepass changeit -keypass changeit
  rm -f "$dir/truststore.jks"
fi
if [ ! -f "$dir/truststore.jks" ]; then
  keytool -exportcert -alias localhost -keystore "$dir/server.jks" -storepass changeit -file "$dir/localhost.cer"
  keytool -importcert -noprompt -alias localhost -file "$dir/localhost.cer" -storetype JKS \
    -keystore "$dir/truststore.jks" -storepass changeit
fi

#!/bin/sh
# Makes standin.pem: the stand-in server's self-signed key and certificate for the hosts in ./hosts.
cd "$(dirname "$0")" && openssl req -x509 -newkey ec -pkeyopt ec_paramgen_curve:prime256v1 -nodes -days 36500 \
  -subj /CN=pixabay.com -addext "subjectAltName=DNS:pixabay.com,DNS:i.vimeocdn.com,DNS:media.example,DNS:cdn.example,DNS:localhost" \
  -keyout key.tmp -out cert.tmp 2>/dev/null && cat key.tmp cert.tmp > standin.pem && rm key.tmp cert.tmp

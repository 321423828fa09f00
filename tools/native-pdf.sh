#!/usr/bin/env bash
# compile phase: builds stubs/pdf/pdf.c (the native library "pdf" WorkerPDF loads) into $3/libpdf.so
# against Debian's libhpdf; installs gcc and libhpdf-dev when missing, as android-prep.sh does aapt.
# args: JAVA_HOME SOURCE OUT_DIR
set -euo pipefail
if ! command -v gcc >/dev/null || [ ! -f /usr/include/hpdf.h ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    echo "native-pdf: installing gcc libhpdf-dev with apt-get" >&2
    apt-get update -qq >/dev/null && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq gcc libhpdf-dev >/dev/null
  fi
fi
mkdir -p "$3"
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" "$2" -lhpdf -o "$3/libpdf.so"

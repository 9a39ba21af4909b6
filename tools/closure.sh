#!/usr/bin/env bash
# Lists the source files under src/main/java that javac reads to compile the given files.
cd "$(dirname "$0")/.."
javac -verbose -d "$(mktemp -d)" -proc:none -nowarn -encoding UTF-8 -Xmaxerrs 100000 -implicit:class -Xprefer:source \
  -sourcepath src/main/java:stubs/lib:target/generated-sources/r \
  -cp "target/classes:$(cat target/classpath.txt)" "$@" 2>&1 \
  | sed -n 's/.*parsing started [A-Za-z]*FileObject\[\(src\/main\/java:\)\{0,1\}\([^]]*\)\]\]/\2/p' \
  | sed 's|^/.*/src/main/java/||; s|^src/main/java/||' | grep '\.java$' | sort -u

#!/usr/bin/env bash
# Type-checks source files against the whole tree (javac finds every referenced file through the
# source path, built or not) and prints only the errors in the files or folders given.
#   tools/check.sh src/main/java/com/quarivio/client/shaishufang/personal [more files or folders]
# Needs one `mvn -B -q -o compile` first (R, unpacked AARs). Prints "clean" when those have none.
set -uo pipefail
cd "$(dirname "$0")/.."
[ -s target/classpath.txt ] || mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
files=()
for a in "$@"; do
  if [ -d "$a" ]; then while IFS= read -r f; do files+=("$f"); done < <(find "$a" -name '*.java'); else files+=("$a"); fi
done
out=$(mktemp -d)
javac -d "$out" -proc:none -nowarn -encoding UTF-8 -Xmaxerrs 100000 -implicit:none \
  -sourcepath src/main/java:stubs/lib:target/generated-sources/r \
  -cp "target/classes:$(cat target/classpath.txt)" "${files[@]}" 2>&1 \
  | awk -v list="$(printf '%s\n' "$@")" '
      BEGIN { n = split(list, want, "\n") }
      /^[^ ].*\.java:[0-9]+: error:/ { keep = 0; for (i = 1; i <= n; i++) if (want[i] != "" && index($0, want[i]) == 1) keep = 1; if (keep) errors++ }
      keep { print }
      END { if (!errors) print "clean"; else print errors " errors" }'
rm -rf "$out"

#!/bin/bash
# Run by Maven (pom.xml) after it copied the AARs into target/aar: unpacks their classes.jar and
# libs/*.jar into target/aar-classes, and compiles there an R class for each AAR's package from its
# R.txt, each (type, name) given its own 0x7fTTNNNN id, since androidx calls setTag(R.id.…).
set -e
cd "$(dirname "$0")/target"
rm -rf aar-classes aar-unpacked r-src
mkdir -p aar-classes r-src
for aar in aar/*.aar; do
  dir=aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd aar-classes && jar xf "../$jar")
  done
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  [ -s "$dir/R.txt" ] && sed "s/^/$package /" "$dir/R.txt"
done > r.txt
awk '
  $2 == "int[]" { v = $0; sub(/^[^{]*/, "", v); line = "int[] " $4 " = " v }
  $2 == "int" && $3 == "styleable" { line = "int " $4 " = " $5 }
  $2 == "int" && $3 != "styleable" {
    if (!(($3, $4) in id)) {
      if (!($3 in type)) type[$3] = ++types
      id[$3, $4] = sprintf("0x7f%02x%04x", type[$3], ++count[$3])
    }
    line = "int " $4 " = " id[$3, $4]
  }
  { body[$1, $3] = body[$1, $3] "\n    public static final " line ";"; packages[$1] }
  END {
    for (p in packages) {
      file = "r-src/" p "/R.java"
      system("mkdir -p r-src/" p)
      print "package " p ";\npublic final class R {" > file
      for (k in body) { split(k, pt, SUBSEP); if (pt[1] == p) print "  public static final class " pt[2] " {" body[k] "\n  }" > file }
      print "}" > file
      close(file)
    }
  }' r.txt
find r-src -name R.java | xargs -r javac -nowarn -d aar-classes

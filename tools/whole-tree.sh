#!/usr/bin/env bash
# Compiles the whole tree (src/main/java and stubs/, less build/excluded.txt) in app/target-all and writes
# every error by file and by part into target/errors/ (summary.txt, model.txt ... glue.txt, stubs.txt, all.txt).
# Kotlin first; javac then compiles every Java file against the libraries and the CI build's classes.
set -u
cd "$(dirname "$0")/.."
mkdir -p target/errors
exec 9>/tmp/installer-whole-tree.lock
flock 9
B=$PWD/app/target-all
rm -rf "$B/classes" "$B/javac"
MAVEN_OPTS="-Xmx14g -Xss8m" mvn -B -q -Dsource.set=all -Dbuild.dir="$B" -Dmaven.test.skip=true compile > target/errors/kotlin.log 2>&1
mvn -q -f app/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
    -Dmdep.outputFile="$B/cp.txt" > /dev/null 2>&1
find "$B/src" -name '*.java' > "$B/java-files.txt"
mkdir -p "$B/javac"
javac -J-Xmx8g -nowarn -proc:none -Xmaxerrs 1000000 -implicit:none -encoding UTF-8 -d "$B/javac" \
    -cp "$(cat "$B/cp.txt"):$B/classes:$PWD/app/target/classes" @"$B/java-files.txt" > target/errors/javac.log 2>&1
java tools/SplitErrors.java "$B/src" target/errors/kotlin.log target/errors/javac.log

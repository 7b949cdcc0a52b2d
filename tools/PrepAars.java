import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by the root pom at validate (before the app module resolves its dependencies).
 * Maven puts no Android library (AAR) on a class path, so for every AAR in the app's dependency tree
 * this installs the AAR's classes.jar (with its libs/*.jar) as the jar of the same coordinates in the
 * local repository; .mvn/aar-as-jar makes type "aar" resolve to that jar. It writes the AARs, in tree
 * order, to target/aars.txt for tools/Gen.java. A stamp in the local repository skips the work when
 * the poms have not changed.
 * Usage: java tools/PrepAars.java LOCAL_REPO APP_POM
 */
public class PrepAars {
    static Path repo;

    public static void main(String[] args) throws Exception {
        repo = Paths.get(args[0]);
        Path appPom = Paths.get(args[1]);
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(Files.readAllBytes(Paths.get("pom.xml")));
        md.update(Files.readAllBytes(appPom));
        md.update(Files.readAllBytes(Paths.get("tools/PrepAars.java")));
        String hash = String.format("%040x", new java.math.BigInteger(1, md.digest()));
        Path stamp = repo.resolve(".aar-prep").resolve(hash + ".txt");
        Path out = Paths.get("target/aars.txt");
        Files.createDirectories(out.getParent());
        if (Files.exists(stamp)) {
            Files.copy(stamp, out, StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        Path tree = Paths.get("target/tree.txt").toAbsolutePath();
        mvn(List.of("-q", "-f", appPom.toString(), "org.apache.maven.plugins:maven-dependency-plugin:3.6.1:tree",
                "-DoutputFile=" + tree, "-Dmaven.repo.local=" + repo), null);
        Pattern node = Pattern.compile("([\\w.\\-]+):([\\w.\\-]+):(\\w+):(?:[\\w.\\-]+:)?([^:\\s]+):(compile|provided|runtime|test|system)");
        LinkedHashMap<String, String> aars = new LinkedHashMap<>();
        for (String line : Files.readAllLines(tree)) {
            Matcher m = node.matcher(line);
            if (!m.find()) continue;
            String g = m.group(1), a = m.group(2), type = m.group(3), v = m.group(4), scope = m.group(5);
            if (type.equals("aar") || isAarPom(g, a, v)) aars.putIfAbsent(g + ":" + a + ":" + v, scope);
        }
        fetch(aars.keySet());
        for (String c : aars.keySet()) install(c);
        StringBuilder sb = new StringBuilder();
        aars.forEach((c, s) -> sb.append(c).append(' ').append(s).append('\n'));
        Files.writeString(out, sb);
        Files.createDirectories(stamp.getParent());
        Files.writeString(stamp, sb);
    }

    static Path dir(String g, String a, String v) {
        return repo.resolve(g.replace('.', '/')).resolve(a).resolve(v);
    }

    static boolean isAarPom(String g, String a, String v) throws IOException {
        Path pom = dir(g, a, v).resolve(a + "-" + v + ".pom");
        return Files.exists(pom) && Files.readString(pom).matches("(?s).*<packaging>\\s*aar\\s*</packaging>.*");
    }

    /** Downloads the .aar files with the aar handler switched off, from a pom outside the project. */
    static void fetch(Collection<String> coords) throws Exception {
        Path tmp = Files.createTempDirectory("aar-fetch");
        StringBuilder deps = new StringBuilder();
        for (String c : coords) {
            String[] p = c.split(":");
            if (Files.exists(dir(p[0], p[1], p[2]).resolve(p[1] + "-" + p[2] + ".aar"))) continue;
            deps.append("<dependency><groupId>").append(p[0]).append("</groupId><artifactId>").append(p[1])
                .append("</artifactId><version>").append(p[2]).append("</version><type>aar</type>")
                .append("<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n");
        }
        if (deps.length() == 0) return;
        Files.writeString(tmp.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId>"
                + "<artifactId>aar-fetch</artifactId><version>1</version><dependencies>\n" + deps + "</dependencies></project>\n");
        mvn(List.of("-q", "-Dmaven.ext.class.path=", "-Dmaven.repo.local=" + repo,
                "org.apache.maven.plugins:maven-dependency-plugin:3.6.1:resolve"), tmp.toFile());
    }

    /** Writes classes.jar (+ libs/*.jar) of the AAR as a-v.jar and records it as locally installed. */
    static void install(String c) throws IOException {
        String[] p = c.split(":");
        Path d = dir(p[0], p[1], p[2]);
        Path aar = d.resolve(p[1] + "-" + p[2] + ".aar");
        Path jar = d.resolve(p[1] + "-" + p[2] + ".jar");
        Set<String> seen = new HashSet<>();
        try (ZipFile z = new ZipFile(aar.toFile());
             ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(jar))) {
            List<ZipEntry> inner = new ArrayList<>();
            for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) {
                ZipEntry ze = e.nextElement();
                if (ze.getName().equals("classes.jar") || ze.getName().matches("libs/[^/]+\\.jar")) inner.add(ze);
            }
            for (ZipEntry ze : inner) {
                try (ZipInputStream zi = new ZipInputStream(z.getInputStream(ze))) {
                    for (ZipEntry ie; (ie = zi.getNextEntry()) != null; ) {
                        if (ie.isDirectory() || !seen.add(ie.getName())) continue;
                        zo.putNextEntry(new ZipEntry(ie.getName()));
                        zi.transferTo(zo);
                        zo.closeEntry();
                    }
                }
            }
            if (seen.isEmpty()) { zo.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF")); zo.closeEntry(); }
        }
        Path rr = d.resolve("_remote.repositories");
        String line = p[1] + "-" + p[2] + ".jar>=";
        String have = Files.exists(rr) ? Files.readString(rr) : "";
        if (!have.contains(line)) Files.writeString(rr, have + line + "\n");
    }

    static void mvn(List<String> args, File cwd) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add("mvn");
        cmd.addAll(args);
        Process pr = new ProcessBuilder(cmd).directory(cwd).inheritIO().start();
        if (pr.waitFor() != 0) throw new IllegalStateException("failed: " + cmd);
    }
}

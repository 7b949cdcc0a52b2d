import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Sorts the compiler errors of tools/whole-tree.sh by file and by part of the tree (PARTS, by path)
 * into target/errors/model.txt ... glue.txt, stubs.txt, other.txt, all.txt and summary.txt.
 * Usage: java tools/SplitErrors.java BUILD_SRC LOG...
 */
public class SplitErrors {
    static final String[][] PARTS = {
        {"model", "com/dalvaza/installer/(model|core|defaultSettings|generated|modules)/"},
        {"utils", "com/dalvaza/installer/(utils|ble|firbase)/|com/(mivinix|belritra|pelviza|digi|code|espressif|example)/|androidx/|ch/|gnu/"},
        {"data", "com/dalvaza/installer/(repository|synchronization|firmwaredownload|viewmodel|di|hems|integratorgateway|view/base)/|com/dalvaza/installer/[^/]+$"},
        {"views", "com/dalvaza/installer/(databinding|view/custom|view/refresh)/"},
        {"screens", "com/dalvaza/installer/view/(adapter|compose|coachmark|detail|dev|envoy|feedback|forgotpassword|gridprofiles|home|login|menu|postloginsetup|settings|sitelisting|splash)/"},
        {"support", "com/dalvaza/installer/view/(meter|rates|support)/"},
        {"systems", "com/dalvaza/installer/view/systems/(bribetro|homeownerwalkthrough|essupdate|gatewayconnectivity)/|com/dalvaza/installer/view/systems/[^/]+$"},
        {"daltenor", "com/dalvaza/installer/view/systems/daltenor/"},
        {"provisioning", "com/dalvaza/installer/view/systems/(meter|provision|siteconfiguration|preprovision)/"},
        {"systems-other", "com/dalvaza/installer/view/systems/"},
        {"glue", "^(?!com/)[a-z0-9]+/"},
    };

    public static void main(String[] args) throws Exception {
        Path src = Paths.get(args[0]).toAbsolutePath();
        Pattern kt = Pattern.compile("(?:e: |\\[ERROR\\] )(?:file://)?(\\S+?\\.kt):(\\d+):(\\d+):? (.*)");
        Pattern jv = Pattern.compile("(?:\\[ERROR\\] )?(\\S+?\\.java):\\[?(\\d+)[,:](?:(\\d+)\\]?:?)? ?(?:error: )?(.*)");
        TreeMap<String, List<String>> byFile = new TreeMap<>();
        for (int i = 1; i < args.length; i++) {
            Path log = Paths.get(args[i]);
            if (!Files.exists(log)) continue;
            for (String line : Files.readAllLines(log)) {
                line = line.replaceAll("\u001B\\[[0-9;]*m", "");
                Matcher m = kt.matcher(line);
                if (!m.find()) { m = jv.matcher(line); if (!m.find() || line.contains("[WARNING]") || m.group(4).startsWith("warning:")) continue; }
                Path f = Paths.get(m.group(1));
                if (!f.startsWith(src)) continue;
                String orig = f.toString();
                try { orig = Paths.get("").toAbsolutePath().relativize(f.toRealPath()).toString(); } catch (Exception e) { }
                byFile.computeIfAbsent(orig, k -> new ArrayList<>()).add(orig + ":" + m.group(2) + ": " + m.group(4).trim());
            }
        }
        Path out = Paths.get("target/errors");
        Files.createDirectories(out);
        Map<String, StringBuilder> parts = new TreeMap<>();
        Map<String, int[]> counts = new TreeMap<>();
        StringBuilder all = new StringBuilder();
        for (String p : new String[]{"model", "utils", "data", "views", "screens", "support", "systems", "daltenor", "provisioning", "systems-other", "glue", "stubs", "other"}) {
            parts.put(p, new StringBuilder());
            counts.put(p, new int[2]);
        }
        for (Map.Entry<String, List<String>> e : byFile.entrySet()) {
            String part = partOf(e.getKey());
            for (String l : new LinkedHashSet<>(e.getValue())) { parts.get(part).append(l).append('\n'); all.append(l).append('\n'); counts.get(part)[1]++; }
            counts.get(part)[0]++;
        }
        StringBuilder sum = new StringBuilder("part          files-with-errors  errors\n");
        for (Map.Entry<String, StringBuilder> e : parts.entrySet()) {
            Files.writeString(out.resolve(e.getKey() + ".txt"), e.getValue());
            sum.append(String.format("%-13s %8d %8d%n", e.getKey(), counts.get(e.getKey())[0], counts.get(e.getKey())[1]));
        }
        Files.writeString(out.resolve("all.txt"), all);
        Files.writeString(out.resolve("files-with-errors.txt"), String.join("\n", byFile.keySet()) + "\n");
        Files.writeString(out.resolve("summary.txt"), sum);
        System.out.print(sum);
    }

    static String partOf(String path) {
        if (path.startsWith("stubs/")) return "stubs";
        if (!path.startsWith("src/main/java/")) return "other";
        String rel = path.substring("src/main/java/".length());
        for (String[] p : PARTS) if (Pattern.compile("^(" + p[1] + ")").matcher(rel).find()) return p[0];
        return "other";
    }
}

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
import java.util.regex.Pattern;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by the pom, process-classes phase, as a single-file Java program): lays out the
 * Eclipse install area target/eclipse for the RCP programs.
 * <ul>
 * <li>plugins/org.fensafen.xucker_1.0.0.jar: every compiled class and resource (not the sound
 * stand-in stubs/sound nor its services file), the class-path jars that are no bundles embedded,
 * every package exported;</li>
 * <li>plugins/org.apache.batik.css_1.17.0.jar: batik, xmlgraphics and xml-apis-ext wrapped as the
 * bundle that org.eclipse.e4.ui.css.core requires;</li>
 * <li>plugins/&lt;symbolic name&gt;_&lt;Bundle-Version&gt;: a link to each plug-in folder, that is
 * each folder holding META-INF/MANIFEST.MF at the root of a numbered folder or under stubs/;</li>
 * <li>ide/config.ini listing all these and the platform bundles of the class path, for the IDE
 * workbench host; configuration/config.ini, the same without the IDE's own bundles (their menus,
 * tool bars and action sets are no part of the RCP programs), for the programs; osgi.jar, the
 * framework the launch puts on the class path.</li>
 * </ul>
 * Usage: java EclipseLayout.java PROJECT_DIR TARGET_DIR
 */
public class EclipseLayout {
    static final String CORE = "org.fensafen.xucker", VERSION = "1.0.0";
    /** The bundles that only the IDE workbench host (org.eclipse.ui.ide.application) brings. */
    static final Pattern IDE_ONLY = Pattern.compile("org\\.eclipse\\.(ui\\.ide|e4\\.ui\\.ide|ui\\.ide\\.application|ui\\.navigator.*"
            + "|ui\\.editors|ui\\.views\\.properties\\.tabbed|ltk\\..*|team\\..*|compare|equinox\\.p2\\..*)");

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[0]).toAbsolutePath(), target = Paths.get(args[1]).toAbsolutePath();
        Path area = target.resolve("eclipse"), plugins = area.resolve("plugins");
        deleteTree(area);
        Files.createDirectories(plugins);
        Files.createDirectories(area.resolve("configuration"));

        List<String> bundles = new ArrayList<>(), ideOnly = new ArrayList<>();
        List<Path> embed = new ArrayList<>(), batik = new ArrayList<>();
        for (String entry : Files.readString(target.resolve("classpath.txt")).trim().split(File.pathSeparator)) {
            Path jar = Paths.get(entry);
            String name = jar.getFileName().toString();
            Attributes main = manifest(jar);
            String bsn = main == null ? null : main.getValue("Bundle-SymbolicName");
            if (name.matches("(batik-.*|xmlgraphics-commons-.*|xml-apis-ext-.*)\\.jar")) {
                batik.add(jar);
            } else if (name.matches("xml-apis-\\d.*\\.jar")) {
                // the JDK's own javax.xml, org.w3c.dom and org.xml.sax serve instead
            } else if (bsn == null) {
                embed.add(jar);
            } else if (bsn.startsWith("org.eclipse.osgi;") || bsn.equals("org.eclipse.osgi")) {
                Files.copy(jar, area.resolve("osgi.jar"));
            } else {
                String symbolicName = bsn.split(";")[0].trim();
                (IDE_ONLY.matcher(symbolicName).matches() ? ideOnly : bundles).add(start(symbolicName, jar.toUri().toString()));
            }
        }
        bundles.add(batikWrapper(batik, plugins.resolve("org.apache.batik.css_1.17.0.jar")));
        bundles.add(core(target.resolve("classes"), embed, plugins.resolve(CORE + "_" + VERSION + ".jar")));

        List<Path> folders = new ArrayList<>();
        try (DirectoryStream<Path> numbered = Files.newDirectoryStream(root, "[0-9][0-9][0-9]_*")) {
            for (Path folder : numbered) {
                if (Files.isRegularFile(folder.resolve("META-INF/MANIFEST.MF"))) folders.add(folder);
            }
        }
        if (Files.isDirectory(root.resolve("stubs"))) {
            try (Stream<Path> walk = Files.walk(root.resolve("stubs"))) {
                walk.filter(p -> p.endsWith("META-INF/MANIFEST.MF")).forEach(p -> folders.add(p.getParent().getParent()));
            }
        }
        Collections.sort(folders);
        for (Path folder : folders) {
            Attributes main;
            try (InputStream in = Files.newInputStream(folder.resolve("META-INF/MANIFEST.MF"))) {
                main = new Manifest(in).getMainAttributes();
            }
            String bsn = main.getValue("Bundle-SymbolicName").split(";")[0].trim();
            Path link = plugins.resolve(bsn + "_" + main.getValue("Bundle-Version"));
            Files.createSymbolicLink(link, folder);
            bundles.add("reference:" + link.toUri() + "@start");
        }

        Files.createDirectories(area.resolve("ide"));
        Files.writeString(area.resolve("configuration/config.ini"), ini(area, bundles));
        bundles.addAll(ideOnly);
        Files.writeString(area.resolve("ide/config.ini"), ini(area, bundles));
    }

    static String ini(Path area, List<String> bundles) {
        StringBuilder ini = new StringBuilder("# written by src/build/EclipseLayout.java\n");
        ini.append("osgi.bundles=").append(String.join(",\\\n  ", bundles)).append('\n');
        ini.append("osgi.bundles.defaultStartLevel=4\n");
        ini.append("osgi.install.area=").append(area.toUri()).append('\n');
        ini.append("osgi.parentClassloader=app\n");
        ini.append("org.osgi.framework.system.packages.extra=javax.servlet,javax.servlet.http,javax.servlet.jsp,"
                + "org.apache.commons.beanutils,org.jdom,org.jdom.input\n");
        return ini.toString();
    }

    /** The osgi.bundles entry of a bundle; the few that the platform needs started are marked so. */
    static String start(String bsn, String url) {
        switch (bsn) {
        case "org.eclipse.equinox.common":
        case "org.apache.felix.scr":
            return "reference:" + url + "@2:start";
        case "org.eclipse.core.runtime":
        case "org.eclipse.equinox.event":
            return "reference:" + url + "@start";
        default:
            return "reference:" + url;
        }
    }

    static String batikWrapper(List<Path> jars, Path out) throws IOException {
        Set<String> sac = new TreeSet<>(), rest = new TreeSet<>();
        for (Path jar : jars) {
            for (String p : packages(jar)) (p.startsWith("org.w3c.css.sac") ? sac : rest).add(p);
        }
        Manifest mf = manifest("org.apache.batik.css", "1.17.0", jars);
        mf.getMainAttributes().putValue("Export-Package",
                Stream.concat(sac.stream().map(p -> p + ";version=\"1.3.0\""), rest.stream().map(p -> p + ";version=\"1.17.0\""))
                        .collect(Collectors.joining(",")));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(out), mf)) {
            for (Path lib : jars) add(jar, "lib/" + lib.getFileName(), lib);
        }
        return "reference:" + out.toUri();
    }

    static String core(Path classes, List<Path> jars, Path out) throws IOException {
        Set<String> exports = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(classes)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        List<String> names = new ArrayList<>();
        for (Path f : files) {
            String name = classes.relativize(f).toString().replace(File.separatorChar, '/');
            if (name.startsWith("stubs/sound/") || name.equals("META-INF/services/javax.sound.sampled.spi.MixerProvider")
                    || name.equals("META-INF/MANIFEST.MF")) continue;
            names.add(name);
            if (name.endsWith(".class") && name.contains("/")) exports.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
        }
        for (Path jar : jars) exports.addAll(packages(jar));
        exports.removeIf(p -> p.startsWith("java.") || p.startsWith("javax.") || p.startsWith("org.w3c.") || p.startsWith("org.xml."));
        Manifest mf = manifest(CORE + ";singleton:=true", VERSION, jars);
        Attributes a = mf.getMainAttributes();
        a.putValue("Require-Bundle", "org.eclipse.ui,org.eclipse.core.runtime,org.eclipse.draw2d");
        a.putValue("DynamicImport-Package", "*");
        a.putValue("Export-Package", String.join(",", exports));
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(out), mf)) {
            for (String name : names) add(jar, name, classes.resolve(name));
            for (Path lib : jars) add(jar, "lib/" + lib.getFileName(), lib);
        }
        return "reference:" + out.toUri();
    }

    static Manifest manifest(String bsn, String version, List<Path> libs) {
        Manifest mf = new Manifest();
        Attributes a = mf.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("Bundle-ManifestVersion", "2");
        a.putValue("Bundle-SymbolicName", bsn);
        a.putValue("Bundle-Version", version);
        a.putValue("Bundle-ClassPath", Stream.concat(Stream.of("."), libs.stream().map(l -> "lib/" + l.getFileName()))
                .collect(Collectors.joining(",")));
        return mf;
    }

    static void add(JarOutputStream jar, String name, Path file) throws IOException {
        jar.putNextEntry(new JarEntry(name));
        Files.copy(file, jar);
        jar.closeEntry();
    }

    static Attributes manifest(Path jar) throws IOException {
        try (JarFile j = new JarFile(jar.toFile())) {
            Manifest mf = j.getManifest();
            return mf == null ? null : mf.getMainAttributes();
        }
    }

    /** The packages that hold classes in a jar. */
    static Set<String> packages(Path jar) throws IOException {
        Set<String> packages = new TreeSet<>();
        try (ZipFile z = new ZipFile(jar.toFile())) {
            for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements();) {
                String n = e.nextElement().getName();
                if (n.endsWith(".class") && n.contains("/") && !n.startsWith("META-INF/"))
                    packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.'));
            }
        }
        return packages;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) return;
        // links are removed, never followed: the plug-in links point at the source folders
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}

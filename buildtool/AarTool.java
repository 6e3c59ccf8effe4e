// Single-file build step run by exec-maven-plugin as `java buildtool/AarTool.java key=value...`.
// For the AAR files Maven resolved (lists written by dependency:build-classpath):
//  1. unzips each AAR into target/aar/<name>, its classes.jar (+ libs/*.jar) into target/classes
//     (test-only AARs, e.g. androidx.test:monitor, into target/test-classes);
//  2. rewrites AAR res/ for Debian's aapt1 (macros, <id>, formats on android: attrs, % dimens,
//     forward @id refs, drops -vNN dirs above the Robolectric SDK);
//  3. builds a tiny "android" stub apk with the post-API-29 framework resources the res/ use
//     (ids read from android-all's android.R), passed to aapt as a second -I;
//  4. merges the library manifests into the app manifest;
//  5. runs aapt -> R.java for the app, its extra packages and every library package + resources .ap_;
//  6. writes com/android/tools/test_config.properties for Robolectric (binary resources).
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Holds the parsed key=value arguments in p and the output root in target as static state, so main
 * must set both before any other method runs; everything written lives under target, while the
 * app's own manifest, res and assets are only read.
 */
public class AarTool {
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";
  /**
   * Keys read later are target, package, sdk, frameworkRes, manifest, res, assets, aapt, apkName,
   * extraPackages and androidAll; only sdk, aapt and apkName have defaults.
   */
  static Properties p = new Properties();
  static Path target;

  public static void main(String[] args) throws Exception {
    // Each argument splits at its first '=', so a value may itself hold '='; an argument without
    // '=' makes substring throw, and a repeated key keeps its last value.
    for (String a : args) { int i = a.indexOf('='); p.setProperty(a.substring(0, i), a.substring(i + 1)); }
    target = Paths.get(p.getProperty("target"));
    String appPackage = p.getProperty("package");
    // Resource directories qualified with an API level above this (default 35) are deleted by
    // fixRes.
    int maxSdk = Integer.parseInt(p.getProperty("sdk", "35"));
    // Checked before anything under target is deleted, so a missing framework file stops the step
    // with nothing touched.
    if (!Files.exists(Paths.get(p.getProperty("frameworkRes"))))
      throw new IllegalStateException("missing " + p.getProperty("frameworkRes") + ": apt-get install aapt android-framework-res");
    List<Path> mainAars = readList(target.resolve("aars-main.txt"));
    // Copied into an ArrayList because readList may return an immutable List.of(); removing the
    // main AARs leaves the test-only ones, so an AAR on both lists is exploded once, into classes.
    List<Path> testAars = new ArrayList<>(readList(target.resolve("aars-test.txt")));
    testAars.removeAll(mainAars);

    Path aarRoot = target.resolve("aar");
    // Cleared first so every AAR directory is rebuilt from scratch and none remains from an AAR no
    // longer listed.
    deleteTree(aarRoot);
    Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
    List<Path> libDirs = new ArrayList<>();
    // Only main AARs enter libDirs, so test-only AARs give classes but no res, assets, manifest
    // entries or R class.
    for (Path aar : mainAars) libDirs.add(explode(aar, aarRoot, classes));
    for (Path aar : testAars) explode(aar, aarRoot, testClasses);

    // res/ of each library, rewritten for aapt1
    List<Path> resDirs = new ArrayList<>();
    Set<String> libPackages = new LinkedHashSet<>();
    for (Path d : libDirs) {
      Path res = d.resolve("res");
      // fixRes runs first because it may delete every -vNN directory; a res dir left without any
      // regular file is not passed to aapt.
      if (Files.isDirectory(res)) { fixRes(res, maxSdk); if (hasFiles(res)) resDirs.add(res); }
      Path rtxt = d.resolve("R.txt");
      // An empty or absent R.txt means the library has no symbols, so its package gets no R class;
      // this set only feeds the count in the closing summary line.
      if (Files.exists(rtxt) && Files.size(rtxt) > 0) libPackages.add(manifestPackage(d.resolve("AndroidManifest.xml")));
    }
    // The app's own R comes straight from aapt's -J output, so it is not counted among library
    // packages.
    libPackages.remove(appPackage);

    Path manifest = target.resolve("merged-manifest/AndroidManifest.xml");
    // Merged before the stub is built because buildFrameworkStub also scans the merged manifest
    // for android: references.
    mergeManifests(Paths.get(p.getProperty("manifest")), libDirs, appPackage, manifest);

    Path appRes = Paths.get(p.getProperty("res"));
    List<Path> allRes = new ArrayList<>();
    // App res goes first: aapt takes the first match among -S directories, so app values win over
    // library values of the same name.
    if (Files.isDirectory(appRes)) allRes.add(appRes);
    allRes.addAll(resDirs);
    // Runs after fixRes so it scans the rewritten files that aapt will actually read.
    Path stub = buildFrameworkStub(allRes, manifest);

    Path assets = target.resolve("merged-assets");
    deleteTree(assets);
    Files.createDirectories(assets);
    Path appAssets = Paths.get(p.getProperty("assets"));
    // Libraries are copied before the app and each copy replaces existing files, so an app asset
    // overrides a same-named library asset, and a later library overrides an earlier one.
    for (Path d : libDirs) copyTree(d.resolve("assets"), assets);
    copyTree(appAssets, assets);

    Path gen = target.resolve("generated-sources/r");
    deleteTree(gen);
    Files.createDirectories(gen);
    Path apk = target.resolve(p.getProperty("apkName", "resources.ap_"));
    // -I is given twice: the framework res first, then the stub holding the newer framework
    // resources it lacks; --output-text-symbols makes aapt write R.txt into target, which
    // writeLibraryRClasses reads next.
    List<String> cmd = new ArrayList<>(List.of(p.getProperty("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors", "-M", manifest.toString(),
        "-I", p.getProperty("frameworkRes"), "-I", stub.toString(),
        "-A", assets.toString(), "-J", gen.toString(), "-F", apk.toString()));
    for (Path r : allRes) { cmd.add("-S"); cmd.add(r.toString()); }
    cmd.add("--output-text-symbols"); cmd.add(target.toString());
    if (p.getProperty("extraPackages") != null) { cmd.add("--extra-packages"); cmd.add(p.getProperty("extraPackages")); }
    run(cmd);
    // Must follow run, since it reads the R.txt that aapt has just written into target.
    writeLibraryRClasses(libDirs, appPackage, target.resolve("R.txt"), gen);

    Path cfg = target.resolve("generated-test-resources/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    // Absolute paths, so the properties resolve whatever directory the tests run from.
    Files.writeString(cfg, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
        + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
        + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
        + "android_custom_package=" + appPackage + "\n");
    // The +1 counts the app package beside the library packages.
    System.out.println("[aar] " + mainAars.size() + " AARs (+" + testAars.size() + " test), "
        + resDirs.size() + " res dirs, R for " + (libPackages.size() + 1) + " packages -> " + apk);
  }

  // ---------- AARs ----------
  static Path explode(Path aar, Path root, Path classesOut) throws IOException {
    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
    Path dir = root.resolve(name);
    unzip(aar, dir);
    Files.createDirectories(classesOut);
    List<Path> jars = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
    if (Files.isDirectory(dir.resolve("libs")))
      try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
    for (Path j : jars) unzip(j, classesOut);
    return dir;
  }

  static void unzip(Path zip, Path out) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        // normalize folds ".." away so the startsWith test below can drop entries whose path
        // leaves out, such as "../x".
        Path f = out.resolve(e.getName()).normalize();
        // && binds tighter than ||, so this skips entries outside out and .SF files under
        // META-INF/; other META-INF files are kept.
        if (!f.startsWith(out) || e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) continue;
        if (e.isDirectory()) { Files.createDirectories(f); continue; }
        Files.createDirectories(f.getParent());
        // Files.copy reads the zip stream only to the end of the current entry, so the loop
        // continues with the next one.
        Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  // ---------- res/ rewriting for aapt1 ----------
  static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  /**
   * Matches an API level only at the end of a directory name: "values-v31" gives 31,
   * "drawable-night-v8" gives 8, plain "values" gives no match.
   */
  static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");

  /**
   * Rewrites a library's res in place in three passes: drops over-new -vNN directories, gathers
   * every <macro> from values files, then rewrites each XML file, writing it back only when it
   * changed.
   */
  static void fixRes(Path res, int maxSdk) throws IOException {
    try (Stream<Path> s = Files.list(res)) {
      for (Path d : s.collect(Collectors.toList())) {
        Matcher m = VERSION_QUALIFIER.matcher(d.getFileName().toString());
        // Example with maxSdk 35: values-v36 is deleted, while values-v35 and layout-v21 stay.
        if (m.find() && Integer.parseInt(m.group(1)) > maxSdk) deleteTree(d);  // never selected on maxSdk
      }
    }
    List<Path> xml;
    // Listed after the deletion, so files in removed directories are not read.
    try (Stream<Path> s = Files.walk(res)) { xml = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
    Map<String, String> macros = new HashMap<>();
    // All macros are gathered before any file is rewritten, because a file in any directory may
    // use a macro defined in any values file; a later definition of a name replaces an earlier
    // one.
    for (Path f : xml)
      if (f.getParent().getFileName().toString().startsWith("values")) {
        Matcher m = MACRO.matcher(Files.readString(f));
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
      }
    for (Path f : xml) {
      String s = Files.readString(f), o = s;
      boolean values = f.getParent().getFileName().toString().startsWith("values");
      if (values) {
        // Definitions are removed once collected; their bodies live on only where @macro/
        // references are substituted below.
        s = MACRO.matcher(s).replaceAll("");
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // This and the next pattern cover format before or after name, and touch only attrs named
        // android:....
        s = s.replaceAll("(<attr\\s+)format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "$1$2");
        s = s.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        // Example: <dimen name="w">12.5%p</dimen> becomes <item name="w"
        // type="dimen">12.5%p</item>; values such as 4dp do not match and stay.
        s = s.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%p?)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
      } else {
        // Only in non-values files, and only where @id/ begins an attribute value; @+id/ lets a
        // reference come before the element that declares the id.
        s = s.replace("\"@id/", "\"@+id/");
      }
      // Up to five passes, so nested macros resolve: with a = @macro/b and b = @string/x, pass one
      // yields @macro/b and pass two @string/x. An unknown macro is left as written, and then only
      // the pass limit ends the loop.
      for (int i = 0; i < 5 && s.contains("@macro/"); i++) {
        Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        m.appendTail(sb);
        s = sb.toString();
      }
      if (!s.equals(o)) Files.writeString(f, s);
    }
  }

  // ---------- framework stub: post-API-29 android resources referenced by res/ ----------
  static final Pattern[] ANDROID_REFS = {
      Pattern.compile("@android:([a-z]+)/([A-Za-z0-9_.]+)"),
      Pattern.compile("\\?android:(?:(attr)/)?([A-Za-z0-9_.]+)"),
      Pattern.compile("\\sandroid:()([A-Za-z0-9_]+)\\s*="),
      Pattern.compile("name=\"android:()([A-Za-z0-9_]+)\"")};

  /**
   * Collects every android resource that the merged manifest and res files refer to, as type/name,
   * keeps those the installed framework res lacks, and packs them with their ids from
   * android-all's android.R into a small apk whose package is android.
   */
  static Path buildFrameworkStub(List<Path> resDirs, Path manifest) throws Exception {
    Set<String> used = new TreeSet<>();
    List<Path> files = new ArrayList<>(List.of(manifest));
    for (Path r : resDirs)
      try (Stream<Path> s = Files.walk(r)) { s.filter(f -> f.toString().endsWith(".xml")).forEach(files::add); }
    for (Path f : files) {
      String s = Files.readString(f);
      for (Pattern pat : ANDROID_REFS) {
        Matcher m = pat.matcher(s);
        while (m.find()) used.add((m.group(1) == null || m.group(1).isEmpty() ? "attr" : m.group(1)) + "/" + m.group(2));
      }
    }
    Set<String> known = new HashSet<>();
    // Parses aapt's resource dump of the framework res; if the dump fails, its output matches
    // nothing, known stays empty and every reference goes into the stub.
    Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+):")
        .matcher(runCapture(List.of(p.getProperty("aapt", "aapt"), "dump", "resources", p.getProperty("frameworkRes"))));
    while (m.find()) known.add(m.group(1));
    used.removeAll(known);
    used.remove("attr/");

    // The null parent keeps lookups inside the android-all jar, so android.R is read from it and
    // not from this tool's own classpath.
    ClassLoader cl = new URLClassLoader(new URL[]{Paths.get(p.getProperty("androidAll")).toUri().toURL()}, null);
    StringBuilder pub = new StringBuilder("<resources>\n"), defs = new StringBuilder("<resources>\n");
    List<String> missing = new ArrayList<>();
    for (String u : used) {
      String type = u.substring(0, u.indexOf('/')), name = u.substring(u.indexOf('/') + 1);
      Integer id = null;
      // One nested class per type; dots become underscores in field names, so style Theme.Foo
      // reads field Theme_Foo. A type or name the jar lacks goes to missing and gets no entry.
      try { id = cl.loadClass("android.R$" + type).getField(name.replace('.', '_')).getInt(null); }
      catch (ReflectiveOperationException e) { missing.add(u); continue; }
      // public.xml pins each resource to its android.R id, written as eight hex digits, so
      // references resolved against the stub carry those ids.
      pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
      // Each public entry gets a definition of its type with a placeholder value: a transparent
      // colour or drawable, 0dp, x, 0, false, or a bare item for other types.
      switch (type) {
        case "attr": defs.append("  <attr name=\"" + name + "\" format=\"" + attrFormat(name) + "\"/>\n"); break;
        case "color": case "drawable": defs.append("  <" + type + " name=\"" + name + "\">#00000000</" + type + ">\n"); break;
        case "dimen": defs.append("  <dimen name=\"" + name + "\">0dp</dimen>\n"); break;
        case "style": defs.append("  <style name=\"" + name + "\"/>\n"); break;
        case "string": defs.append("  <string name=\"" + name + "\">x</string>\n"); break;
        case "integer": defs.append("  <integer name=\"" + name + "\">0</integer>\n"); break;
        case "bool": defs.append("  <bool name=\"" + name + "\">false</bool>\n"); break;
        default: defs.append("  <item type=\"" + type + "\" name=\"" + name + "\"/>\n");
      }
    }
    if (!missing.isEmpty()) System.out.println("[aar] android resources unknown to both framework-res and android-all: " + missing);
    Path dir = target.resolve("framework-stub");
    deleteTree(dir);
    Files.createDirectories(dir.resolve("res/values"));
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"" + ANDROID_NS + "\" package=\"android\"/>\n");
    Files.writeString(dir.resolve("res/values/public.xml"), pub + "</resources>\n");
    Files.writeString(dir.resolve("res/values/stub.xml"), defs + "</resources>\n");
    Path apk = dir.resolve("framework-stub.apk");
    // -x has aapt build the stub with non-application ids, so the framework ids from public.xml
    // fit; no R output or assets are made for it.
    run(List.of(p.getProperty("aapt", "aapt"), "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()));
    // Counts every reference unknown to the framework res, less those android.R lacked.
    System.out.println("[aar] framework stub: " + (used.size() - missing.size()) + " resources");
    return apk;
  }

  static String attrFormat(String name) {
    // formats of the newer framework attrs seen in AndroidX/Material res; default is permissive
    if (name.equals("lStar")) return "float";
    return "reference|string|integer|boolean|color|float|dimension|fraction";
  }

  // ---------- R classes of the libraries: the symbols of each library's R.txt, with the app's ids ----------
  static void writeLibraryRClasses(List<Path> libDirs, String appPackage, Path appRtxt, Path gen) throws IOException {
    // Gives each library an R class holding exactly the symbols of its own R.txt, each with the
    // value aapt gave it in the app's R.txt, so library code and app resources agree on ids.
    Map<String, String> ids = new HashMap<>();   // "type name" -> "int ..." line of the app's R.txt
    // At most four fields keep a styleable array's spaced value whole: "int[] styleable Foo { 0x1,
    // 0x2 }" gives type styleable, name Foo and value "{ 0x1, 0x2 }".
    for (String l : Files.readAllLines(appRtxt)) { String[] f = l.split(" ", 4); ids.put(f[1] + " " + f[2], l); }
    // Seeded with the app package, whose R aapt already wrote, and grown per library, so two AARs
    // sharing a package get one R class, from the first.
    Set<String> done = new HashSet<>(Set.of(appPackage));
    for (Path d : libDirs) {
      Path rtxt = d.resolve("R.txt");
      if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
      String pkg = manifestPackage(d.resolve("AndroidManifest.xml"));
      if (!done.add(pkg)) continue;
      Map<String, StringBuilder> types = new TreeMap<>();
      for (String l : Files.readAllLines(rtxt)) {
        String[] f = l.split(" ", 4);
        // Lines with fewer than four fields are skipped.
        if (f.length < 4) continue;
        String app = ids.get(f[1] + " " + f[2]);
        if (app == null) continue;                   // e.g. only in a dropped -vNN dir
        String[] a = app.split(" ", 4);
        // Arrays are re-braced into a Java initializer; scalar values are copied as written.
        String value = a[0].equals("int[]") ? "{ " + a[3].replaceAll("[{}]", "").trim() + " }" : a[3];
        types.computeIfAbsent(f[1], k -> new StringBuilder())
            .append("    public static ").append(a[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
      }
      StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
      // The TreeMap orders the nested classes by type name.
      types.forEach((t, b) -> src.append("  public static final class ").append(t).append(" {\n").append(b).append("  }\n"));
      Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, src.append("}\n"));
    }
  }

  // ---------- manifest merge (enough for libraries' components and meta-data) ----------
  static void mergeManifests(Path appManifest, List<Path> libDirs, String appPackage, Path out) throws Exception {
    // Namespace awareness lets getAttributeNS find android: and tools: attributes; the app
    // manifest is the base, library elements are added into it, and the result goes to out.
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    Document doc = f.newDocumentBuilder().parse(appManifest.toFile());
    Element root = doc.getDocumentElement();
    Element app = firstChild(root, "application");
    // A manifest without <application> gets an empty one, so library components have a place.
    if (app == null) { app = doc.createElement("application"); root.appendChild(app); }
    Set<String> removed = new HashSet<>();
    for (Element e : children(app))
      if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) { removed.add(key(e, appPackage)); app.removeChild(e); }
    for (Path d : libDirs) {
      Path mf = d.resolve("AndroidManifest.xml");
      if (!Files.exists(mf)) continue;
      // Placeholders take the app package before parsing: ${applicationId}.init becomes
      // <package>.init.
      String xml = Files.readString(mf).replace("${applicationId}", appPackage);
      Document ld = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
      Element lroot = ld.getDocumentElement();
      String libPackage = lroot.getAttribute("package");
      for (Element e : children(lroot)) {
        // The library's uses-sdk is dropped; the app's own stays.
        if (e.getTagName().equals("uses-sdk")) continue;
        if (e.getTagName().equals("application")) {
          NamedNodeMap attrs = e.getAttributes();
          for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            // Only android: attributes the app's <application> lacks are copied, so the app's
            // values win, and among libraries the first to set one wins.
            if (ANDROID_NS.equals(a.getNamespaceURI()) && !app.hasAttributeNS(ANDROID_NS, a.getLocalName()))
              app.setAttributeNS(ANDROID_NS, "android:" + a.getLocalName(), a.getValue());
          }
          for (Element c : children(e)) mergeInto(doc, app, c, libPackage, removed);
        } else {
          // Other top-level library elements go straight under the manifest root.
          mergeInto(doc, root, e, libPackage, removed);
        }
      }
    }
    // Runs after merging, so tools: attributes brought in by libraries are removed too.
    stripTools(root);
    root.removeAttribute("xmlns:tools");
    Files.createDirectories(out.getParent());
    var t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(doc), new StreamResult(out.toFile()));
  }

  /**
   * Adds lib under parent unless it was removed; an element with the same tag and android:name is
   * not replaced but gets lib's children merged into it, so its attributes stay and only new
   * children are added. Elements without android:name are always appended.
   */
  static void mergeInto(Document doc, Element parent, Element lib, String libPackage, Set<String> removed) {
    String name = lib.getAttributeNS(ANDROID_NS, "name");
    // Relative component names take the library's package in place, so .Svc in package lib.x
    // becomes lib.x.Svc before keys are compared.
    if (name.startsWith(".") && COMPONENTS.contains(lib.getTagName()))
      lib.setAttributeNS(ANDROID_NS, "android:name", libPackage + name);
    String k = key(lib, null);
    // A library's own tools:node="remove" drops that element rather than adding it.
    if (removed.contains(k) || "remove".equals(lib.getAttributeNS(TOOLS_NS, "node"))) return;
    Element existing = null;
    if (!lib.getAttributeNS(ANDROID_NS, "name").isEmpty())
      for (Element e : children(parent)) if (key(e, null).equals(k)) { existing = e; break; }
    // importNode copies the element into doc, since a node from the library's document cannot be
    // appended to another document.
    if (existing == null) { parent.appendChild(doc.importNode(lib, true)); return; }
    for (Element c : children(lib)) mergeInto(doc, existing, c, libPackage, removed);
  }

  static final Set<String> COMPONENTS = Set.of("activity", "activity-alias", "service", "receiver", "provider");

  /**
   * Key "tag|name": with pkg a.b, an activity named .Main gives "activity|a.b.Main", and one with
   * no name gives "activity|".
   */
  static String key(Element e, String pkg) {
    String n = e.getAttributeNS(ANDROID_NS, "name");
    if (pkg != null && n.startsWith(".")) n = pkg + n;
    return e.getTagName() + "|" + n;
  }

  static void stripTools(Element e) {
    NamedNodeMap attrs = e.getAttributes();
    // Goes backwards because removing an attribute shifts the indexes of those after it.
    for (int i = attrs.getLength() - 1; i >= 0; i--) {
      Attr a = (Attr) attrs.item(i);
      if (TOOLS_NS.equals(a.getNamespaceURI()) || "xmlns:tools".equals(a.getName())) e.removeAttributeNode(a);
    }
    for (Element c : children(e)) stripTools(c);
  }

  /**
   * A copy of the child elements, so callers may remove or append children while looping over it.
   */
  static List<Element> children(Element e) {
    List<Element> l = new ArrayList<>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
    return l;
  }

  static Element firstChild(Element e, String tag) {
    for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
    return null;
  }

  static String manifestPackage(Path mf) throws IOException {
    // First package="..." in the raw text, or null when there is none.
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(mf));
    return m.find() ? m.group(1) : null;
  }

  // ---------- utils ----------
  static List<Path> readList(Path f) throws IOException {
    // A missing file gives an empty list; entries are split by the platform path separator and
    // only .aar paths are kept, so an empty file yields nothing.
    if (!Files.exists(f)) return List.of();
    return Arrays.stream(Files.readString(f).trim().split(File.pathSeparator))
        .filter(s -> s.endsWith(".aar")).map(Paths::get).collect(Collectors.toList());
  }

  static boolean hasFiles(Path d) throws IOException {
    // True when a regular file exists at any depth; empty subdirectories alone give false.
    try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
  }

  /**
   * Merges from into to, creating directories and replacing files; a missing from is skipped.
   */
  static void copyTree(Path from, Path to) throws IOException {
    if (!Files.isDirectory(from)) return;
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.collect(Collectors.toList())) {
        // Resolved from a string, so from and to may lie on different file systems.
        Path t = to.resolve(from.relativize(f).toString());
        // walk lists a directory before its contents, so each directory exists before files are
        // copied into it.
        if (Files.isDirectory(f)) Files.createDirectories(t);
        else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) {
      // Reverse order puts a path before its parent ("a/b" sorts after "a"), so every directory is
      // already empty when it is deleted.
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }

  static void run(List<String> cmd) throws Exception {
    // stderr is merged and read fully before waitFor, so the process cannot stall on a full pipe
    // while this waits.
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = pr.waitFor();
    // Drops blank lines and a few known aapt warnings; everything else is printed.
    String shown = out.lines().filter(l -> !l.isBlank() && !l.contains("has no default translation")
        && !l.startsWith("ResourceType W") && !l.startsWith("warning: Package not found for resource #01"))
        .collect(Collectors.joining("\n"));
    if (!shown.isEmpty()) System.out.println(shown);
    // The output is printed before a failure, which then names the exit code and the full command.
    if (rc != 0) throw new IllegalStateException("exit " + rc + ": " + String.join(" ", cmd));
  }

  static String runCapture(List<String> cmd) throws Exception {
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The exit code is ignored; the caller gets whatever was printed.
    pr.waitFor();
    return out;
  }
}

package com.obviro.nvcore.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Finds the web application's classes that carry the framework's annotations
 * ({@code com.obviro.nvcore.config.annotations}): it walks the folder or jar that holds the
 * application's classes (the one holding this class), picks the class files that refer to one of
 * those annotations and loads them, once.
 */
public final class AppClasses {
    private static final Log LOG = LogFactory.getLog(AppClasses.class);

    /** Descriptor prefix of the framework's annotations in a class file. */
    private static final String ANNOTATIONS = "Lcom/obviro/nvcore/config/annotations/";

    /**
     * Filled once on first use and never rescanned; classes added later are not seen.
     */
    private static List<Class<?>> classes;

    private AppClasses() {
    }

    /**
     * @return the application's classes annotated with the framework annotation, by class name
     */
    public static List<Class<?>> annotatedWith(Class<? extends Annotation> annotation) {
        List<Class<?>> result = new ArrayList<Class<?>>();
        for (Class<?> c : classes()) {
            // Result keeps the sorted class-name order of the scan.
            if (c.isAnnotationPresent(annotation)) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Synchronized so that concurrent first calls scan only once and all see the same list.
     */
    private static synchronized List<Class<?>> classes() {
        if (classes == null) {
            List<Class<?>> found = new ArrayList<Class<?>>();
            ClassLoader loader = AppClasses.class.getClassLoader();
            for (String name : scan(loader)) {
                try {
                    // initialize=false loads the class without running its static initializers
                    // during the scan.
                    found.add(Class.forName(name, false, loader));
                } catch (ClassNotFoundException e) {
                    LOG.warn("Cannot load " + name + ": " + e);
                } catch (LinkageError e) {
                    LOG.warn("Cannot load " + name + ": " + e);
                }
            }
            classes = Collections.unmodifiableList(found);
        }
        return classes;
    }

    /**
     * @return the sorted names of the classes, beside this one, whose class file refers to a
     *         framework annotation
     */
    private static List<String> scan(ClassLoader loader) {
        // Resource path of this class, e.g. "com/obviro/nvcore/config/AppClasses.class"; its
        // location shows where the application's classes are.
        String self = AppClasses.class.getName().replace('.', '/') + ".class";
        URL url = loader.getResource(self);
        List<String> names = new ArrayList<String>();
        try {
            if ("file".equals(url.getProtocol())) {
                String path = new File(url.toURI()).getPath();
                // Strips that resource path to leave the classes root, e.g.
                // "/app/WEB-INF/classes"; path and resource have the same length on every
                // platform, as only the separator differs.
                File root = new File(path.substring(0, path.length() - self.length()));
                // The +1 skips the separator after the root, so relative paths start with the
                // package.
                scanFolder(root, root.getPath().length() + 1, names);
            } else if ("jar".equals(url.getProtocol())) {
                // In a jar, every entry of that jar is scanned, not only this package.
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    JarEntry entry = e.nextElement();
                    if (entry.getName().endsWith(".class")) {
                        InputStream in = jar.getInputStream(entry);
                        try {
                            check(entry.getName(), IOUtils.toByteArray(in), names);
                        } finally {
                            in.close();
                        }
                    }
                }
            } else {
                // Other protocols (e.g. virtual file systems of some servers) are not scanned.
                throw new IllegalStateException("Cannot scan the classes at " + url);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan the classes at " + url, e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the classes at " + url, e);
        }
        // Sorting makes the load order, and so the order of annotatedWith, independent of file
        // system or jar order.
        Collections.sort(names);
        return names;
    }

    private static void scanFolder(File folder, int rootLength, List<String> names) throws IOException {
        File[] files = folder.listFiles();
        // listFiles gives null for an unreadable folder, which is then skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(file, rootLength, names);
            } else if (file.getName().endsWith(".class")) {
                InputStream in = new FileInputStream(file);
                try {
                    check(file.getPath().substring(rootLength).replace(File.separatorChar, '/'),
                            IOUtils.toByteArray(in), names);
                } finally {
                    in.close();
                }
            }
        }
    }

    private static void check(String path, byte[] classFile, List<String> names) {
        // ISO-8859-1 maps each byte to one char, so the ASCII descriptor in the constant pool
        // matches byte for byte without decoding the class file.
        if (new String(classFile, StandardCharsets.ISO_8859_1).contains(ANNOTATIONS)
                && !path.startsWith("com/obviro/nvcore/config/annotations/")) {
            // E.g. "com/x/Outer$Inner.class" becomes "com.x.Outer$Inner", the binary name
            // Class.forName expects.
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}

package com.obviro.nvcore.msg;

import com.obviro.common.binder.AbstractModule;
import com.obviro.common.binder.Factory;
import com.obviro.common.binder.IProvider;
import com.obviro.common.binder.Key;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.faces.context.FacesContext;

/**
 * The texts of a {@code localization/*.properties} bundle, in the locale of the current view. The
 * bundles are had from {@link Factory}: {@code getInstance(IMessages.class, bundleName)} for a
 * named one, {@code getInstance(IMessages.class)} for the application bundle.
 */
public class Messages implements IMessages, Serializable {
    private static final long serialVersionUID = 1L;

    /** Folder of the bundles on the class path. */
    public static final String FOLDER = "localization";
    /** Application bundle when none is registered under "*". */
    public static final String DEFAULT_BUNDLE = FOLDER + ".messages";

    /**
     * Only the name is kept; the bundle is looked up on each call, so one instance serves every
     * locale and serializes as just its name.
     */
    private final String bundleName;

    public Messages(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getBundleName() {
        return bundleName;
    }

    @Override
    public String get(String key) {
        // With no arguments the text is not passed through MessageFormat, so apostrophes and
        // braces come back as written.
        String text = fetch(key);
        return text != null ? text : key;
    }

    @Override
    public String get(String category, String key) {
        return get(category + "." + key);
    }

    @Override
    public String get(String key, Object[] parts) {
        // Null or no parts leave the bare key; ("menu", {"file", 2}) looks up menu.file.2.
        StringBuilder full = new StringBuilder(key);
        for (int i = 0; parts != null && i < parts.length; i++) {
            full.append('.').append(parts[i]);
        }
        return get(full.toString());
    }

    @Override
    public String get(String category, int msg) {
        return get(category + "." + msg);
    }

    @Override
    public String get(String category, String key, String... args) {
        String text = fetch(category + "." + key, args);
        // On a miss the arguments are dropped and category.key comes back unfilled.
        return text != null ? text : category + "." + key;
    }

    @Override
    public String get(String category, int msg, String... args) {
        return get(category, String.valueOf(msg), args);
    }

    @Override
    public String fetch(String key, String... args) {
        ResourceBundle bundle = getBundle();
        // Checked first because getString throws for an absent key and containsKey throws on null.
        if (key == null || !bundle.containsKey(key)) {
            return null;
        }
        String text = bundle.getString(key);
        // MessageFormat's quoting applies only here: a single apostrophe is dropped when arguments
        // are given but kept when there are none.
        return args == null || args.length == 0 ? text : MessageFormat.format(text, (Object[]) args);
    }

    @Override
    public String fetchWithDefault(String key, String defaultValue) {
        String text = fetch(key);
        return text != null ? text : defaultValue;
    }

    @Override
    public ResourceBundle getBundle() {
        try {
            // Loaded through this class's loader, so the bundles must be visible to it; the locale
            // is that of the current request.
            return ResourceBundle.getBundle(bundleName, locale(), Messages.class.getClassLoader());
        } catch (MissingResourceException e) {
            // A missing bundle answers nothing, so get returns the key and fetch returns null.
            return EMPTY;
        }
    }

    /**
     * Shared empty bundle; it has no entries, so every containsKey on it is false.
     */
    private static final ResourceBundle EMPTY = new ListResourceBundle() {
        @Override
        protected Object[][] getContents() {
            return new Object[0][];
        }
    };

    /**
     * View locale first, then the request locale, then the JVM default, which is the only one used
     * outside a faces request.
     */
    private static Locale locale() {
        FacesContext fc = FacesContext.getCurrentInstance();
        if (fc != null) {
            if (fc.getViewRoot() != null && fc.getViewRoot().getLocale() != null) {
                return fc.getViewRoot().getLocale();
            }
            if (fc.getExternalContext().getRequestLocale() != null) {
                return fc.getExternalContext().getRequestLocale();
            }
        }
        return Locale.getDefault();
    }

    /*
     * Bindings
     */

    /**
     * Binds every bundle of the {@link #FOLDER} on the class path under its name, and the
     * application bundle unnamed.
     */
    public static void bindAll() {
        // The named bundles are bound before the unnamed provider, which hands out one of them by
        // name.
        List<String> names = findBundles();
        bind(names.toArray(new String[names.size()]));
        Factory.loadModules(new AbstractModule() {
            @Override
            protected void configure() {
                bind(IMessages.class).toProvider(new IProvider<IMessages>() {
                    @Override
                    public IMessages get() {
                        // The name is read from the registry each time the provider is asked, not
                        // when it is bound. The chosen name must already be bound, either by the
                        // folder scan or by Registry.register.
                        String name = Registry.getValue(RegistryType.MESSAGE_BUNDLE, Registry.APP_KEY);
                        return Factory.getInstance(IMessages.class, name != null ? name : DEFAULT_BUNDLE);
                    }
                });
            }
        });
    }

    /**
     * Binds the bundles not bound yet under their names.
     */
    public static void bind(String... bundleNames) {
        // Keeps the names of this call once each, so a repeated name does not bind twice.
        final List<String> names = new ArrayList<String>();
        for (String name : bundleNames) {
            // Null names and names that already have a binding are skipped.
            if (name != null && !names.contains(name)
                    && !Factory.getBindings().containsKey(Key.get(IMessages.class, name))) {
                names.add(name);
            }
        }
        // Nothing new to bind, so no module is loaded.
        if (names.isEmpty()) {
            return;
        }
        Factory.loadModules(new AbstractModule() {
            @Override
            protected void configure() {
                for (String name : names) {
                    // One instance per bundle name.
                    bind(IMessages.class).as(name).toInstance(new Messages(name));
                }
            }
        });
    }

    /**
     * @return the names ({@code localization.x}) of the property files in the {@link #FOLDER}
     */
    static List<String> findBundles() {
        List<String> names = new ArrayList<String>();
        try {
            // Every class-path root holding the folder is returned, directories and jars alike, so
            // their files are merged.
            Enumeration<URL> folders = Messages.class.getClassLoader().getResources(FOLDER);
            while (folders.hasMoreElements()) {
                URL url = folders.nextElement();
                // Roots under any other protocol are skipped without error.
                if ("file".equals(url.getProtocol())) {
                    // toURI decodes escaped characters such as %20 in the path; list gives null
                    // when the folder cannot be read.
                    String[] files = new File(url.toURI()).list();
                    for (int i = 0; files != null && i < files.length; i++) {
                        addBundle(names, files[i]);
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    // The scan goes over every entry of the jar, not just the folder.
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                        String entry = e.nextElement().getName();
                        // Only direct children count: localization/a.properties gives a name,
                        // localization/sub/a.properties does not.
                        if (entry.startsWith(FOLDER + "/") && entry.indexOf('/', FOLDER.length() + 1) < 0) {
                            addBundle(names, entry.substring(FOLDER.length() + 1));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A failing root stops the whole scan, and with it bindAll.
            throw new IllegalStateException("Cannot list the message bundles", e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Cannot list the message bundles", e);
        }
        return names;
    }

    private static void addBundle(List<String> names, String file) {
        if (file.endsWith(".properties")) {
            // messages.properties gives localization.messages; a locale file such as
            // messages_de.properties gives its own name, localization.messages_de.
            String name = FOLDER + "." + file.substring(0, file.length() - ".properties".length());
            // A file found in several roots is listed once.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
    }
}

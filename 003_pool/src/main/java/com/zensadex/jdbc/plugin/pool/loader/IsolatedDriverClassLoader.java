package com.zensadex.jdbc.plugin.pool.loader;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads one driver jar. Classes of the isolated packages are looked up in the jar first, so each
 * driver version keeps its own copy of them; all other classes go to the parent first.
 */
public class IsolatedDriverClassLoader extends URLClassLoader {

    private static final Logger log = LoggerFactory.getLogger(IsolatedDriverClassLoader.class);

    private final Set<String> isolatedPackages;

    public IsolatedDriverClassLoader(URL[] urls, ClassLoader parent, Set<String> isolatedPackages) {
        super(urls, parent);
        this.isolatedPackages = isolatedPackages == null ? Set.of() : isolatedPackages;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isolatedPackages.stream().noneMatch(name::startsWith)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                try {
                    loaded = findClass(name);
                } catch (ClassNotFoundException e) {
                    loaded = super.loadClass(name, false);
                }
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    /**
     * Closes the jar, so the loader and its classes can be collected once no driver uses them.
     */
    public void unload() {
        try {
            close();
        } catch (IOException e) {
            log.warn("Failed to close driver class loader: {}", e.getMessage());
        }
    }
}

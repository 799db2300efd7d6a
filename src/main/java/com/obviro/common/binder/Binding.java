package com.obviro.common.binder;

/**
 * One binding of a {@link Key} to what serves it: an implementation class (a new instance per
 * lookup, or one shared instance when bound as a singleton), a given instance, or a provider.
 * Modules set it up through {@link AbstractModule}; {@link Factory} resolves it.
 */
public final class Binding<T> {

    enum Scope {
        /** a new instance for every lookup */
        NONE,
        /** one instance, made on the first lookup */
        SINGLETON,
        /** one instance, made when the module is loaded */
        EAGER
    }

    private Key<T> key;
    private Class<? extends T> implementation;
    private Class<? extends IProvider<? extends T>> providerClass;
    private IProvider<? extends T> provider;
    private T instance;
    private Scope scope = Scope.NONE;
    /** whether instance or provider has had its fields injected */
    private boolean injected;

    Binding(Key<T> key) {
        this.key = key;
    }

    Key<T> getKey() {
        return key;
    }

    void setKey(Key<T> key) {
        this.key = key;
    }

    void setImplementation(Class<? extends T> implementation) {
        this.implementation = implementation;
    }

    void setInstance(T instance) {
        this.instance = instance;
    }

    void setProvider(IProvider<? extends T> provider) {
        this.provider = provider;
    }

    void setProviderClass(Class<? extends IProvider<? extends T>> providerClass) {
        this.providerClass = providerClass;
    }

    void setScope(Scope scope) {
        this.scope = scope;
    }

    boolean isEager() {
        return scope == Scope.EAGER;
    }

    /**
     * @return the instance this binding serves now
     */
    T get() {
        // An unscoped class binding needs no lock: each lookup builds and injects a new instance.
        if (instance == null && provider == null && providerClass == null && scope == Scope.NONE) {
            return Factory.create(implementationClass());
        }
        IProvider<? extends T> p;
        synchronized (this) {
            // A given instance is injected once, on its first lookup rather than when bound, so
            // its fields see every module loaded by then.
            if (instance != null) {
                if (!injected) {
                    Factory.inject(instance);
                    injected = true;
                }
                return instance;
            }
            if (provider == null && providerClass == null) {
                // a singleton, made once
                instance = Factory.create(implementationClass());
                injected = true;
                return instance;
            }
            if (provider == null) {
                // Made once under the lock; create() also injects it.
                provider = Factory.create(providerClass);
                injected = true;
            } else if (!injected) {
                Factory.inject(provider);
                injected = true;
            }
            p = provider;
        }
        // The provider is asked outside the lock, so a slow provider does not hold up other
        // lookups of this binding.
        try {
            return p.get();
        } catch (RuntimeException e) {
            // Every unchecked exception of the provider, a ConfigurationException included, comes
            // out wrapped with this key.
            throw new ConfigurationException("Provider for " + key + " failed", e);
        }
    }

    private Class<? extends T> implementationClass() {
        // With no implementation set, the bound type builds itself.
        return implementation != null ? implementation : key.getType();
    }

    @Override
    public String toString() {
        return key + " -> " + (instance != null ? instance
                : provider != null ? provider
                : providerClass != null ? providerClass.getName()
                : implementationClass().getName()) + " (" + scope + ")";
    }
}

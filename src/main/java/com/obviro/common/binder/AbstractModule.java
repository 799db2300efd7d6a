package com.obviro.common.binder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the modules: {@link #configure()} declares the bindings with
 * {@code bind(Type.class).as(name).to(Impl.class).asSingleton()} and its variants.
 */
public abstract class AbstractModule implements IModule {

    private List<Binding<?>> bindings;

    /**
     * Declares this module's bindings through {@link #bind(Class)}.
     */
    protected abstract void configure();

    /**
     * Synchronized because the list under construction lives in a field. Two threads configuring
     * at once would otherwise mix their bindings into one list.
     */
    @Override
    public synchronized List<Binding<?>> bindings() {
        // A fresh list on every call, so each call runs configure() again and yields new Binding
        // objects. A singleton made from one result is not shared with another.
        bindings = new ArrayList<Binding<?>>();
        try {
            configure();
            return bindings;
        } finally {
            // Cleared even when configure() throws. A builder or bind() call kept for later then
            // fails rather than adding to a list already returned.
            bindings = null;
        }
    }

    /**
     * Starts a binding of the given type, unnamed until {@link BindingBuilder#as(Object)} names it.
     */
    protected <T> BindingBuilder<T> bind(Class<T> type) {
        if (bindings == null) {
            throw new ConfigurationException("bind() is only allowed inside configure()");
        }
        // Until a target is given, the binding builds the bound type itself, so bind(Impl.class)
        // alone serves Impl.
        Binding<T> binding = new Binding<T>(Key.get(type));
        bindings.add(binding);
        return new BindingBuilder<T>(binding);
    }

    /**
     * Names a binding and gives its target.
     */
    public static final class BindingBuilder<T> {

        private final Binding<T> binding;

        BindingBuilder(Binding<T> binding) {
            this.binding = binding;
        }

        /**
         * Names the binding; it is then found by {@code Factory.getNamedInstance(type, name)}.
         */
        public BindingBuilder<T> as(Object name) {
            // Keeps the type and replaces only the name. A second as() keeps the last name, and
            // as(null) makes the binding unnamed again.
            binding.setKey(Key.get(binding.getKey().getType(), name));
            return this;
        }

        /**
         * Binds to an implementation class: a new instance for every lookup unless a scope is given.
         */
        public ScopeBuilder to(Class<? extends T> implementation) {
            binding.setImplementation(implementation);
            return new ScopeBuilder(binding);
        }

        /**
         * Binds to the given instance, which every lookup returns.
         */
        public void toInstance(T instance) {
            if (instance == null) {
                throw new ConfigurationException("Null instance bound for " + binding.getKey());
            }
            binding.setInstance(instance);
        }

        /**
         * Binds to a provider class; one provider is made and asked on every lookup.
         */
        public void toProvider(Class<? extends IProvider<? extends T>> providerClass) {
            binding.setProviderClass(providerClass);
        }

        /**
         * Binds to the given provider, asked on every lookup.
         */
        public void toProvider(IProvider<? extends T> provider) {
            binding.setProvider(provider);
        }
    }

    /**
     * Gives a binding made with {@code to(...)} its scope.
     */
    public static final class ScopeBuilder {

        private final Binding<?> binding;

        ScopeBuilder(Binding<?> binding) {
            this.binding = binding;
        }

        /**
         * One shared instance, made on the first lookup.
         */
        public void asSingleton() {
            binding.setScope(Binding.Scope.SINGLETON);
        }

        /**
         * One shared instance, made when the module is loaded.
         */
        public void asEagerSingleton() {
            binding.setScope(Binding.Scope.EAGER);
        }
    }
}

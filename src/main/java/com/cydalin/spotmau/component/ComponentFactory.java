/*
 * Supplies the component manager: a synchronized registry that keeps core components by key class
 * and one dependency per key. On attach it drives each stored component through initialize,
 * attachContext, notifyReady and loadComponent against a shared ComponentContext, whose components
 * list it rebuilds in dependency order. detach undoes the context side with onDetach, while the
 * stored components stay for the next attach.
 */
package com.cydalin.spotmau.component;

import com.cydalin.spotmau.corecomponent.api.Component;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.corecomponent.api.ComponentManager;
import com.cydalin.spotmau.corecomponent.api.CoreComponent;
import com.cydalin.spotmau.corecomponent.api.ServiceComponent;
import com.cydalin.spotmau.coredev.api.DeviceEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the ComponentManager behind ComponentRegistry.
 */
public class ComponentFactory {

    /**
     * Each call returns a new, empty manager, so nothing is shared between calls.
     */
    public static ComponentManager create() {
        return new DefaultComponentManager();
    }

    /**
     * Keeps the components by the interface they were added under, in the order they were added.
     * A binding makes a component wait for the one it depends on: attach hands the context to the
     * dependency first. attach runs initialize on all (where they declare their bindings), then
     * attachContext, notifyReady (Notifiable components) and loadComponent, each step in that order.
     */
    static class DefaultComponentManager implements ComponentManager {
        /**
         * The insertion order of this map sets the order of initialize and the order in which
         * attachInOrder starts its visits.
         */
        private final Map<Class<? extends CoreComponent>, CoreComponent> components = new LinkedHashMap<>();
        /**
         * The key waits for the value. There is one dependency per key, and a later bindComponent
         * for the same key replaces it.
         */
        private final Map<Class<? extends CoreComponent>, Class<? extends CoreComponent>> dependencies = new LinkedHashMap<>();
        /**
         * Holds the context of the last attach; while it is non-null, addComponent attaches a new
         * component at once.
         */
        private ComponentContext context;

        @Override
        public synchronized void attach(ComponentContext context) {
            this.context = context;
            // Starts a fresh list, so components from an earlier attach are dropped before this
            // pass.
            context.components = new ArrayList<Component>();
            // The loops run over copies, so initialize can add components or bindings without a
            // ConcurrentModificationException.
            for (CoreComponent component : new ArrayList<>(components.values())) {
                component.initialize();
            }
            List<Class<? extends CoreComponent>> done = new ArrayList<>();
            // Example: with A bound to B and both stored, visiting A attaches B and then A, giving
            // context.components [B, A]; the later visit of B is skipped.
            for (Class<? extends CoreComponent> clz : new ArrayList<>(components.keySet())) {
                attachInOrder(clz, done);
            }
            for (Component component : context.components) {
                if (component instanceof DeviceEventListener.Notifiable) {
                    ((DeviceEventListener.Notifiable) component).notifyReady();
                }
            }
            for (Component component : context.components) {
                ((CoreComponent) component).loadComponent(context);
            }
        }

        private void attachInOrder(Class<? extends CoreComponent> clz, List<Class<? extends CoreComponent>> done) {
            if (done.contains(clz)) {
                return;
            }
            // Marked before recursing, so a cycle such as A to B to A ends instead of recursing
            // forever.
            done.add(clz);
            Class<? extends CoreComponent> dependency = dependencies.get(clz);
            if (dependency != null) {
                attachInOrder(dependency, done);
            }
            CoreComponent component = components.get(clz);
            // A dependency class with no stored component is only marked done.
            if (component != null) {
                component.attachContext(context);
                context.components.add(component);
            }
        }

        @Override
        public synchronized void detach(ComponentContext context) {
            // Forgets only its own context; a different context still gets onDetach on its list.
            if (this.context == context) {
                this.context = null;
            }
            if (context.components != null) {
                for (Component component : context.components) {
                    if (component instanceof CoreComponent) {
                        ((CoreComponent) component).onDetach(context);
                    }
                }
                // The stored components and bindings stay, so a later attach reuses them.
                context.components.clear();
            }
        }

        @Override
        public synchronized void clearAll() {
            components.clear();
            dependencies.clear();
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <E extends CoreComponent> E getComponent(Class<? extends CoreComponent> clz) {
            // Returns null for an unknown key. Because the cast is unchecked, a wrong E fails with
            // a ClassCastException at the caller's assignment.
            return (E) components.get(clz);
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <E extends CoreComponent> List<E> listComponents(Class<? extends E> component) {
            List<E> result = new ArrayList<>();
            for (CoreComponent c : components.values()) {
                // Matched by type, not by key, so a component shows up under every supertype it
                // implements, in insertion order.
                if (component.isInstance(c)) {
                    result.add((E) c);
                }
            }
            return result;
        }

        @Override
        public synchronized void bindComponent(Class<? extends CoreComponent> baseCompInterface,
                                               Class<? extends CoreComponent> derivedComponet) {
            dependencies.put(baseCompInterface, derivedComponet);
        }

        @Override
        public synchronized void removeComponent(Class<? extends ServiceComponent> componentClass) {
            // Drops only its own entry and binding; it stays in context.components, and bindings
            // that point to it remain.
            components.remove(componentClass);
            dependencies.remove(componentClass);
        }

        /**
         * A component added after attach gets the context at once.
         */
        @Override
        public synchronized void addComponent(Class<? extends CoreComponent> clz, CoreComponent component) {
            components.put(clz, component);
            if (context != null) {
                component.initialize();
                component.attachContext(context);
                if (component instanceof DeviceEventListener.Notifiable) {
                    ((DeviceEventListener.Notifiable) component).notifyReady();
                }
                component.loadComponent(context);
                // Unlike attach, the component joins the list only after loadComponent, and its
                // bindings are not consulted.
                context.components.add(component);
            }
        }
    }
}

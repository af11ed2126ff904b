/*
 * Static facade that forwards every call unchanged to one ComponentManager, so callers anywhere
 * can reach the components without holding a manager themselves.
 */
package com.cydalin.spotmau.corecomponent.api;

import java.util.List;

public class ComponentRegistry {
	/**
	 * Built once on first use of this class by ComponentFactory.create(); every static method
	 * shares it and nothing here replaces it.
	 */
	private static final ComponentManager instance = com.cydalin.spotmau.component.ComponentFactory
			.create();

	public static void attach(final ComponentContext context) {
		instance.attach(context);
	}

	public static void detach(final ComponentContext context) {
		instance.detach(context);
	}

	public static void clearAll() {
		instance.clearAll();
	}

	public static <E extends CoreComponent> E getComponent(
			final Class<? extends CoreComponent> clz) {
		return instance.getComponent(clz);
	}

	public static <E extends CoreComponent> List<E> listComponents(
			final Class<? extends E> clz) {
		return instance.listComponents(clz);
	}

	public static void bindComponent(final Class<? extends CoreComponent> clz,
			final Class<? extends CoreComponent> componentClz) {
		instance.bindComponent(clz, componentClz);
	}

	public static void removeComponent(
			final Class<? extends ServiceComponent> clz) {
		instance.removeComponent(clz);
	}

	public static void addComponent(final Class<? extends CoreComponent> clz,
			final CoreComponent component) {
		instance.addComponent(clz, component);
	}
}

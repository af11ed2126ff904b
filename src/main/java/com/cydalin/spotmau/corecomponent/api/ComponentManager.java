/*
 * Declares how core components are managed: attaching or detaching a context, fetching one or
 * listing several by class, binding an interface class to an implementation class, and adding,
 * removing or clearing entries.
 */
package com.cydalin.spotmau.corecomponent.api;

import java.util.List;

public interface ComponentManager {

	void attach(ComponentContext context);

	void detach(ComponentContext context);

	void clearAll();

	<E extends CoreComponent> E getComponent(
			Class<? extends CoreComponent> clz);

	<E extends CoreComponent> List<E> listComponents(
			Class<? extends E> component);

	void bindComponent(Class<? extends CoreComponent> baseCompInterface,
			Class<? extends CoreComponent> derivedComponet);

	void removeComponent(Class<? extends ServiceComponent> componentClass);

	void addComponent(Class<? extends CoreComponent> clz,
			CoreComponent component);
}

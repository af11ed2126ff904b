package com.cydalin.spotmau.corecomponent.api;

/**
 * Components kept by ComponentManager; attachContext hands each one a ComponentContext.
 */
public interface CoreComponent extends Component {

	void attachContext(ComponentContext context);

	void initialize();

	/**
	 * Called once every component has had attachContext, to start what the component runs.
	 */
	default void loadComponent(ComponentContext context) {
	}

	/**
	 * Called when the context this component was attached to is detached.
	 */
	default void onDetach(ComponentContext context) {
	}

}

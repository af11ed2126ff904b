/*
 * Connects the component registry to the UserManager singleton. Attaching a context stores it and
 * then runs onCreate and onLoad, in that order; onLoad initializes UserManager with the app
 * context and App's config. The user getters delegate to UserManager, and detaching runs
 * onDestroy.
 */
package com.cydalin.spotmau.user;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.api.UserComponent;

public class UserComponentImpl implements UserComponent {
    private ComponentContext context;

    /**
     * The registry runs initialize before it attaches the context, so loading waits for the
     * context: onCreate, then onLoad.
     */
    @Override
    public void attachContext(ComponentContext context) {
        this.context = context;
        onCreate(context);
        onLoad(context);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void onDetach(ComponentContext context) {
        onDestroy();
    }

    @Override
    public User getUser() {
        return UserManager.getInstance().getCurrentUser();
    }

    @Override
    public UserManager getUserManager() {
        return UserManager.getInstance();
    }

    public void onCreate(ComponentContext context) {

    }

    public void onLoad(ComponentContext context) {
        SpLogger.logDebug("UserComponent", "user component load");
        // This needs the context's appModule, so it runs only from attachContext; a null context
        // here would throw a NullPointerException.
        UserManager.getInstance().init(context.appModule.getAppContext(), App.getInstance().getConfig());
    }

    public void onDestroy() {

    }

    @Override
    public int getCurrentUserId() {
        return UserManager.getInstance().getCurrentUserId();
    }
}

package com.cydalin.spotmau.user.api;

import com.cydalin.spotmau.corecomponent.api.ServiceComponent;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.bean.User;

/**
 * Exposes the current user, the current user's id and the UserManager as a service component.
 */
public interface UserComponent extends ServiceComponent {
    int getCurrentUserId();

    User getUser();

    UserManager getUserManager();
}

package com.cydalin.spotmau.user.api;

import com.cydalin.spotmau.corecomponent.api.ServiceComponent;
import com.cydalin.spotmau.user.UserManager;
import com.cydalin.spotmau.user.bean.User;

/**
 * Exposes the current user, an int state code and the UserManager as a service component.
 */
public interface UserComponent extends ServiceComponent {
    int getUserState();

    User getUser();

    UserManager getUserManager();
}

package com.cydalin.spotmau.user;

import com.cydalin.common.log.Logger2;
import com.cydalin.spotmau.corecomponent.api.ComponentContext;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.user.component.IUserComponent;

public class UserComponent implements IUserComponent {
    @Override
    public void onCreate(ComponentContext context) {

    }

    @Override
    public void onLoad(ComponentContext context) {
        Logger2.logDebug("UserComponent", "user component load");
        // Initializes the shared UserManager; it must happen before anything uses UserManager's
        // broadcasts or product type.
        UserManager.getInstance().init2(context.appModule.getContext(), App.getInstance().getConfig());
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public UserApi getUserApi() {
        // Always returns the same singleton, so state is shared by every caller.
        return UserManager.getInstance();
    }

    @Override
    public int getSessionState() {
        return UserManager.getInstance().getSessionState();
    }

    @Override
    public User getCurrentUser() {
        return UserManager.getInstance().getCurrentUser();
    }
}

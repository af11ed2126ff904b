package com.cydalin.business.family.service;

import android.os.Message;

import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.family.interfaces.IFamilyManager;
import com.cydalin.common.OnCallback;

/**
 * Family requests under a tag (the cloud request tag, used to cancel them), answered through
 * FamilyServiceCallback. The requests go through the family manager of FamilyFactory; its code
 * 200 is success, any other code is the error and is handed on in msg.arg1.
 */
public class FamilyService {

    private final IFamilyManager manager;

    public FamilyService(IFamilyManager manager) {
        this.manager = manager;
    }

    public FamilyService() {
        this(FamilyFactory.getFamilyManager());
    }

    public void updateFamily(String tag, int familyId, String name, String image, String desc,
            FamilyServiceCallback callback) {
        manager.setHomeInfo(tag, familyId, name, image, desc, wrap(callback));
    }

    public void grantHomePerm(String tag, int familyId, int userId, FamilyServiceCallback callback) {
        manager.grantHomePerm(tag, familyId, userId, wrap(callback));
    }

    public void delUser(String tag, int familyId, int userId, FamilyServiceCallback callback) {
        manager.delUser(tag, familyId, userId, wrap(callback));
    }

    public void addBlackUser(String tag, int familyId, int userId, FamilyServiceCallback callback) {
        manager.addBlackUser(tag, familyId, userId, wrap(callback));
    }

    private static <T> OnCallback<T> wrap(final FamilyServiceCallback callback) {
        return new OnCallback<T>() {
            @Override
            public void onResultCallback(int code, T obj) {
                if (callback == null) {
                    return;
                }
                Message msg = Message.obtain();
                msg.arg1 = code;
                msg.obj = obj;
                callback.onRequestDone(code == 200, msg, obj);
            }
        };
    }
}

package com.cydalin.business.device.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydalin.business.device.door.bean.DLockStatusResPayload;
import com.cydalin.common.ResultCallback;
import com.cydalin.core.command.bean.Commond;
import com.cydalin.core.command.bean.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DoorLockDeviceTest {

    /** A lock whose commands are answered at once with the given code and payload. */
    static class AnsweringLock extends DoorLockDevice {
        int code = 200;
        String answer;
        Commond last;

        AnsweringLock() {
            super("lock-1");
        }

        @Override
        public void sendCommond(Commond commond) {
            last = commond;
            byte[] bytes = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
            commond.getCmdListener().onReply(commond, new Reply(code, 1, id, bytes));
        }
    }

    static class Result<T> implements ResultCallback<T> {
        int code;
        T data;

        @Override
        public void onResultCallback(int code, T data) {
            this.code = code;
            this.data = data;
        }
    }

    @Test
    public void verifiedPasswordIsKeptAndSentWithTheSettingCommands() {
        AnsweringLock lock = new AnsweringLock();
        Result<String> verified = new Result<>();
        lock.verifyPassword("123456", verified);

        assertEquals("ctrl/check_pwd", lock.last.getUri());
        assertEquals(200, verified.code);
        assertEquals("123456", verified.data);
        assertEquals("123456", lock.getPassword());

        Result<Boolean> enabled = new Result<>();
        lock.enableRemoteUnlock(enabled);
        assertEquals("ctrl/enable_remote_unlock", lock.last.getUri());
        assertTrue(lock.last.getPayloadString().contains("\"pwd\":\"123456\""));
        assertEquals(Boolean.TRUE, enabled.data);
    }

    @Test
    public void rejectedPasswordIsNotKept() {
        AnsweringLock lock = new AnsweringLock();
        lock.code = 505;
        Result<String> verified = new Result<>();
        lock.verifyPassword("000000", verified);

        assertEquals(505, verified.code);
        assertNull(lock.getPassword());
    }

    @Test
    public void addedUserGetsTheIdTheLockGave() {
        AnsweringLock lock = new AnsweringLock();
        lock.setPassword("123456");
        lock.answer = "{\"user_id\":7}";
        Result<Integer> added = new Result<>();
        lock.addUserPassword("654321", added);

        assertEquals("ctrl/add_user", lock.last.getUri());
        String sent = lock.last.getPayloadString();
        assertTrue(sent, sent.contains("\"pwd\":\"123456\"") && sent.contains("\"user_pwd\":\"654321\""));
        assertEquals(Integer.valueOf(7), added.data);
    }

    @Test
    public void statusIsReadAsLockStatus() {
        DLockStatusResPayload status = (DLockStatusResPayload) new DoorLockDevice("lock-1")
                .transformRealTimeStatus("{\"lock_state\":1,\"remote_unlock\":1,\"battery\":2,\"voice\":3}");

        assertEquals(DLockStatusResPayload.LOCK_STATE_OPEN, status.lock_state);
        assertEquals(1, status.remote_unlock);
        assertEquals(DLockStatusResPayload.LOCK_BATTERY_FULL, status.battery);
        assertEquals(3, status.voice);
    }
}

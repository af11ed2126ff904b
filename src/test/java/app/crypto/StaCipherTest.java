package app.crypto;

import static org.junit.Assert.assertNull;

import com.cydalin.common.log.SpLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cipher itself is the native staV1 library, which this JVM does not load: the calls must
 * then give null instead of failing.
 */
@RunWith(RobolectricTestRunner.class)
public class StaCipherTest {

    @Before
    public void setUp() {
        SpLogger.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void withoutNativeLibraryEveryCallGivesNull() {
        assertNull(StaCipher.encryptText("hello", "key"));
        assertNull(StaCipher.encryptBytes(new byte[]{1, 2}, "key"));
        assertNull(StaCipher.decryptBytes(new byte[]{1, 2}, "key"));
        assertNull(StaCipher.decryptToString(new byte[]{1, 2}, "key"));
    }

    @Test
    public void missingInputGivesNullWithoutCallingTheCipher() {
        assertNull(StaCipher.encryptText(null, "key"));
        assertNull(StaCipher.encryptWithRawKey("", "key"));
        assertNull(StaCipher.decryptToString(new byte[0], "key"));
        assertNull(StaCipher.decryptBytes(new byte[]{1}, null));
    }
}

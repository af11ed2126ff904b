/*
 * Encrypts a short JSON command with XxteaCipher under a 16-byte key. It checks that the output
 * differs from the input and is a whole number of 4-byte words, then decrypts it back to the exact
 * input bytes.
 */
package com.cydalin.spotmau.communication.gpb.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GPB push link's cipher: what one side encrypts with the token, the other decrypts. */
@RunWith(RobolectricTestRunner.class)
public class XxteaCipherTest {

    @Test
    public void decryptGivesBackWhatEncryptTookWithTheSameKey() {
        // Sixteen ASCII characters give a 16-byte key.
        byte[] key = "session-token-16".getBytes(StandardCharsets.US_ASCII);
        byte[] plain = "{\"cmd\":\"ping\",\"seq\":7}".getBytes(StandardCharsets.UTF_8);

        byte[] sealed = XxteaCipher.encrypt(plain, key);

        // Only the first plain.length bytes are compared, because the sealed output can be longer
        // than the input.
        assertFalse(Arrays.equals(plain, Arrays.copyOf(sealed, plain.length)));
        // The plain text is 22 bytes, not a multiple of 4, so this shows the output is filled out
        // to whole 32-bit words while decrypt still returns exactly 22 bytes.
        assertEquals(0, sealed.length % 4);
        assertArrayEquals(plain, XxteaCipher.decrypt(sealed, key));
    }
}

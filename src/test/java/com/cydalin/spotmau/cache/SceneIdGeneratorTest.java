/*
 * Draws ids back to back from SceneIdGenerator's two static sources and checks that each id is
 * strictly greater than the one before it, so ids taken in quick succession never repeat.
 */
package com.cydalin.spotmau.cache;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneIdGeneratorTest {

    @Test
    public void cacheSceneIdsNeverRepeatWithinTheSameMillisecond() {
        int previous = SceneIdGenerator.nextCacheSceneId();
        for (int i = 0; i < 50; i++) {
            int next = SceneIdGenerator.nextCacheSceneId();
            assertTrue(next + " after " + previous, next > previous);
            previous = next;
        }
    }

    @Test
    public void secondIdsNeverRepeatWithinTheSameSecond() {
        int previous = SceneIdGenerator.nextSecondId();
        // Only three more ids are taken here, against fifty cache ids in the test above.
        for (int i = 0; i < 3; i++) {
            int next = SceneIdGenerator.nextSecondId();
            assertTrue(next + " after " + previous, next > previous);
            previous = next;
        }
    }
}

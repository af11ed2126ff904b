/*
 * Checks AlbumTypeMapper.getAlbumTypeNameRes against the app's real string resources under
 * Robolectric: a known file type resolves to its label, two capture types share one resource id,
 * and UNKNOWN gets -1 in place of a resource id.
 */
package com.cydalin.ui.album;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cydalin.spotmau.dev.ipc.IPCFileType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumTypeMapperTest {

    @Test
    public void albumTypeLabelsResolveAndUnknownTypeHasNone() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Door bell ring video",
                context.getString(AlbumTypeMapper.getAlbumTypeNameRes(IPCFileType.RingVideo)));
        // A local capture shares the snapshot label with a camera capture.
        assertEquals(AlbumTypeMapper.getAlbumTypeNameRes(IPCFileType.CaptureImage),
                AlbumTypeMapper.getAlbumTypeNameRes(IPCFileType.LocalCaptureImage));
        // -1 is not a valid resource id, so unlike the two results above it cannot be handed to
        // getString.
        assertEquals(-1, AlbumTypeMapper.getAlbumTypeNameRes(IPCFileType.UNKNOWN));
    }
}

/*
 * Handles are numbers from a shared counter that key the decoded GIFs in a static map, so
 * openFileDescriptor has to run first and later calls pass its handle back, while free drops the
 * entry. Decoding paints the opaque pixels of each frame, at that frame's offset, onto one running
 * canvas and stores a copy of the canvas per frame. Each delay is the GIF's hundredths of a second
 * times ten, in milliseconds. renderFrame advances the frame index and loop under the Gif's own
 * lock.
 */
package gifstub;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.NodeList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of android-gif-drawable (libpl_droidsonroids_gif.so, built for Android
 * only) under Robolectric; robolectric.properties instruments the library's package and names this
 * shadow. It decodes the GIF with the JVM's ImageIO and plays it the way GifDrawable asks: each
 * renderFrame draws the next frame (drawn over the one before) and answers that frame's delay, or -1
 * once the loops are played (no loop extension means one loop). Natives not written here (seeking,
 * GL, surfaces, comments) answer 0/false/null.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<>();

    private static final class Gif {
        int width;
        int height;
        int loopCount = 1;
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        int index = -1;
        int loop;
    }

    /** Skips loading the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** The library's own opening of an asset's descriptor (it dups the descriptor through natives). */
    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginal)
            throws IOException {
        try {
            FileInputStream in = new FileInputStream(fd);
            in.getChannel().position(offset);
            byte[] data = in.readAllBytes();
            long ptr = NEXT.getAndIncrement();
            GIFS.put(ptr, decode(data));
            return ptr;
        } catch (RuntimeException e) {
            throw new IOException("GIF open failed", e);
        }
    }

    private static Gif decode(byte[] data) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(data)));
        Gif gif = new Gif();
        IIOMetadataNode screen = (IIOMetadataNode) reader.getStreamMetadata()
                .getAsTree("javax_imageio_gif_stream_1.0");
        IIOMetadataNode size = (IIOMetadataNode) screen.getElementsByTagName("LogicalScreenDescriptor").item(0);
        gif.width = Integer.parseInt(size.getAttribute("logicalScreenWidth"));
        gif.height = Integer.parseInt(size.getAttribute("logicalScreenHeight"));
        int[] canvas = new int[gif.width * gif.height];
        int count = reader.getNumImages(true);
        for (int i = 0; i < count; i++) {
            IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i)
                    .getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode desc = (IIOMetadataNode) meta.getElementsByTagName("ImageDescriptor").item(0);
            int left = Integer.parseInt(desc.getAttribute("imageLeftPosition"));
            int top = Integer.parseInt(desc.getAttribute("imageTopPosition"));
            BufferedImage image = reader.read(i);
            for (int y = 0; y < image.getHeight() && top + y < gif.height; y++) {
                for (int x = 0; x < image.getWidth() && left + x < gif.width; x++) {
                    int argb = image.getRGB(x, y);
                    if ((argb >>> 24) != 0) {
                        canvas[(top + y) * gif.width + left + x] = argb;
                    }
                }
            }
            gif.frames.add(canvas.clone());
            IIOMetadataNode control = (IIOMetadataNode) meta.getElementsByTagName("GraphicControlExtension").item(0);
            gif.delays.add(control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10);
            if (i == 0) {
                NodeList apps = meta.getElementsByTagName("ApplicationExtension");
                for (int a = 0; a < apps.getLength(); a++) {
                    IIOMetadataNode app = (IIOMetadataNode) apps.item(a);
                    byte[] loop = (byte[]) app.getUserObject();
                    if ("NETSCAPE".equals(app.getAttribute("applicationID")) && loop != null && loop.length >= 3) {
                        gif.loopCount = (loop[1] & 0xff) | (loop[2] & 0xff) << 8;
                    }
                }
            }
        }
        reader.dispose();
        return gif;
    }

    @Implementation
    protected static long renderFrame(long ptr, Bitmap bitmap) {
        Gif gif = GIFS.get(ptr);
        if (gif == null || bitmap.isRecycled()) {
            return -1;
        }
        synchronized (gif) {
            int next = gif.index + 1;
            if (next >= gif.frames.size()) {
                if (gif.loopCount != 0 && gif.loop + 1 >= gif.loopCount) {
                    return -1;
                }
                gif.loop++;
                next = 0;
            }
            gif.index = next;
            bitmap.setPixels(gif.frames.get(next), 0, gif.width, 0, 0, gif.width, gif.height);
            return gif.delays.get(next);
        }
    }

    /** A freed handle reads as an empty GIF (GifDrawable's render thread may still ask). */
    private static Gif gif(long ptr) {
        Gif gif = GIFS.get(ptr);
        return gif != null ? gif : new Gif();
    }

    @Implementation
    protected static void free(long ptr) {
        GIFS.remove(ptr);
    }

    @Implementation
    protected static int getWidth(long ptr) {
        return gif(ptr).width;
    }

    @Implementation
    protected static int getHeight(long ptr) {
        return gif(ptr).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long ptr) {
        return gif(ptr).frames.size();
    }

    @Implementation
    protected static int getCurrentFrameIndex(long ptr) {
        return gif(ptr).index;
    }

    @Implementation
    protected static int getCurrentLoop(long ptr) {
        return gif(ptr).loop;
    }

    @Implementation
    protected static int getLoopCount(long ptr) {
        return gif(ptr).loopCount;
    }

    @Implementation
    protected static void setLoopCount(long ptr, char loopCount) {
        gif(ptr).loopCount = loopCount;
    }
}

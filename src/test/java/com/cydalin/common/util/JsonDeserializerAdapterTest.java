/*
 * Registers JsonDeserializerAdapter with Gson for SparseArray<Info>. It then reads back both a
 * SparseArray written by JsonUtils.toJsonObject and a hand-written object keyed by numeric
 * strings.
 */
package com.cydalin.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.SparseArray;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonDeserializerAdapterTest {

    static class Info {
        String name;

        Info() {
        }

        Info(String name) {
            this.name = name;
        }
    }

    private static SparseArray<Info> read(String json) {
        // The anonymous TypeToken keeps the generic argument, so the adapter is registered for
        // SparseArray<Info> itself rather than the raw type.
        Type type = new TypeToken<SparseArray<Info>>() {}.getType();
        return new GsonBuilder().registerTypeAdapter(type, new JsonDeserializerAdapter<>(Info.class))
                .create().fromJson(json, type);
    }

    @Test
    public void savedSparseArrayIsReadBack() {
        SparseArray<Info> map = new SparseArray<>();
        map.put(7, new Info("plug"));
        map.put(3, new Info("lamp"));
        map.put(9, new Info("gone"));
        // Key 9 is removed before writing, to show that a deleted entry is not written and read
        // back.
        map.remove(9);

        // The map goes out through JsonUtils and back through the adapter, so this is a full round
        // trip.
        SparseArray<Info> back = read(JsonUtils.toJsonObject(map).toString());
        assertEquals(2, back.size());
        assertEquals("lamp", back.get(3).name);
        assertEquals("plug", back.get(7).name);
        assertNull(back.get(9));
    }

    @Test
    public void objectKeyedByNumbersIsReadToo() {
        // The text key "12" becomes the int key 12.
        SparseArray<Info> back = read("{\"12\":{\"name\":\"cam\"}}");
        assertEquals("cam", back.get(12).name);
    }
}

/*
 * Checks BlisonDeserialize's reflective JSON mapping on small nested classes. Fields match by name
 * or by @SerializedName, inherited fields such as Base.id are filled, and nested objects, lists of
 * objects and maps of strings or objects are built recursively. A registered type adapter also
 * runs on the parsed JSON and the built instance. The other two tests show the failure rules:
 * unparsable text returns null, and a value whose JSON kind does not match the field's type leaves
 * that field at its default while the rest still load.
 */
package com.cyratra.android.tblnative.blison;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * Robolectric runs the test because org.json in the plain android jar is a stub.
 */
@RunWith(RobolectricTestRunner.class)
public class BlisonDeserializeTest {

    static class Item {
        String name;
        int size;
    }

    static class Page extends Base {
        String title;
        double score;
        boolean live;
        Item main;
        List<Item> items;
        Map<String, String> labels;
        Map<String, Item> byKey;
        @SerializedName("display_name")
        String displayName;
        String shout;
    }

    static class Base {
        long id;
    }

    @Test
    public void readsNestedObjectsListsMapsNamedFieldsAndRunsCustomAdapter() {
        BlisonDeserialize blison = new BlisonDeserialize(false);
        // The adapter gets the JSON object and the built instance; here it derives shout from
        // title, so "news" becomes "NEWS", while the key "unknown" is simply ignored.
        blison.registerTypeAdapter(Page.class, (json, page) -> ((Page) page).shout = json.optString("title").toUpperCase());
        Page page = blison.fromJson("{\"id\":9,\"title\":\"news\",\"score\":2,\"live\":true,\"unknown\":1,"
                + "\"main\":{\"name\":\"m\",\"size\":3},"
                + "\"items\":[{\"name\":\"a\",\"size\":1},{\"name\":\"b\",\"size\":2}],"
                + "\"labels\":{\"x\":\"1\",\"y\":\"2\"},\"byKey\":{\"k\":{\"name\":\"k\",\"size\":5}},"
                + "\"display_name\":\"Front\"}", Page.class);

        assertEquals(9, page.id);
        assertEquals("news", page.title);
        // The JSON gives score as the integer 2, yet it fills the double field as 2.0.
        assertEquals(2.0, page.score, 0);
        assertEquals(true, page.live);
        assertEquals(3, page.main.size);
        assertEquals(2, page.items.size());
        assertEquals("b", page.items.get(1).name);
        assertEquals("2", page.labels.get("y"));
        assertEquals(5, page.byKey.get("k").size);
        assertEquals("Front", page.displayName);
        assertEquals("NEWS", page.shout);
    }

    @Test
    public void unparsableTextGivesNull() {
        assertNull(new BlisonDeserialize(false).fromJson("{\"title\":", Page.class));
    }

    @Test
    public void valueOfWrongKindLeavesFieldUnset() {
        Page page = new BlisonDeserialize(false).fromJson(
                "{\"title\":5,\"score\":\"high\",\"main\":7,\"items\":[1,2],\"display_name\":\"ok\"}", Page.class);

        // A number for a String, text for a double, a number for an object and plain numbers for a
        // list of objects are each dropped, leaving null or 0.0.
        assertNull(page.title);
        assertEquals(0.0, page.score, 0);
        assertNull(page.main);
        assertNull(page.items);
        assertEquals("ok", page.displayName);
    }
}

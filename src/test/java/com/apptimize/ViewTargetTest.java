/*
 * Checks view-tree nodes on real Robolectric views. A laid-out ListView is turned into a node tree
 * by ViewFilter and serialized to JSON. A handler is applied through reflected setTag and undone
 * by close. A composed converter is run in both directions.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTargetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test public void listViewTreeShowsPositionsAttributesAndVisibleChildren() throws Exception {
        ListView list = new ListView(app);
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        list.setClickable(true);
        // Measure and layout make the list create rows for its items, so there are children to
        // walk.
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Hiding the middle row leaves two visible rows out of three.
        list.getChildAt(1).setVisibility(View.INVISIBLE);

        ViewTarget root = new ViewFilter().createNode(list, null, null);
        // For a ListView the filter builds an AdapterViewTarget, whose attributes array has one
        // entry.
        assertTrue(root instanceof AdapterViewTarget);
        // attach refreshes the tree, so toJson sees the matchers and the children.
        root.attach();

        JSONObject json = root.toJson();
        assertEquals(new JSONArray().put(""), json.getJSONArray("attributes"));
        JSONArray children = json.getJSONArray("children");
        assertEquals(2, children.length());
        assertEquals(0, children.getJSONObject(0).getInt(""));
        // Only visible rows get nodes, and each keeps its index among all rows, so the positions
        // are 0 and 2, not 0 and 1.
        assertEquals(2, children.getJSONObject(1).getInt(""));
        // Row nodes report an empty attributes array.
        assertEquals(0, children.getJSONObject(1).getJSONArray("attributes").length());
    }

    @Test public void handlerIsAppliedWhileTheViewMatchesAndReset() throws Exception {
        LinearLayout parent = new LinearLayout(app);
        TextView first = new TextView(app);
        TextView second = new TextView(app);
        parent.addView(first);
        parent.addView(second);
        Method setTag = View.class.getMethod("setTag", Object.class);
        Method getTag = View.class.getMethod("getTag");
        second.setTag("original");

        // Position 1 matches the second child of the parent.
        IntegerViewTarget target = new IntegerViewTarget(second, null, 1, new ViewFilter());
        target.addHandler(new HandlerPair<>(new IntegerWrapperConverter(), 7, setTag), getTag);
        // The converter wraps 7 in an IntWrapper before setTag receives it.
        assertEquals(Integer.valueOf(7), ((IntWrapper) second.getTag()).getValue());
        // close restores the tag that getTag returned before the handler ran.
        target.close();
        assertEquals("original", second.getTag());

        IntegerViewTarget moved = new IntegerViewTarget(first, null, 0, new ViewFilter());
        moved.setPosition(1);
        // After setPosition(1), the node does not apply the handler to the view at index 0, so its
        // tag stays null.
        moved.addHandler(new HandlerPair<>(new IntegerWrapperConverter(), 7, setTag), getTag);
        assertNull(first.getTag());
    }

    @Test public void composedConverterConvertsAndReversesThroughBoth() {
        Converter<Integer, Integer> twice = new Converter<Integer, Integer>() {
            @Override public Integer convert(Integer source) {
                return source * 2;
            }

            @Override public Integer reverse(Integer target) {
                return target / 2;
            }

            @Override public Class<Integer> getSourceClass() {
                return Integer.class;
            }

            @Override public Class<Integer> getTargetClass() {
                return Integer.class;
            }
        };
        // The wrapper converter is passed first but applied last: convert doubles and then wraps,
        // and reverse unwraps and then halves.
        ComposedConverter<Integer, Integer, IntWrapper> composed = ComposedConverter.compose(new IntegerWrapperConverter(), twice);

        IntWrapper wrapped = composed.convert(21);

        // 21 doubles to 42 and is wrapped; reversing unwraps 42 and halves it back to 21.
        assertEquals(Integer.valueOf(42), wrapped.getValue());
        assertEquals(Integer.valueOf(21), composed.reverse(wrapped));
        // The source class comes from the doubling converter and the target class from the
        // wrapper.
        assertEquals(Integer.class, composed.getSourceClass());
        assertEquals(IntWrapper.class, composed.getTargetClass());
    }
}

/*
 * Builds two StewardInfo entries from JSON with Gson and asks StewardListAdapter for their views.
 * It first passes no convertView, then passes the same views back, as a ListView recycling rows
 * would. The first card starts expanded; after notifyItemClick(1) on the second card's view,
 * rebinding both swaps which card shows its actions.
 */
package com.cydalin.ehouse.ui.usr.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.core.net.bean.StewardInfo;
import com.cydalin.ehouse.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The steward list shows one expanded card at a time; tapping a card expands it and folds the
 * others, and a folded card keeps the card spacing below it.
 */
@RunWith(RobolectricTestRunner.class)
public class StewardListAdapterTest {

    @Test
    public void tappedStewardExpandsAndOthersFold() {
        Context context = RuntimeEnvironment.getApplication();
        List<StewardInfo> stewards = new Gson().fromJson(
                "[{\"name\":\"Wang\",\"contact\":\"110\"},{\"name\":\"Li\",\"contact\":\"120\"}]",
                new TypeToken<List<StewardInfo>>() { }.getType());
        StewardListAdapter adapter = new StewardListAdapter(context, stewards);
        ListView parent = new ListView(context);

        // Position 0 starts expanded: its actions container is visible while the second card's is
        // GONE.
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        assertEquals("Li", ((TextView) second.findViewById(R.id.name_text)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.actions_container).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.actions_container).getVisibility());
        // The folded card keeps steward_item_content_margin_bottom as the bottom margin of its
        // content container. The value is read in pixels from resources, so the check holds at any
        // density.
        int cardSpacing = context.getResources().getDimensionPixelSize(R.dimen.steward_item_content_margin_bottom);
        assertEquals(cardSpacing, ((LinearLayout.LayoutParams) second.findViewById(R.id.content_container)
                .getLayoutParams()).bottomMargin);

        ((StewardListItem) second).notifyItemClick(1);
        // The views are checked only after getView has rebound them, so both views are passed back
        // as convertViews.
        adapter.getView(0, first, parent);
        adapter.getView(1, second, parent);

        assertEquals(View.GONE, first.findViewById(R.id.actions_container).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.actions_container).getVisibility());
    }
}

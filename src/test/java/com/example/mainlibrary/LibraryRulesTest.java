/*
 * Checks library rules through public calls. JsonBaseBean.getJsonbase must classify a body as not
 * JSON, connect fault or parsed. JsonListAdapter must consult its listener for the row count and
 * the holder. SessionUtils must store and clear the session and user id together.
 */
package com.example.mainlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.json.JsonBaseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bodyThatIsNotJsonGivesAFailureBean() {
        // A non-JSON body must give a non-zero ret, type RESPONSE_TYPE_NOT_JSON and empty data. A
        // null body gives RESPONSE_TYPE_CONNECT_FAULT, and a JSON body gives the ret it carries,
        // here 2.
        JsonBaseBean bean = JsonBaseBean.getJsonbase("<html>502</html>");
        assertNotEquals(0, bean.getRet());
        assertEquals(JsonBaseBean.RESPONSE_TYPE_NOT_JSON, bean.getResponseType());
        assertEquals(0, bean.getJsonData().length());
        assertEquals(JsonBaseBean.RESPONSE_TYPE_CONNECT_FAULT, JsonBaseBean.getJsonbase(null).getResponseType());
        assertEquals(2, JsonBaseBean.getJsonbase("{\"ret\":2,\"msg\":\"m\",\"data\":[]}").getRet());
    }

    @Test
    public void listAdapterAsksCountEachTimeAndMakesAHolder() {
        // The count lives in an array so the anonymous listener reads its current value. The
        // adapter must ask on every getCount, returning 3 and then 5, never a cached number.
        final int[] count = {3};
        final JsonBeanAdapter.ViewHolder[] seen = new JsonBeanAdapter.ViewHolder[1];
        JsonListAdapter adapter = new JsonListAdapter(context, null, new JsonListAdapter.AdapterListener() {
            public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean bean, int position, View root, boolean isInit) {
                assertSame(seen[0], holder);
            }

            public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
                seen[0] = holder;
            }

            public JsonBeanAdapter.ViewHolder obtainViewHolder() {
                // Returning null here still must lead to a holder that is passed to
                // OnInitViewHolder and then set as the row's tag.
                return null;
            }

            public int obtainLayoutID() {
                return android.R.layout.simple_list_item_1;
            }

            public int getCount() {
                return count[0];
            }
        });
        assertEquals(3, adapter.getCount());
        count[0] = 5;
        assertEquals(5, adapter.getCount());
        // A null convertView forces a fresh row to be inflated from simple_list_item_1.
        View row = adapter.getView(0, null, new FrameLayout(context));
        assertNotNull(seen[0]);
        assertSame(seen[0], row.getTag());
    }

    @Test
    public void sessionValuesAreStoredAndClearedTogether() {
        // A key never stored reads as the empty string, not null.
        assertEquals("", SessionUtils.extractData(context, "user_id"));
        SessionUtils.storeSession(context, "S9");
        SessionUtils.storeData(context, "user_id", "42");
        assertEquals("S9", SessionUtils.extractSession(context));
        assertEquals("42", SessionUtils.extractUserId(context));
        // One clear must empty both the session and the user id.
        SessionUtils.clearSession(context);
        assertEquals("", SessionUtils.extractSession(context));
        assertEquals("", SessionUtils.extractUserId(context));
    }
}

/*
 * Exercises BookListAdapter, a RecyclerView adapter of books parsed from JSON. Holders come from
 * createBookViewHolder, and onBindViewHolder fills name, author, a whitespace-collapsed
 * introduction and the cover URL tag. A click on the item view hands the bound book to the
 * OnItemClickListener. bindBook is also called directly with a neighbouring book to see when the
 * cover load is skipped, and setItems is checked for appending and clearing.
 */
package app.ui.adapter;

import android.app.Activity;
import android.widget.FrameLayout;

import com.androidquery.util.Constants;
import com.dzbook.database.bean.BookListByTypeResBeanInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BookListAdapterTest {

    private Activity activity;
    private BookListAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new BookListAdapter(activity);
    }

    /**
     * Package-private so HeaderFooterAdapterTest can reuse it. Every book shares one author and an
     * introduction padded with spaces, a blank line and a tab.
     */
    static BookListByTypeResBeanInfo.BookListByTypeResBean book(String name, String cover) throws Exception {
        return new BookListByTypeResBeanInfo.BookListByTypeResBean().parseJSON(new JSONObject()
                .put("bookName", name).put("author", "作者").put("coverWap", cover)
                .put("introduction", " 第一行\n\n  第二行\t结尾 "));
    }

    private BookListAdapter.BookViewHolder holder() {
        return adapter.createBookViewHolder(new FrameLayout(activity), 0);
    }

    @Test
    public void rowShowsBookAndClickReportsIt() throws Exception {
        adapter.setItems(Arrays.asList(book("一", "http://127.0.0.1/1.png"), book("二", "")), true);
        assertEquals(2, adapter.getItemCount());
        BookListAdapter.BookViewHolder holder = holder();
        adapter.onBindViewHolder(holder, 0);
        assertEquals("一", holder.name.getText().toString());
        assertEquals("作者", holder.author.getText().toString());
        // Leading and trailing whitespace is trimmed, and each inner run of spaces, newlines or
        // tabs becomes a single space.
        assertEquals("第一行 第二行 结尾", holder.content.getText().toString());
        // The URL stored under Constants.TAG_URL is how these tests see which cover the icon view
        // was bound to.
        assertEquals("http://127.0.0.1/1.png", holder.icon.getTag(Constants.TAG_URL));

        final List<BookListByTypeResBeanInfo.BookListByTypeResBean> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(new BookListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(android.view.View view, BookListByTypeResBeanInfo.BookListByTypeResBean data) {
                clicked.add(data);
            }
        });
        // Rebinding the same holder to position 1 must also rebind the click, so the listener gets
        // the second book rather than the first.
        adapter.onBindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertEquals("二", clicked.get(0).getBookName());
    }

    @Test
    public void sameSecondCoverSkipsTheLoad() throws Exception {
        BookListAdapter.BookViewHolder holder = holder();
        // When the other book passed alongside true has the same cover URL, no URL tag is set on
        // the icon, while name and the other text fields are still filled.
        adapter.bindBook(book("一", "http://127.0.0.1/a.png"), true, book("二", "http://127.0.0.1/a.png"), holder);
        assertNull(holder.icon.getTag(Constants.TAG_URL));
        assertEquals("一", holder.name.getText().toString());

        adapter.bindBook(book("一", "http://127.0.0.1/a.png"), true, book("二", "http://127.0.0.1/b.png"), holder);
        assertEquals("http://127.0.0.1/a.png", holder.icon.getTag(Constants.TAG_URL));
    }

    @Test
    public void setItemsAppendsOrClears() throws Exception {
        adapter.setItems(Arrays.asList(book("一", "")), true);
        // With false the new list is appended to the current one, and a null list with true clears
        // it.
        adapter.setItems(Arrays.asList(book("二", "")), false);
        assertEquals(2, adapter.getItemCount());
        adapter.setItems(null, true);
        assertEquals(0, adapter.getItemCount());
    }
}

/*
 * Checks that HeaderFooterAdapter wraps a BookListAdapter of two books, with header views before
 * its items and footer views after them. setUp adds two headers and one footer, giving headers at
 * positions 0 and 1, books at 2 and 3, and the footer at 4. Header and footer view types let
 * onCreateViewHolder return holders around the very View objects that were added. Item positions
 * go to the wrapped adapter with the header count taken off.
 */
package app.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class HeaderFooterAdapterTest {

    private Activity activity;
    private HeaderFooterAdapter<BookListAdapter> adapter;
    private View header1, header2, footer;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookListAdapter books = new BookListAdapter(activity);
        books.setItems(Arrays.asList(BookListAdapterTest.book("一", ""), BookListAdapterTest.book("二", "")), true);
        adapter = new HeaderFooterAdapter<>(activity, books);
        header1 = new View(activity);
        header2 = new View(activity);
        footer = new View(activity);
        adapter.addHeader(header1);
        adapter.addHeader(header2);
        adapter.addFooter(footer);
    }

    @Test
    public void headersThenItemsThenFooters() {
        FrameLayout parent = new FrameLayout(activity);
        assertEquals(5, adapter.getItemCount());
        assertSame(header2, adapter.onCreateViewHolder(parent, adapter.getItemViewType(1)).itemView);
        assertSame(footer, adapter.onCreateViewHolder(parent, adapter.getItemViewType(4)).itemView);

        // Item positions report the wrapped adapter's own view type, which is 0 here.
        assertEquals(0, adapter.getItemViewType(2));
        RecyclerView.ViewHolder item = adapter.onCreateViewHolder(parent, adapter.getItemViewType(3));
        // Adapter position 3 minus two headers is book index 1, the second book.
        adapter.onBindViewHolder(item, 3);
        assertEquals("二", ((BookListAdapter.BookViewHolder) item).name.getText().toString());
    }

    @Test
    public void removeAndClear() {
        adapter.removeHeader(header1);
        // Removing a header that is already gone leaves the count unchanged.
        adapter.removeHeader(header1);
        assertEquals(1, adapter.headerCount());
        assertSame(header2, adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0)).itemView);
        adapter.removeFooter(footer);
        adapter.clearHeaders();
        // With the headers and the footer gone, only the two books remain.
        assertEquals(2, adapter.getItemCount());
        adapter.addHeader(header1);
        // A header added after clearing takes position 0 again.
        assertEquals(header1, adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0)).itemView);
    }
}

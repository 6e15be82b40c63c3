/*
 * Feeds a RecyclerView with book rows, one per bean in a LinkedList that setItems fills.
 * onCreateViewHolder inflates the row and attaches a click listener that reads the book back from
 * the row's tag. onBindViewHolder takes the book at the position and binds its cover, name, author
 * and introduction. It then stores that book in the tag, so a click reports the row's current
 * book. Rebinding a row clears its texts first, so stale data from a recycled row does not linger.
 */
package app.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dzbook.database.bean.BookListByTypeResBeanInfo;
import com.dzbook.lib.utils.StringUtil;
import com.dzbook.utils.ImageLoaderUtils;
import com.mfxskd.R;

import java.util.LinkedList;
import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter{

    private Activity activity;
    /**
     * Created empty in the constructor and changed only through setItems.
     */
    private LinkedList<BookListByTypeResBeanInfo.BookListByTypeResBean> items;
    private List<BookListByTypeResBeanInfo.BookListByTypeResBean> secondItems;
    private boolean hasSecond = false;
    private OnItemClickListener itemClickListener;

    public BookListAdapter(Activity activity) {
        this.activity = activity;
        this.items = new LinkedList<>();
        this.secondItems = new LinkedList<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BookViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookViewHolder(parent,viewType);
    }

    /**
     * 拷贝数据
     *
     * @param mItems 正本
     * @param isClear 是否清楚原有的数据
     * */
    public void setItems(List<BookListByTypeResBeanInfo.BookListByTypeResBean> mItems, boolean isClear) {
        // Entries are copied one at a time. A null or empty list with isClear true empties the
        // adapter; with isClear false it leaves the adapter unchanged. Duplicates are appended as
        // they arrive.
        if (isClear) {
            this.items.clear();
        }
        if (mItems != null && mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                this.items.add(mItems.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 创建viewHolder的方法
     * */
    public BookViewHolder createBookViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_bookstoretop2,parent,false);
        // The click listener is set once per created view, not on each bind. It reads the tag at
        // click time, so a recycled row reports whatever bindItem last stored there.
        view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(v, (BookListByTypeResBeanInfo.BookListByTypeResBean) v.getTag());
                    }
                }
            });
        return new BookViewHolder(view);
    }

    public void bindItem(BookViewHolder viewHolder, int position) {

        // position indexes items directly, since this adapter has no offset of its own.
        BookListByTypeResBeanInfo.BookListByTypeResBean book = items.get(position);
        if (hasSecond && secondItems != null && secondItems.size() > 0) {
            // The second book comes from the same position only when secondItems is long enough.
            // For example, with 3 second items, position 3 gets null because 3 - 1 >= 3 is false.
            BookListByTypeResBeanInfo.BookListByTypeResBean secondBook = (secondItems.size() - 1 >= position ? secondItems.get(position) : null);
            bindBook(book, hasSecond, secondBook, viewHolder);
        } else {
            bindBook(book, false, null, viewHolder);
        }
        // The tag is set after binding so that the click listener from createBookViewHolder finds
        // this exact book.
        viewHolder.itemView.setTag(book);
    }

    /**
     * 绑定书籍的实体bean
     *
     * */
    public void bindBook(BookListByTypeResBeanInfo.BookListByTypeResBean book,
                          boolean hasSecond, BookListByTypeResBeanInfo.BookListByTypeResBean secondBook,
                          BookViewHolder viewHolder){

        // Only the three texts are reset, not the icon, so a null book leaves the name, author and
        // introduction blank.
        clearHolder(viewHolder);
        if (book != null) {
            // The cover loads unless a second book is given whose non-empty cover URL equals this
            // book's. In that case the icon keeps whatever image it already shows.
            if (hasSecond && secondBook != null && !TextUtils.isEmpty(secondBook.getCoverWap()) && !TextUtils.isEmpty(book.getCoverWap())
                    && secondBook.getCoverWap().equals(book.getCoverWap())) {
            } else {
                ImageLoaderUtils.getInstance().load(activity, viewHolder.icon, book.getCoverWap());
            }
            viewHolder.name.setText(book.getBookName());
            // Prefixing "" turns the author value into a String for setText, whatever its type.
            viewHolder.author.setText("" + book.getAuthor());
            viewHolder.content.setText(StringUtil.formatText(book.getIntroduction()));
        }
    }

    /**
     * //清除viewHolder中的数据
     *
     * */
    public void clearHolder(BookViewHolder viewHolder) {
        viewHolder.name.setText("");
        viewHolder.author.setText("");
        viewHolder.content.setText("");
    }

    /**
     * Holds one listener at a time: a later call replaces it, and null makes clicks do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, BookListByTypeResBeanInfo.BookListByTypeResBean data);
    }

    /**
     * BookViewHolder
     */
    public class BookViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView name;
        TextView author;
        TextView content;

        public BookViewHolder(View root) {
            super(root);
            icon = root.findViewById(R.id.imageview_book_icon);
            name = root.findViewById(R.id.textview_book_name);
            author = root.findViewById(R.id.textview_book_author);
            content = root.findViewById(R.id.textview_book_content);
        }
    }
}

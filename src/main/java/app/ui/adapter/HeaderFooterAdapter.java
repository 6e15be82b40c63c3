/*
 * Wraps another RecyclerView adapter and lays out positions as headers first, then the wrapped
 * adapter's items, then footers. Each header or footer View is stored in a SparseArrayCompat under
 * a key taken from a static counter. That key doubles as the view type, so onCreateViewHolder can
 * tell it apart from the wrapped adapter's own types and wrap the stored view in a holder.
 * Positions in the middle band are shifted by the header count before they reach the wrapped
 * adapter. Each add, remove or clear that changes something calls notifyDataSetChanged.
 */
package app.ui.adapter;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 具有header和footer的adapter
 */
public class HeaderFooterAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 被包装的adapter实例
     protected T wrappedAdapter;

    // header footer缓存
    protected SparseArrayCompat<View> headers;
    protected SparseArrayCompat<View> footers;

    //上下文
    protected Context context;

    //下次header的起始id
    private static int nextHeaderKey = 10000000;
    private static int nextFooterKey = 20000000;

    public HeaderFooterAdapter(Context context, T wrappedAdapter) {
        this.headers = new SparseArrayCompat<>();
        this.footers = new SparseArrayCompat<>();
        this.context = context;
        this.wrappedAdapter = wrappedAdapter;
    }

    @Override
    public int getItemCount() {
        // The sum of the three bands; for example, 2 headers, 5 items and 1 footer give 8.
        return innerCount()+headerCount()+footerCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With that example, position 1 is a header and uses keyAt(1), and position 7 is a footer
        // at index 7 - 2 - 5 = 0. Position 4 goes to the wrapped adapter as 2.
        if(isHeaderPosition(position)){
            return headers.keyAt(position);
        }else if(isFooterPosition(position)){
            return footers.keyAt(position-headerCount()-innerCount());
        }else{
            //内置的adapter
            return wrappedAdapter.getItemViewType(position-headerCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Header and footer types are recognised by key lookup, so the wrapped adapter's own view
        // types must never equal a key in use, or they would be taken as a header or footer.
        if(isHeaderType(viewType)){
            int index = headers.indexOfKey(viewType);
            viewHolder = createSimpleHolder(headers.valueAt(index));
        }else if(isFooterType(viewType)){
            int index = footers.indexOfKey(viewType);
            viewHolder = createSimpleHolder(footers.valueAt(index));
        }else{
            viewHolder = wrappedAdapter.onCreateViewHolder(parent,viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders need no binding, because their stored views are shown as
        // given.
        if(isHeaderPosition(position) || isFooterPosition(position)){
        }else{
            wrappedAdapter.onBindViewHolder(holder,position-headerCount());
        }
    }

    public void addHeader(View view){
        // SparseArrayCompat keeps its keys sorted, and the counter only rises, so a new header
        // lands after the existing ones.
        headers.put(nextHeaderKey++,view);
        notifyDataSetChanged();
    }

    public void addFooter(View view){
        footers.put(nextFooterKey++,view);
        notifyDataSetChanged();
    }

    public void removeHeader(View view){
        // indexOfValue matches by reference. A view that is not present leaves the adapter
        // untouched and triggers no refresh.
        int index = headers.indexOfValue(view);
        if(index>=0){
            headers.removeAt(index);
            notifyDataSetChanged();
        }
    }

    public void clearHeaders(){
        headers.clear();
        notifyDataSetChanged();
    }

    public void removeFooter(View view){
        int index = footers.indexOfValue(view);
        if(index>=0){
            footers.removeAt(index);
            notifyDataSetChanged();
        }
    }

    /**
     * An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract; it simply
     * wraps the stored view.
     */
    private RecyclerView.ViewHolder createSimpleHolder(final View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }


    /**
     * 判断是否是header位置
     * @param  position items 的位置
     * @return true 是header false不是header
     * */
    protected boolean isHeaderPosition(int position){
        return position<headerCount();
    }

    /**
     * 判断是否是footer位置
     * @param  position items 的位置
     * @return true 是footer false不是footer
     * */
    protected boolean isFooterPosition(int position){
        // With no footers this is true only for positions past the last item, which getItemCount
        // never yields.
        return position>=headerCount()+innerCount();
    }

    protected boolean isHeaderType(int viewType) {
        return headers.indexOfKey(viewType)>=0;
    }

    protected boolean isFooterType(int viewType) {
        return footers.indexOfKey(viewType)>=0;
    }

    /**
     * Asks the wrapped adapter on every call, so a change in its item count shows up here at once.
     */
    public int innerCount(){
        return wrappedAdapter.getItemCount();
    }

    public int headerCount(){
        return headers.size();
    }

    public int footerCount(){
        return footers.size();
    }
}

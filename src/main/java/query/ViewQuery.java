package query;

import android.content.Context;

import com.androidquery.AbstractAQuery;

/**
 * AQuery under the project's name.
 */
public class ViewQuery extends AbstractAQuery<ViewQuery> {

    public ViewQuery(Context context) {
        super(context);
    }
}

package pribeza.transportistas.view.helpers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of the lists nested inside other lists. The support library's
 * LinearLayoutManager already measures a wrap_content RecyclerView by its rows.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}

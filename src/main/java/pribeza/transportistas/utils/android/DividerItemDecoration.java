package pribeza.transportistas.utils.android;

import android.content.Context;

/**
 * The divider line between list rows, as the support library draws it.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}

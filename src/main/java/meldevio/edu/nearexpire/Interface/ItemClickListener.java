/*
 * Callback for a clicked item, given its view, its list position and whether the press was long.
 */
package meldevio.edu.nearexpire.Interface;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}

// Stand-in for the card library, which no registry here serves: a card's header.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    /** The header's title. */
    protected String A;
    /** The layout that the card's view inflates for this header. */
    public final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    /** Sets the title. */
    public void a(String title) {
        A = title;
    }

    /** Binds the header's inflated layout; a subclass fills in its views. */
    public void a(View view) {
    }
}

// Stand-in for the card library, which no registry here serves: a card with a header and a list
// of rows, each bound by the card into its row layout.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

    /** A row of the list. */
    public interface c {
    }

    /** Told when a row is clicked. */
    public interface d {
        void a(c item);
    }

    /** A row with a click listener. */
    public static class a_3 implements c {
        public d listener;

        public a_3(b_2 parentCard) {
        }

        /** Sets the click listener. */
        public void a(d listener) {
            this.listener = listener;
        }
    }

    /** Set by A(). */
    public i header;
    /** Set by A(). */
    public List<c> children;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the header. */
    protected abstract i a();

    /** Sets the card's options up, before its rows are built. */
    protected abstract void b();

    /** Builds the rows, in display order. */
    protected abstract List<c> c();

    /** Binds a row into its inflated row layout and returns the view to show. */
    public abstract View a(c item, View convertView);

    /** The row layout. */
    public abstract int d();

    /** Builds the header and the rows. */
    public void A() {
        header = a();
        b();
        children = c();
    }

    /** Whether an empty list shows an empty view; the stand-in has none, so it is accepted only. */
    protected void a(boolean useEmptyView) {
    }
}

// Stand-in for the card library, which no registry here serves: the view that shows a card, its
// header's layout above one row layout for each of its rows.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    /** Shows the card, built by its A(). */
    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.header.layoutId, this, false);
        card.header.a(header);
        addView(header);
        for (final a_2.c item : card.children) {
            View row = card.a(item, inflater.inflate(card.d(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item instanceof a_2.a_3 && ((a_2.a_3) item).listener != null) {
                        ((a_2.a_3) item).listener.a(item);
                    }
                }
            });
            addView(row);
        }
    }

    /** Replaces the card shown. */
    public void a(a_2 card) {
        setCard(card);
    }
}

/*
 * Shows four labelled SD card values in a padded vertical dialog. The rows start with the bare
 * labels, and setCardInfo appends the values.
 */
package com.milato.hihz.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe_witness.wificamera.R;

public class SdCardInfoDialog extends Dialog {
    /**
     * LABELS, rows and the parameters of setCardInfo share one order, so a change to one must be
     * made to all three.
     */
    private static final int[] LABELS = {R.string.card_life_total, R.string.card_remain_life, R.string.card_remain_gb, R.string.card_size};
    private final TextView[] rows = new TextView[LABELS.length];

    public SdCardInfoDialog(Context context) {
        super(context);
        setTitle(R.string.menu_memory_info);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This is 16 dp in pixels, for example 32 px at density 2.0; the cast truncates.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new TextView(context);
            rows[i].setText(LABELS[i]);
            layout.addView(rows[i]);
        }
        setContentView(layout);
    }

    public void setCardInfo(String lifeTimeTotal, String remainLifeTime, String remainWrGB, String size) {
        String[] values = {lifeTimeTotal, remainLifeTime, remainWrGB, size};
        for (int i = 0; i < rows.length; i++) {
            // A null value leaves the bare label. For example, the card size label and "32GB" give
            // "Card size: 32GB".
            rows[i].setText(getContext().getString(LABELS[i]) + (values[i] == null ? "" : values[i]));
        }
    }
}

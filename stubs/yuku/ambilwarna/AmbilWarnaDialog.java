/*
 * Stand-in for the AmbilWarna colour picker, which no registry here serves: a small working
 * picker. Red, green and blue sliders set the colour shown in a swatch; OK hands it to onOk,
 * Cancel or Back calls onCancel.
 */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * In this stub, colours are picked with red, green and blue sliders over a swatch. The AmbilWarna
 * library instead picks them with a hue bar and a saturation-value square.
 */
public class AmbilWarnaDialog {
    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }

    private final AlertDialog dialog;
    private int color;

    public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
        this.color = color;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final View swatch = new View(context);
        swatch.setBackgroundColor(color);
        layout.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 96));
        for (final int shift : new int[]{16, 8, 0}) {
            SeekBar channel = new SeekBar(context);
            channel.setMax(255);
            ColorStateList channelColour = ColorStateList.valueOf(0xFF000000 | (0xFF << shift));
            channel.setProgressTintList(channelColour);
            channel.setThumbTintList(channelColour);
            channel.setProgress((color >> shift) & 0xFF);
            channel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    AmbilWarnaDialog.this.color = (AmbilWarnaDialog.this.color & ~(0xFF << shift)) | (progress << shift);
                    swatch.setBackgroundColor(AmbilWarnaDialog.this.color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(channel);
        }
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onOk(AmbilWarnaDialog.this, AmbilWarnaDialog.this.color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    /** Shows the picker. */
    public void show() {
        dialog.show();
    }
}

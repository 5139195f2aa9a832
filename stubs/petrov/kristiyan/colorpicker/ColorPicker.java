/*
 * Shows a dialog of colour buttons built from the settings chained before show(). Each hex string
 * becomes a square or oval button, sized in dp, in the grid; the one equal to the default colour
 * gets a black outline. A tap closes the dialog and then reports the position and parsed colour,
 * while cancelling calls onCancel.
 */
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

/**
 * Replacement for the colour-picker dialog library that no registry serves, with the members that
 * MainActivity.showThemeDialog calls: a dialog with a grid of colour buttons, the selected one
 * outlined. A tap reports the position and colour to the listener and closes the dialog; cancelling
 * calls onCancel.
 */
public class ColorPicker {

    /** The listener: onChooseColor for the chosen colour, onCancel when cancelled. */
    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    private ArrayList<String> colors = new ArrayList<>();
    private boolean roundButtons;
    private String title;
    private int buttonWidth = 48;
    private int buttonHeight = 48;
    private int selectedColor;
    private int columns = 5;
    private OnChooseColorListener listener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setColors(ArrayList<String> colors) {
        this.colors = colors;
        return this;
    }

    public ColorPicker setRoundColorButton(boolean roundButtons) {
        this.roundButtons = roundButtons;
        return this;
    }

    public ColorPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    /** Button size in dp. */
    public ColorPicker setColorButtonSize(int width, int height) {
        this.buttonWidth = width;
        this.buttonHeight = height;
        return this;
    }

    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPicker setDefaultColorButton(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    /** Shows the dialog. */
    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(columns);
        int padding = (int) (16 * density);
        grid.setPadding(padding, padding, padding, padding);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(grid)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (listener != null) listener.onCancel();
                    }
                })
                .create();
        for (int i = 0; i < colors.size(); i++) {
            final int position = i;
            final int color = Color.parseColor(colors.get(i));
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(roundButtons ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            shape.setColor(color);
            if (color == selectedColor) shape.setStroke((int) (4 * density), Color.BLACK);
            View button = new View(activity);
            button.setBackground(shape);
            button.setSelected(color == selectedColor);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) listener.onChooseColor(position, color);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = (int) (buttonWidth * density);
            params.height = (int) (buttonHeight * density);
            params.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
            grid.addView(button, params);
        }
        dialog.show();
    }
}

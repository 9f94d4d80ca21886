/*
 * A small text prompt: show builds an AlertDialog holding a single EditText, and OK passes the
 * view set by setEditingView, together with the typed string, to the TextEditCallback. Both
 * setters must run before show; Cancel only closes the prompt.
 */
package com.aldaren.firephotoeffect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Lets the user type the text of a bubble. OK hands the view being edited and the typed text to
 * the callback.
 */
public class ItemOptionsDialog {

    public interface TextEditCallback {
        void onTextEdited(View view, String text);
    }

    private final Context context;
    private View editingView;
    private TextEditCallback textEditCallback;

    public ItemOptionsDialog(Context context) {
        this.context = context;
    }

    public void setEditingView(View view) {
        this.editingView = view;
    }

    public void setTextEditCallback(TextEditCallback callback) {
        this.textEditCallback = callback;
    }

    public void show() {
        final EditText input = new EditText(context);
        // Captured when the prompt is shown, so a later setEditingView call does not redirect a
        // prompt that is already open.
        final View view = editingView;
        new AlertDialog.Builder(context)
                .setTitle("Edit text")
                .setView(input)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null callback fails here, when OK is pressed, not when the prompt
                        // opens.
                        textEditCallback.onTextEdited(view, input.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}

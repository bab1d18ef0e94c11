/*
 * Drives an on-screen keyboard that edits one two-character text view. The constructor binds the
 * activity's KeyboardView to the R.xml.qwerty layout and routes keys to onKey. Each key other than
 * DONE overwrites the first or the second character of the bound TextView in turn, then passes the
 * new text, with the stored row index and position, to the listener set by setEditChange.
 * firstInput is the toggle shared between presses, and reset returns it to the first character.
 * DONE hides the keyboard instead of editing.
 */
package com.ralmezo.HexEdit;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.TextView;

import com.ralmezo.PS90HD.R;

public class KeyboardUtil {
    private KeyboardView keyboardView;
    private Keyboard keyboard;
    private Activity act;

    public boolean isnun = false;
    public boolean isupper = false;

    private TextView tv;
    /**
     * True when the next key replaces the first character; every key other than DONE flips it.
     */
    private boolean firstInput =true;
    private HexEditAdapter.OnListTextViewChangeListener textChangeListener;
    private int rowIndex = 0;
    private int position = 0;

    /**
     * ctx is cast to Activity, so it must be one whose layout holds R.id.keyboard_view. rowIndex
     * and position go unchanged to the change listener.
     */
    public KeyboardUtil(Context ctx, TextView tv, int rowIndex, int position) {
        this.act = (Activity) ctx;
        this.tv = tv;
        keyboard = new Keyboard(ctx, R.xml.qwerty);
        keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        keyboardView.setOnKeyboardActionListener(listener);
        this.rowIndex = rowIndex;
        this.position = position;
    }

    /**
     * Call this when a new cell is bound or editing restarts, so the next key writes the first
     * character rather than continuing mid-pair.
     */
    public void reset(){
        firstInput =true;
    }

    public void setEditChange(HexEditAdapter.OnListTextViewChangeListener listener) {
        this.textChangeListener = listener;
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void swipeUp() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onPress(int primaryCode) {

        }

        // Expects the text view to hold at least two characters, since substring(1, 2) and
        // substring(0, 1) throw on shorter text. primaryCode is cast straight to a char, so the
        // layout's key codes must be the characters to insert.
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            String str1 = tv.getText().toString();
            if (primaryCode == Keyboard.KEYCODE_DONE) {
                hideKeyboard();
            } else {
                // Each key press replaces one of the two hex digits, alternating first/second
                if (firstInput) {
                    // Example: with text "3F" and key 'A', the first press keeps "F" and gives
                    // "AF"; a following 'B' keeps "A" and gives "AB".
                    str1 = str1.substring(1, 2);
                    str1 = (char) primaryCode +str1;
                    firstInput = false;
                } else {
                    str1 = str1.substring(0, 1);
                    str1 = str1 + (char)primaryCode;
                    firstInput = true;
                }
                tv.setText(str1);

                // The listener is optional; the text view is updated either way.
                if (textChangeListener != null )
                    textChangeListener.onListTextViewChangeListener(rowIndex, position,str1);
            }
        }
    };

    public void showKeyboard() {
        int visibility = keyboardView.getVisibility();
        // Hiding uses INVISIBLE, which keeps the view's layout space, so showing and hiding do not
        // reflow the screen.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        int visibility = keyboardView.getVisibility();
        if (visibility == View.VISIBLE) {
            keyboardView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShowing() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }
}

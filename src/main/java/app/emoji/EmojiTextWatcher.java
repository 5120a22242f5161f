/*
 * Runs EmojiCompat over text as it is typed into an EditText. When the load state is 1,
 * onTextChanged processes only the changed range. When the state is 0 or 3, it registers one
 * lazily created callback that later reprocesses the whole text through processEditText. The
 * callback reaches the EditText through a weak reference. setEnabled unregisters that callback on
 * every change and, on re-enable, processes the full text again.
 */
package app.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean enabled;
    private final boolean skipIfNotLoaded;
    /**
     * Created on first need and kept, so every registration and the unregister in setEnabled use
     * the same object.
     */
    private EmojiCompat.InitCallback initCallback;

    private int replaceStrategy = EmojiCompat.REPLACE_STRATEGY_DEFAULT;

    private int maxEmojiCount = Integer.MAX_VALUE;

    private EmojiCompat.InitCallback getInitCallback() {
        if (this.initCallback == null) {
            this.initCallback = (EmojiCompat.InitCallback)(new WeakEditTextCallback(this.editText));
        }

        return this.initCallback;
    }




    static void processEditText(EditText editText, int loadState) {
        // Nothing happens unless the state is 1 and the view is attached. A null EditText, as from
        // a cleared weak reference, is also skipped.
        if (loadState == 1) {
            if (editText != null && editText.isAttachedToWindow()) {
                final Editable editable = editText.getEditableText();
                // Selection is read before processing and handed to
                // EmojiInputFilter.updateSelection afterwards, since processing edits spans of
                // this same Editable.
                final int selectionStart = Selection.getSelectionStart((CharSequence)editable);
                final int selectionEnd = Selection.getSelectionEnd((CharSequence)editable);
                EmojiCompat.get().process(editable);
                EmojiInputFilter.updateSelection(editable, selectionStart, selectionEnd);

            }
        }
    }

    EmojiTextWatcher( EditText editText, boolean skipIfNotLoaded) {
        this.editText = editText;
        this.skipIfNotLoaded = skipIfNotLoaded;
        this.enabled = true;
    }

    private boolean shouldSkipProcessing() {
        // Skips when disabled, or when skipIfNotLoaded is set and EmojiCompat is not configured.
        return !this.enabled || this.skipIfNotLoaded && !EmojiCompat.isConfigured();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            // The pending callback is dropped on every change, so a later initialization cannot
            // process text after a disable.
            if (this.initCallback != null) {
                EmojiCompat.get().unregisterInitCallback(this.initCallback);
            }

            this.enabled = enabled;
            if (enabled) {
                processEditText(this.editText, EmojiCompat.get().getLoadState());
            }
        }

    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        // Skipped while the view is shown in a layout editor.
        if (!this.editText.isInEditMode()) {
            if (!this.shouldSkipProcessing()) {
                // Only edits that do not shrink the text are handled. Typing one character gives
                // before 0 and count 1, so the text from start to start+1 is processed; a deletion
                // with before 1 and count 0 is skipped.
                if (before <= count) {
                    if (sequence instanceof Spannable) {

                        final int loadState = EmojiCompat.get().getLoadState();
                        // Any other state, such as 2, leaves the text unprocessed.
                        switch (loadState) {
                            case 1: {
                                EmojiCompat.get().process((Spannable)sequence, start, start + count,
                                        this.maxEmojiCount,
                                        this.replaceStrategy);
                                break;
                            }
                            case 0:
                            case 3: {
                                EmojiCompat.get().registerInitCallback(this.getInitCallback());
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    private static class WeakEditTextCallback extends EmojiCompat.InitCallback {
        /**
         * Weak, so the callback held by EmojiCompat does not keep the EditText alive.
         */
        private final Reference editTextRef;

        WeakEditTextCallback(EditText editText) {
            this.editTextRef = new WeakReference(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            final EditText editText = (EditText)this.editTextRef.get();
            EmojiTextWatcher.processEditText(editText, 1);
        }
    }
}

/*
 * Keeps a TextView's input filters and transformation method in step with an emoji-enabled flag,
 * delegating every call to a helper chosen at construction. EnabledEmojiHelper edits the view
 * directly: it adds or removes an EmojiInputFilter and wraps or unwraps the TransformationMethod
 * in EmojiTransformationMethod. DisabledEmojiHelper owns an EnabledEmojiHelper and passes each
 * call through only while EmojiCompat.isConfigured() is true. Otherwise it returns inputs
 * unchanged and just records the flag.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

public final class TextViewEmojiHelper {
    private final EmojiHelperBase helper;

    public TextViewEmojiHelper(TextView textView, boolean assumeConfigured) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // assumeConfigured false selects the helper that checks EmojiCompat.isConfigured() on
        // every call; true skips that check.
        if (!assumeConfigured) {
            this.helper = new DisabledEmojiHelper(textView);
        } else {
            this.helper = new EnabledEmojiHelper(textView);
        }
    }

    public InputFilter[] applyFilters(InputFilter[] filters) {
        return this.helper.applyFilters(filters);
    }

    public boolean isEnabled() {
        return this.helper.isEnabled();
    }

    public void refreshTransformation(boolean refresh) {
        this.helper.refreshTransformation(refresh);
    }

    public void setEnabled(boolean enabled) {
        this.helper.setEnabled(enabled);
    }

    public TransformationMethod transformMethod(TransformationMethod transformationMethod) {
        return this.helper.transformMethod(transformationMethod);
    }

    private static class EnabledEmojiHelper extends EmojiHelperBase {
        /**
         * One filter per helper, created with the view; addEmojiFilter looks for this exact
         * instance.
         */
        private final EmojiInputFilter emojiFilter;
        private final TextView view;
        
        private boolean enabled;

        /**
         * Returns the array unchanged when this helper's own filter is already in it, compared by
         * identity. Otherwise it returns a copy one longer with the filter appended: [A, B]
         * becomes [A, B, emoji].
         */
        private InputFilter[] addEmojiFilter(InputFilter[] filters) {
            InputFilter[] result = (InputFilter[])filters;
            final Object filter = this.emojiFilter;
            boolean found = false;
            final int n = filters.length;

            for(int i = 0; i < n; ++i) {
                InputFilter existing = result[i];
                if (existing == filter) {
                    found = true;
                    break;
                }
            }

            if (found) {
                return ((InputFilter[])filters);
            } else {
                filters = new InputFilter[((InputFilter[])filters).length + 1];
                System.arraycopy(result, 0, filters, 0, n);
                result = (InputFilter[])filters;
                result[n] = (InputFilter)this.emojiFilter;
                return result;
            }
        }

        /**
         * Maps each index holding any EmojiInputFilter, not only this helper's, to that filter.
         */
        private final SparseArray getEmojiSpans(@androidx.annotation.NonNull InputFilter[] filters) {
            final SparseArray emojiSpans = new SparseArray(1);
            int i = 0;

            for(int count = filters.length; i < count; ++i) {
                final InputFilter filter = filters[i];
                if (filter instanceof EmojiInputFilter) {
                    emojiSpans.put(i, filter);
                }
            }

            return emojiSpans;
        }

        /**
         * Drops every EmojiInputFilter and keeps the rest in order, returning the input as is when
         * there is none. Example: [A, E1, B, E2] gives indexes 1 and 3, so a new array of length 4
         * - 2 = 2 holding [A, B].
         */
        private final InputFilter[] removeEmojiFilter(InputFilter[] filters) {
            final SparseArray emojiSpans;
            if ((emojiSpans = this.getEmojiSpans((InputFilter[])filters)).size() == 0) {
                return (InputFilter[])filters;
            } else {
                final int length = filters.length;
                final InputFilter[] newFilters = new InputFilter[((InputFilter[])filters).length - emojiSpans.size()];
                int outIndex = 0;

                for(int index = 0; index < length; ++index) {
                    if (emojiSpans.indexOfKey(index) < 0) {
                        newFilters[outIndex] = filters[index];
                        ++outIndex;
                    }
                }

                return newFilters;
            }
        }

        private final TransformationMethod unwrapTransformationMethod(TransformationMethod transformationMethod) {
            return transformationMethod instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod)transformationMethod).getOriginalTransformationMethod() : transformationMethod;
        }

        private final void updateFilters() {
            final InputFilter[] filters = this.view.getFilters();
            this.view.setFilters(this.applyFilters(filters));
        }

        private final TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            // Already-wrapped methods are returned as is, so wrapping never nests, and password
            // transformations are never wrapped.
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            } else {
                return transformationMethod instanceof PasswordTransformationMethod ? transformationMethod : (TransformationMethod)(new EmojiTransformationMethod(transformationMethod));
            }
        }

        @Override
        @androidx.annotation.NonNull
        InputFilter[] applyFilters(@androidx.annotation.NonNull InputFilter[] filters) {
            // Disabled removes emoji filters, enabled adds this one; both return the input array
            // when nothing changes.
            return !this.enabled
                    ? this.removeEmojiFilter((InputFilter[])filters)
                    : this.addEmojiFilter((InputFilter[])filters);
        }

        @Override
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override
        void refreshTransformation(boolean refresh) {
            if (refresh) {
                this.updateTransformationMethod();
            }
        }

        @Override
        void setEnabled(boolean enabled) {
            // The flag is set first because updateTransformationMethod and updateFilters read it
            // through transformMethod and applyFilters.
            this.enabled = enabled;
            this.updateTransformationMethod();
            this.updateFilters();
        }

        /**
         * Sets the flag without touching the view. It is used while EmojiCompat is not configured,
         * so the view follows the flag only through later calls made once configured.
         */
        void setEnabledFlag(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        TransformationMethod transformMethod(TransformationMethod transformationMethod) {
            return this.enabled ? this.wrapTransformationMethod(transformationMethod) : this.unwrapTransformationMethod(transformationMethod);
        }

        EnabledEmojiHelper(TextView textView) {
            this.view = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(this.view);
        }

        /**
         * Reads the view's current method and sets it back wrapped or unwrapped; repeated calls do
         * not nest wrappers.
         */
        void updateTransformationMethod() {
            final TextView textView = this.view;
            textView.setTransformationMethod(this.transformMethod(textView.getTransformationMethod()));
        }
    }

    /**
     * Common base of both helpers; TextViewEmojiHelper forwards each of its public calls to one of
     * them.
     */
    abstract static class EmojiHelperBase {
        abstract InputFilter[] applyFilters(InputFilter[] filters);

        public abstract boolean isEnabled();

        abstract void refreshTransformation(boolean refresh);

        abstract void setEnabled(boolean enabled);

        abstract TransformationMethod transformMethod(TransformationMethod transformationMethod);
    }
    private static class DisabledEmojiHelper extends EmojiHelperBase {

        private boolean isEmojiUnsupported() {
            return !EmojiCompat.isConfigured();
        }


        @Override
        InputFilter[] applyFilters(InputFilter[] filters) {
            if (this.isEmojiUnsupported()) return filters;
            return enabledHelper.applyFilters(filters);
        }

        @Override
        public boolean isEnabled() {
            // Reports the stored flag even while EmojiCompat is not configured.
            return enabledHelper.isEnabled();
        }

        @Override
        void refreshTransformation(boolean refresh) {
            if (this.isEmojiUnsupported()) return;
            enabledHelper.refreshTransformation(refresh);

        }

        @Override
        void setEnabled(boolean enabled) {
            // Even when unconfigured the flag is recorded, so applyFilters and transformMethod
            // follow it once configuration succeeds.
            if (this.isEmojiUnsupported()) {
                enabledHelper.setEnabledFlag(enabled);
            }
            else {
                enabledHelper.setEnabled(enabled);
            }

        }

        @Override
        TransformationMethod transformMethod(TransformationMethod transformationMethod) {
            if (this.isEmojiUnsupported()) return transformationMethod;
            return enabledHelper.transformMethod(transformationMethod);
        }

        private final EnabledEmojiHelper enabledHelper;

        DisabledEmojiHelper(TextView textView) {
            enabledHelper = new EnabledEmojiHelper(textView);
        }


    }

}

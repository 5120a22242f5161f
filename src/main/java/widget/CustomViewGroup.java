/*
 * Abstract ViewGroup created with a null context; declares an empty nested Slot type.
 */
package widget;

import android.view.ViewGroup;

public abstract class CustomViewGroup extends ViewGroup {

    protected CustomViewGroup() {
        super(null);
    }

    public abstract static class Slot { }

}

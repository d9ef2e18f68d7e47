package com.almero.server.aot.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.almero.server.aot.drag.DragSource;

/**
 * One app of the always-on-top menu: its icon over its title. A long press drags it.
 */
public class AotItem extends TextView implements DragSource {

    public AotItem(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setSingleLine();
    }

    public void setDrawableResource(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }
}

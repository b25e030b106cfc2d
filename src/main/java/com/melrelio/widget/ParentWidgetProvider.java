package com.melrelio.widget;

import M3.BaseWidgetProvider;

import u3.WidgetRole;

public final class ParentWidgetProvider extends BaseWidgetProvider {

    public ParentWidgetProvider() {
        // Same base as ChildWidgetProvider; only the WidgetRole passed here differs.
        super(WidgetRole.PARENT);
    }
}

/*
 * Counterpart of the child provider, constructed with the PARENT role instead.
 */
package com.melrelio.widget;

public final class ParentWidgetProvider extends BaseWidgetProvider {

    public ParentWidgetProvider() {
        super(WidgetRole.PARENT);
    }
}

/*
 * Widget provider whose only code passes the CHILD role to BaseWidgetProvider's constructor.
 */
package com.melrelio.widget;

public final class ChildWidgetProvider extends BaseWidgetProvider {

    public ChildWidgetProvider() {
        super(WidgetRole.CHILD);
    }
}

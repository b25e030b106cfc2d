/*
 * Selects BaseWidgetProvider's behavior; only CHILD keeps the answer button visible and wired.
 */
package com.melrelio.widget

enum class WidgetRole { CHILD, PARENT }

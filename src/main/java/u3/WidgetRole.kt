package u3

enum class WidgetRole { CHILD, PARENT }

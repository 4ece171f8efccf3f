// Host stand-in: translates an enum constant with the key "SimpleName.CONSTANT", falling back to
// the constant's name.
package ch.schiller.commons;

public final class EnumTranslator {

    private EnumTranslator() {
    }

    public static String translate(Enum<?> value) {
        if (value == null) {
            return "";
        }
        Class<?> type = value.getDeclaringClass();
        String key = type.getSimpleName() + "." + value.name();
        String text = I18N.translate(type, key);
        return key.equals(text) ? value.name() : text;
    }
}

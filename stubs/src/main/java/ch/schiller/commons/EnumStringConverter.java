// Host stand-in: a StringConverter showing enum constants through EnumTranslator.
package ch.schiller.commons;

import javafx.util.StringConverter;

public class EnumStringConverter<E extends Enum<E>> extends StringConverter<E> {

    private final Class<E> type;

    public EnumStringConverter(Class<E> type) {
        this.type = type;
    }

    @Override
    public String toString(E value) {
        return EnumTranslator.translate(value);
    }

    @Override
    public E fromString(String text) {
        for (E value : type.getEnumConstants()) {
            if (EnumTranslator.translate(value).equals(text)) {
                return value;
            }
        }
        return null;
    }
}

// Host stand-in: a text field with an input mask ('9' = a digit, other characters are fixed).
// Places not yet filled show the placeholder and stay in the text.
package ch.schiller.fx.components;

import javafx.scene.control.TextField;

public class MaskTextField extends TextField {

    private static final char DIGIT = '9';

    private String mask = "";
    private char placeHolder = '_';

    public MaskTextField() {
        textProperty().addListener((obs, old, text) -> {
            if (!mask.isEmpty() && (text == null || text.isEmpty())) {
                setText(emptyText());
            }
        });
    }

    public void setInputMask(String mask) {
        this.mask = mask;
        setText(emptyText());
    }

    public void setPlaceHolder(char placeHolder) {
        String text = getText();
        char old = this.placeHolder;
        this.placeHolder = placeHolder;
        if (text != null) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length && i < mask.length(); i++) {
                if (mask.charAt(i) == DIGIT && chars[i] == old) {
                    chars[i] = placeHolder;
                }
            }
            setText(new String(chars));
        }
    }

    @Override
    public void replaceText(int start, int end, String text) {
        if (mask.isEmpty()) {
            super.replaceText(start, end, text);
            return;
        }
        char[] chars = current();
        // typing behind an unfilled place fills that place first
        int firstOpen = new String(chars).indexOf(placeHolder);
        if (start == end && firstOpen >= 0 && start > firstOpen) {
            start = firstOpen;
            end = firstOpen;
        }
        // removed places go back to the placeholder
        for (int i = start; i < end && i < chars.length; i++) {
            if (mask.charAt(i) == DIGIT) {
                chars[i] = placeHolder;
            }
        }
        int position = start;
        for (char c : text.toCharArray()) {
            if (!Character.isDigit(c)) {
                continue;
            }
            while (position < mask.length() && mask.charAt(position) != DIGIT) {
                position++;
            }
            if (position >= mask.length()) {
                break;
            }
            chars[position++] = c;
        }
        setText(new String(chars));
        positionCaret(text.isEmpty() ? start : position);
    }

    @Override
    public void replaceSelection(String replacement) {
        replaceText(getSelection().getStart(), getSelection().getEnd(), replacement);
    }

    /** The text laid over the mask: fixed characters from the mask, the rest kept or placeholders. */
    private char[] current() {
        String text = getText() == null ? "" : getText();
        char[] chars = emptyText().toCharArray();
        for (int i = 0; i < chars.length && i < text.length(); i++) {
            if (mask.charAt(i) == DIGIT && Character.isDigit(text.charAt(i))) {
                chars[i] = text.charAt(i);
            }
        }
        return chars;
    }

    private String emptyText() {
        StringBuilder text = new StringBuilder();
        for (char c : mask.toCharArray()) {
            text.append(c == DIGIT ? placeHolder : c);
        }
        return text.toString();
    }
}

// Host stand-in: a text field for numbers within limits, checked through ControlsFX validation;
// validatedTextProperty holds the last text that was a valid number within the limits.
package ch.schiller.fx.components;

import java.math.BigDecimal;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TextField;

import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

public class NumberTextField extends TextField {

    private final boolean integerOnly;
    private final ReadOnlyStringWrapper validatedText = new ReadOnlyStringWrapper();
    private BigDecimal lowerLimit;
    private BigDecimal upperLimit;

    public NumberTextField(ValidationSupport validationSupport, boolean integerOnly) {
        this.integerOnly = integerOnly;
        validationSupport.registerValidator(this, false,
                Validator.<String>createPredicateValidator(this::isValid, "Invalid number"));
        textProperty().addListener((obs, old, text) -> updateValidatedText());
    }

    public void setLowerLimit(BigDecimal lowerLimit) {
        this.lowerLimit = lowerLimit;
        updateValidatedText();
    }

    public void setUpperLimit(BigDecimal upperLimit) {
        this.upperLimit = upperLimit;
        updateValidatedText();
    }

    public ReadOnlyStringProperty validatedTextProperty() {
        return validatedText.getReadOnlyProperty();
    }

    private void updateValidatedText() {
        if (isValid(getText())) {
            validatedText.set(getText());
        }
    }

    private boolean isValid(String text) {
        if (text == null || !text.trim().matches(integerOnly ? "[-+]?\\d+" : "[-+]?\\d+(\\.\\d+)?")) {
            return false;
        }
        BigDecimal value = new BigDecimal(text.trim());
        return (lowerLimit == null || value.compareTo(lowerLimit) >= 0)
                && (upperLimit == null || value.compareTo(upperLimit) <= 0);
    }
}

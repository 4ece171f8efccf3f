// Host stand-in: the ECG library's numeric (vital and exercise) signals.
package ch.schiller.ecg.data;

public enum ENumericSignal implements ISignal {
    HR,
    SPO2_1,
    ERGO_LOAD,
    ERGO_METS,
    ERGO_SPEED,
    ERGO_LOAD_MAX,
    ERGO_LOAD_MAX_REL,
    ERGO_LOAD_MAX_PRESET,
    ERGO_METS_MAX_INT,
    ERGO_PWC130,
    ERGO_PWCREL130,
    ERGO_PWC150,
    ERGO_PWCREL150,
    ERGO_PWC170,
    ERGO_PWCREL170,
    ERGO_DURATION_RECOVER,
    ERGO_DURATION_EXER,
    ERGO_DURATION_RECORDING,
    EXER_HR_MAX,
    EXER_HR_REST,
    EXER_HR_PRESET,
    EXER_HR_REL,
    EXER_BPSYS_REST,
    EXER_BPDIA_REST,
    EXER_BPSYS_MAX,
    EXER_BPDIA_MAX,
    EXER_HRXBP_REST,
    EXER_HRXBP_MAX,
    EXER_DOUBLE_PROD_RATIO;

    @Override
    public String getDisplayName() {
        return name();
    }
}

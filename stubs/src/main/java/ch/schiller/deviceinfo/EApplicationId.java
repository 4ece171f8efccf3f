// Host stand-in: the device applications a reset file can be made for. The beta ids are
// placeholders of this stand-in, not the devices' real ids.
package ch.schiller.deviceinfo;

public enum EApplicationId {
    CARDIOVIT_FT1("BETA-PLACEHOLDER-1"),
    CARDIOVIT_FT1_CRO("BETA-PLACEHOLDER-2"),
    CARDIOVIT_AT102G2("BETA-PLACEHOLDER-3"),
    CARDIOVIT_AT180("BETA-PLACEHOLDER-4");

    private final String betaId;

    EApplicationId(String betaId) {
        this.betaId = betaId;
    }

    public String getBetaId() {
        return betaId;
    }
}

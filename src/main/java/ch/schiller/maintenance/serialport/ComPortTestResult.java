package ch.schiller.maintenance.serialport;

/**
 * Result from a COM port test.
 * 
 */
public final class ComPortTestResult {

    /**
     * Result state.
     */
    public enum EState {
        /**
         * Idle also marks a test that was interrupted before it finished; Running is reported with
         * intermediate values.
         */
        Idle, Running, Failed, Succeeded
    }

    /**
     * Immutable snapshot, so it can be handed from the worker thread to the FX thread without
     * copying.
     */
    private final EState state;
    private final int baudrate;
    private final int bytesWriteOk1;
    private final int bytesReadFailed1;
    private final int bytesReadOk1;
    private final int bytesWriteOk2;
    private final int bytesReadFailed2;
    private final int bytesReadOk2;

    /**
     * 
     * @param state
     * @param baudrate
     *            Baudrate used for test.
     * @param bytesWriteOk1
     *            Number of bytes successfully written on device 1.
     * @param bytesReadFailed1
     *            Number of bytes that were not correctly received on device 1.
     * @param bytesReadOk1
     *            Number of bytes correctly read on device 1.
     * @param bytesWriteOk2
     *            Number of bytes successfully written on device 2.
     * @param bytesReadFailed2
     *            Number of bytes that were not correctly received on device 2.
     * @param bytesReadOk2
     *            Number of bytes correctly read on device 2.
     */
    public ComPortTestResult(
            final EState state,
            final int baudrate,
            final int bytesWriteOk1,
            final int bytesReadFailed1,
            final int bytesReadOk1,
            final int bytesWriteOk2,
            final int bytesReadFailed2,
            final int bytesReadOk2) {
        this.state = state;
        this.baudrate = baudrate;
        this.bytesWriteOk1 = bytesWriteOk1;
        this.bytesReadFailed1 = bytesReadFailed1;
        this.bytesReadOk1 = bytesReadOk1;
        this.bytesWriteOk2 = bytesWriteOk2;
        this.bytesReadFailed2 = bytesReadFailed2;
        this.bytesReadOk2 = bytesReadOk2;
    }

    /**
     * @return the baudrate
     */
    public int getBaudrate() {
        return baudrate;
    }

    /**
     * @return the bytesWriteOk1
     */
    public int getBytesWriteOk1() {
        return bytesWriteOk1;
    }

    /**
     * @return the bytesReadFailed1
     */
    public int getBytesReadFailed1() {
        return bytesReadFailed1;
    }

    /**
     * @return the bytesReadOk1
     */
    public int getBytesReadOk1() {
        return bytesReadOk1;
    }

    /**
     * @return the bytesWriteOk2
     */
    public int getBytesWriteOk2() {
        return bytesWriteOk2;
    }

    /**
     * @return the bytesReadFailed2
     */
    public int getBytesReadFailed2() {
        return bytesReadFailed2;
    }

    /**
     * @return the bytesReadOk2
     */
    public int getBytesReadOk2() {
        return bytesReadOk2;
    }

    /**
     * @return the state
     */
    public EState getState() {
        return state;
    }

}

// Host stand-in: arrangement of the leads in an ECG view, columns x rows.
package ch.schiller.recording.ui;

public enum EViewLayout {
    _3x3(3, 3),
    _2x6(2, 6);

    private final int columns;
    private final int rows;

    EViewLayout(final int columns, final int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }
}

/*
 * Maps the integer ids 0, 1 and 2 to start, end and center alignment, and fromId falls back to
 * CENTER for any unknown id.
 */
package com.cydalin.ui.view.spinner;

enum SpinnerAlignment {
    START(0),
    END(1),
    CENTER(2);

    static SpinnerAlignment fromId(int id) {
        for (SpinnerAlignment one : values()) {
            if (one.id == id) {
                return one;
            }
        }
        return CENTER;
    }

    private final int id;

    private SpinnerAlignment(int id) {
        this.id = id;
    }
}

/*
 * Select and deselect callbacks told whether the applet instance is already or still active.
 */
package javacard.framework;

public interface MultiSelectable {
    boolean select(boolean appInstAlreadyActive);

    void deselect(boolean appInstStillActive);
}

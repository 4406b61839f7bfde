/*
 * Four phases a garage door passes through between closed and open.
 */
package quarenix.doors.garage;

public enum GarageDoorAnimationState {
    CLOSED,
    CLOSING,
    OPEN,
    OPENING;
}

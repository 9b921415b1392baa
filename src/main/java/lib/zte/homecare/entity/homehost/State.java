/*
 * Two-valued on/off state with no extra data.
 */
package lib.zte.homecare.entity.homehost;

public enum State {
    ON,
    OFF
}

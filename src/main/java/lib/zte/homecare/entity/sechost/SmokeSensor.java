package lib.zte.homecare.entity.sechost;

/** A smoke sensor of the security host. */
public class SmokeSensor extends Sensor {
}

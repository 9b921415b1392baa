package lib.zte.homecare.entity.sechost;

/** A gas sensor of the security host. */
public class GasSensor extends Sensor {
}

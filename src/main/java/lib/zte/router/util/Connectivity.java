package lib.zte.router.util;

/** The router SDK's name for the app's network-state helper (same static methods). */
public class Connectivity extends com.welvitor.homecare.utils.Connectivity {
}

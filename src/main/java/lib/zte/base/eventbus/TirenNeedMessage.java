package lib.zte.base.eventbus;

/** Posted to tell the tip dialog whether it must stay on top. */
public class TirenNeedMessage {
    public boolean bNeedTop;

    public TirenNeedMessage(boolean bNeedTop) {
        this.bNeedTop = bNeedTop;
    }
}

/*
 * Carries the request bytes for one publish together with the id of the originating request, a
 * send time and a packet id that stays -1 until setPacketId assigns one.
 */
package lib.zte.router.net.mqtt;

public class MQTTPacket {
	  public byte[] message;
	  public long msgId;
	  public long packetId = -1L;
	  public long timeStamp;

	  public MQTTPacket(byte[] message, long callbackId, long timeStamp, long pktId)
	  {
	    this.message = message;
	    this.msgId = callbackId;
	    this.timeStamp = timeStamp;
	    this.packetId = pktId;
	  }

	  public MQTTPacket(byte[] message, long callbackId, long timeStamp) {
	    this(message, callbackId, timeStamp, -1L);
	  }

	  public byte[] getMessage() {
	    return this.message;
	  }

	  public long getMsgId() {
	    return this.msgId;
	  }

	  public long getPacketId() {
	    return this.packetId;
	  }

	  public long getTimeStamp() {
	    return this.timeStamp;
	  }

	  public void setPacketId(long pktId) {
	    this.packetId = pktId;
	  }
	}

/*
 * Keeps a fixed 64 KiB circular byte buffer: enQueue copies bytes in at rear and popQueue copies
 * them out from head, each splitting the copy in two when it crosses the end of the array. One
 * slot always stays free so that head == rear means empty, and getQueueLength derives the fill
 * level from the two pointers alone.
 */
package com.ValbeTec.camera.utils;

/**
 * 自定义环形字节队列
 */
public class QueueByCustom {

    public final byte[] data;

    public final int QUEUE_SIZE = 64 * 1024;

    // 离队指针
    public int head;

    // 入队指针
    public int rear;

    public QueueByCustom() {
        super();
        data = new byte[QUEUE_SIZE];
        head = 0;
        rear = 0;
    }

    /**
     * 入队列，剩余空间不足时返回false
     */
    public boolean enQueue(byte[] value, int length) {
        // Rejecting a length equal to the free space keeps one byte unused; filling it would make
        // rear meet head and the queue would read as empty.
        if (length >= queueLeft()) {
            return false;
        } else {
            // head > rear正常放入，注意须留一个空位
            if (head > rear) {
                // With head ahead of rear the free bytes run from rear to head - 1 in one piece,
                // and the check above guarantees length fits there.
                System.arraycopy(value, 0, data, rear, length);
                rear = rear + length;
            } else {
                if (QUEUE_SIZE - rear >= length) {
                    System.arraycopy(value, 0, data, rear, length);
                    rear = rear + length;
                } else {
                    int fir = QUEUE_SIZE - rear;
                    int sec = length - fir;

                    System.arraycopy(value, 0, data, rear, fir);
                    System.arraycopy(value, fir, data, 0, sec);

                    // rear can also end at exactly QUEUE_SIZE after an exact fit above; the next
                    // call then lands here with fir = 0 and writes from index 0.
                    rear = sec;
                }

            }
        }
        return true;
    }

    public int getQueueLength() {
        // Adding QUEUE_SIZE before the modulo keeps the result non-negative after wrap: head 65530
        // and rear 10 give 16 bytes.
        return (rear - head + QUEUE_SIZE) % QUEUE_SIZE;
    }

    /**
     * 离队列 现取走length长度的数据
     */
    public byte[] popQueue(int length) {
        // length is not compared with getQueueLength(); callers must request no more than that
        // many bytes.
        byte[] re = new byte[length];
        if (head < rear) {
            System.arraycopy(data, head, re, 0, length);
            head += length;
        } else {
            if (QUEUE_SIZE - head >= length) {
                System.arraycopy(data, head, re, 0, length);
                head += length;
            } else {
                int fir = QUEUE_SIZE - head;
                int sec = length - fir;
                System.arraycopy(data, head, re, 0, fir);
                System.arraycopy(data, 0, re, fir, sec);
                head = sec;
            }
        }
        return re;
    }

    public int queueLeft() {
        return QUEUE_SIZE - getQueueLength();
    }
}

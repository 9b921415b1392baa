package com.welvitor.homecare.utils;

/**
 * 队列在该文件类中的详细说明<br>
 * 1、声明了一个64*1024byte的环状队列<br>
 * 2、在向队列写入数据的时候调用enQueue方法，在该类中已作判断<br>
 * 如果要写入的数据大于等于队列中可用的空间<br>
 * 则return false<br>
 * 否则表示写入的数据小于当前可用的空间<br>
 * 那么会分以下两种情况将要写入的数据写入到队列中: <br>
 * 一、如果两个指针的当前位置满足【队列头指针大于队列尾指针】<br>
 * 将直接对【要写入的数据】与队列进行一次拷贝<br>
 * 将【要写入的数据】写入到队列中<br>
 * 之后调整队列尾指针<br>
 * 返回true<br>
 * 二、如果两个指针的当前位置满足【队列头指针小于等于队列尾指针】<br>
 * 分两种情况：<br>
 * 1.假设数组SIZE长度为N，当前队列头指针为p1，尾指针为p2<br>
 * 如果(N-p2)大于等于写入队列的数据长度<br>
 * 则直接把将要写入的数据写入到队列(p2-N的位置)<br>
 * 更新队列尾指针的值<br>
 * 否则表示到当前指针所在位置数组的剩余空间小于<br>
 * 待写入数据的长度<br>
 * 那么直接将待写入数据分2段写入数组<br>
 * 第一段：将待写入数据的前(N-p2)个字节写入到队列(p2-N)的位置，<br>
 * 第二段：将待写入数组的剩余部分写入到队列的最前端<br>
 * 最后更新队列尾指针。<br>
 */
public class QueueByCustom {
    /**
     * Ring buffer. head is the next index to read, rear is the next index to write, and the stored
     * length is (rear - head) mod QUEUE_SIZE.
     */
    public final int QUEUE_SIZE = 64 * 1024;
    public final byte[] data;

    public int head;
    public int rear;

    public QueueByCustom() {
        head = rear = 0;
        data = new byte[QUEUE_SIZE];
    }

    /**
     * writeSrc must hold writeLen bytes from index 0. Returns false without writing anything when
     * writeLen is not smaller than queueLeft(), so one slot always stays free.
     */
    public boolean enQueue(byte[] writeSrc, int writeLen) {
        if (writeLen >= queueLeft()) {
            return false;
        }
        if (head > rear) {
            System.arraycopy(writeSrc, 0, data, rear, writeLen);
            rear += writeLen;
        } else {
            if (QUEUE_SIZE - rear >= writeLen) {
                System.arraycopy(writeSrc, 0, data, rear, writeLen);
                rear += writeLen;
            } else {
                // Wrapping write: with rear 65530 and writeLen 10, 6 bytes go at the end and 4 at
                // the start, leaving rear at 4.
                writeLen -= (QUEUE_SIZE - rear);
                System.arraycopy(writeSrc, 0, data, rear, QUEUE_SIZE - rear);
                System.arraycopy(writeSrc, QUEUE_SIZE - rear, data, 0, writeLen);
                rear = writeLen;
            }
        }
        return true;
    }

    /**
     * 返回队列中当前已有数据的长度
     *
     * @return (rear-head+QUEUE_SIZE)%QUEUE_SIZE
     */
    public int getQueueLength() {
        // With head 65530 and rear 4, the length is (4 - 65530 + 65536) % 65536 = 10.
        return (rear - head + QUEUE_SIZE) % QUEUE_SIZE;
    }

    /**
     * 将getNum个字节从队列中取出来<br>
     * 之后调整head，以使队列回收<br>
     * 调用该方法时队列中的数据长度应大于等于getNum<br>
     *
     * @param getNum 要取出元素的个数
     * @return byte[] 取出来的元素
     */
    public byte[] popQueue(int getNum) {
        // getNum is not checked here; the caller must keep it at or below getQueueLength().
        byte[] retData = new byte[getNum];
        if (head < rear) {
            System.arraycopy(data, head, retData, 0, getNum);
            head += getNum;
        } else {
            if (QUEUE_SIZE - head >= getNum) {
                System.arraycopy(data, head, retData, 0, getNum);
                head += getNum;
            } else {
                // With head 65530 and getNum 10, arg1 = 6 bytes come from the end and arg2 = 4
                // from the start, so head becomes 4.
                int arg1 = QUEUE_SIZE - head;
                int arg2 = getNum - arg1;
                System.arraycopy(data, head, retData, 0, arg1);
                System.arraycopy(data, 0, retData, arg1, arg2);
                head = arg2;
            }
        }
        return retData;
    }

    /**
     * 返回队列当前剩下可以写入的长度<br>
     *
     * @return QUEUE_SIZE - getQueueLength()
     */
    public int queueLeft() {
        return QUEUE_SIZE - getQueueLength();
    }
}

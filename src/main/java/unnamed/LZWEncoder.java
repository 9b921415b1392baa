package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class LZWEncoder {
    public int width; // image size

    public int height;

    public byte[] pixAry; // GIF image data

    public int initCodeSize; // 色彩深度

    public static final int BITS = 12; // 最大码长

    public static final int HSIZE = 5003; // 80% occupancy

    public static final int EOF = -1;  // 文件结束符

    public int remaining; // 剩余像素数

    public int curPixel;

    public int nBits; // 码长

    public int maxCode; // 最大码值= 2**nBits-1

    // 码值上限
    public int maxMaxCode = 1 << BITS;

    public int[] htab = new int[HSIZE];

    public int[] codetab = new int[HSIZE];

    public int hsize = HSIZE; // 哈希表大小

    public int freeEnt = 0; // 下一个空闲项

    public boolean clearFlag = false;

    public int hshift = 12;

    public int curAccum = 0;

    public int curBits = 0;

    public int[] masks = { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F,
            0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF,
            0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };

    public int initBits; // 初始码长

    public int clearCode;

    public int eofCode;

    // block compression parameters -- after all codes are used up,
    // and compression rate changes, start over.

    public byte[] accum = new byte[256];

    public int bufCount; // Number of characters is accum.

    // Define the storage for the packet accumulator

    /**
     * @discription:LZWEncoder构造方法
     * @param width
     *            图片宽
     * @param height
     *            图片高
     * @param pixels
     *            图片像素数组
     * @param color_depth
     *            色彩深度
     */
    public LZWEncoder(int width, int height, byte[] pixels, int color_depth) {
        this.width = width;
        this.height = height;
        this.pixAry = pixels;
        // 最小位数取 2或者色彩深度的值大者
        // 当色彩深度大于最小值即2时 我们取默认的色彩深度作为我们的最小码长
        this.initCodeSize = Math.max(2, color_depth);
    }

    // Add a character to the end of the current packet, and if it is 254
    // characters, flush the packet to the stream.
    public void addByte(byte c, OutputStream os) throws IOException {
        // Flushing at 254 keeps every sub-block within the single length byte written by
        // flushChar.
        accum[bufCount++] = c;
        if (bufCount >= 254) {
            flushChar(os);
        }
    }


    /**
     * 清空字典，重新设置字典起始位置并输出 clear code
     *
     * @param outs
     * @throws IOException
     */
    public void clearBlock(OutputStream outs) throws IOException {
        // 情况哈希表 即清空所有字典词条
        clearHash(hsize);
        // 清空后 重新定义字典的起始位置
        freeEnt = clearCode + 2;
        // The flag is set before the clear code is written, so that code still goes out at the old
        // width. output() then resets nBits to initBits.
        clearFlag = true;
        // 重新将清空CLEAR code 输出 计算时进行清空
        output(clearCode, outs);
    }

    // reset code table
    public void clearHash(int hsize) {
        // -1 marks an empty slot. The probe loop relies on negative values meaning free.
        for (int i = 0; i < hsize; ++i) {
            htab[i] = -1;
        }
    }

    public void encodeLoop(int init_bits, OutputStream outs) throws IOException {

        int fcode;
        int c;
        int ent;
        int disp;
        int hsize_reg;
        int hshift;

        this.initBits = init_bits;

        this.clearFlag = false;
        this.nBits = this.initBits;
        this.maxCode = maxCode(this.nBits);

        // Example: 8-bit colour gives init_bits 9, so clearCode is 256, eofCode is 257 and the
        // first free code is 258.
        this.clearCode = 1 << (init_bits - 1);
        this.eofCode = clearCode + 1;
        this.freeEnt = clearCode + 2;

        this.bufCount = 0; // clear packet

        ent = nextPixel();

        hshift = 0;
        // Counts doublings of hsize up to 65536: 5003, 10006, 20012, 40024, 80048 gives 4, so the
        // local hshift becomes 8 - 4 = 4. It differs from the field hshift (12) used on the next
        // lines.
        for (fcode = this.hsize; fcode < 65536; fcode *= 2)
            ++hshift;
        hshift = 8 - hshift; // set hash code range
        hsize_reg = this.hsize;
        clearHash(hsize_reg); // clear hash table

        output(clearCode, outs);

        while ((c = nextPixel()) != EOF) {
            // Packs the pair (prefix code ent, next pixel c) into one key. Since ent stays below
            // 4096, c << 12 never overlaps it.
            fcode = (c << this.hshift) + ent;
            // The slot index uses the local shift of 4. With c up to 255 and ent up to 4095, the
            // index stays at or below 4095, inside the 5003-slot table.
            int indexValue = (c << hshift) ^ ent;
            // 当前fcode对应的哈希表中key值，即字典位置是否已经存在
            if (htab[indexValue] == fcode) {
                // 当前fcode对应的哈希表中的key值已经存在
                // 我们继续使用当前的字典作为编码的基础
                ent = codetab[indexValue];
                continue;
            }

            else if (htab[indexValue] >= 0) {

                // 哈希冲突，进行二次探测
                disp = hsize_reg - indexValue;
                if (indexValue == 0)
                    disp = 1;
                // Probing stops at a match or at an empty slot (-1). The table is cleared at 4096
                // entries, so an empty slot always remains.
                do {
                    indexValue -= disp;
                    if (indexValue < 0)
                        indexValue += hsize_reg;

                    if (htab[indexValue] == fcode) {
                        ent = codetab[indexValue];
                        break;
                    }
                } while (htab[indexValue] >= 0);
                if (htab[indexValue] == fcode) {
                    ent = codetab[indexValue];
                    continue;
                }
            }

            // 输出当前的ent码值
            output(ent, outs);
            ent = c;
            // 当字典已满时，进行编码重置环境
            if (freeEnt < maxMaxCode) {
                codetab[indexValue] = freeEnt++; // code -> hashtable
                htab[indexValue] = fcode;
            } else {
                clearBlock(outs);
            }

        }


        output(ent, outs);
        output(eofCode, outs);
    }

    // ----------------------------------------------------------------------------
    public void encode(OutputStream os) throws IOException {
        // The stream is the minimum code size byte, then length-prefixed sub-blocks, then a 0
        // terminator.
        os.write(initCodeSize); // write "initial code size" byte

        // pixAry must hold at least width * height bytes.
        remaining = width * height; // reset navigation variables
        curPixel = 0;
        // 初始码长为 色彩深度+1
        encodeLoop(initCodeSize + 1, os); // compress and write the pixel data
        os.write(0/* 0x00 */); // write block terminator
    }

    // Flush the packet to the stream, and reset the accumulator
    public void flushChar(OutputStream os) throws IOException {
        if (bufCount > 0) {
            os.write(bufCount);
            os.write(accum, 0, bufCount);
            bufCount = 0;
        }
    }

    // ----------------------------------------------------------------------------
    public final int maxCode(int n_bits) {
        return (1 << n_bits) - 1;
    }

    /**
     * 将码值按当前码长写入位缓冲，每满8位通过 {@link #addByte} 输出一个字节
     */
    public void output(int code, OutputStream outs) throws IOException {

        // Keeps only the curBits pending bits. Stale higher bits left by earlier shifts would
        // otherwise corrupt the OR.
        curAccum &= masks[curBits];

        if (curBits > 0)
            curAccum |= (code << curBits);
        else
            curAccum = code;

        curBits += nBits;

        // Example: a 9-bit code with no pending bits emits one byte and leaves 1 bit pending.
        while (curBits >= 8) {
            addByte((byte) (curAccum & 0xff), outs);
            curAccum >>= 8;
            curBits -= 8;
        }

        // If the next entry is going to be too big for the code size,
        // then increase it, if possible.
        if (freeEnt > maxCode || clearFlag) {

            if (clearFlag) {
                maxCode = maxCode(nBits = initBits);
                clearFlag = false;
            } else {
                ++nBits;
                // At 12 bits maxCode is pinned to 4096. freeEnt never exceeds that, because the
                // table is cleared when it reaches 4096.
                if (nBits == hshift)
                    maxCode = maxMaxCode;
                else
                    maxCode = maxCode(nBits);
            }
        }

        if (code == eofCode) {
            // At EOF, write the rest of the buffer.
            while (curBits > 0) {
                addByte((byte) (curAccum & 0xff), outs);
                curAccum >>= 8;
                curBits -= 8;
            }

            flushChar(outs);
        }
    }

    private int nextPixel() {
        if (remaining == 0)
            return EOF;

        --remaining;

        byte pix = pixAry[curPixel++];

        // Masking turns the signed byte into 0..255, so a pixel can never equal EOF (-1).
        return pix & 0xff;
    }
}

/*
 * Fixed 16-byte protocol head of four ints: total body length, JSON length and two further values.
 * toBytes writes each field low byte first, and loadBytes reads them back through bytesToInt(src,
 * position), so the two are inverse. The single-argument bytesToInt and intToBytes use
 * high-byte-first order instead.
 */
package com.lorbebex.comm;

// 通讯协议头对象类
public class CommHead {
	// 总数据长度
	public int TotalSize;
	// JSON命令长度
	public int JsonSize;
	public int Value1;
	public int Value2;

	// 将整型数据分割成四个字节
	public static byte[] intToBytes(int value) {
		byte[] src = new byte[4];
		for (int i = 0; i < 4; i = i + 1) {
			// Most significant byte first: 300 (0x12C) gives 00 00 01 2C.
			src[i] = (byte) ((value >> 8 * (3 - i)) & 0xFF);
		}
		return src;
	}

	// 将四个字节转换成一个整型
	public static int bytesToInt(byte[] src) {
		int value = 0;
		for (int i = 0; i < src.length; i = i + 1) {
			// Treats src[0] as the most significant byte, the reverse of bytesToInt(src,
			// position).
			value = value + ((src[i] & 0xFF) << (8 * (3 - i)));
		}
		return value;
	}

	public static int bytesToInt(byte[] src, int position) {
		int value = 0;
		// Low byte first: bytes 2C 01 00 00 starting at position give 300.
		value = value | ((src[position + 3] & 0xFF) << 24);
		value = value | ((src[position + 2] & 0xFF) << 16);
		value = value | ((src[position + 1] & 0xFF) << 8);
		value = value | ((src[position + 0] & 0xFF) << 0);
		return value;
	}

	// 构造函数
	public CommHead() {
		initValue();
	}

	// 初始化字段
	public void initValue() {
		TotalSize = 0;
		JsonSize = 0;
		Value1 = 0;
		Value2 = 0;
	}

	// 协议头大小
	public int size() {
		return 16;
	}

	// 将字段转换成字节数组
	public byte[] toBytes() {
		byte[] ret = new byte[size()];
		// TotalSize 300 becomes 2C 01 00 00 at offsets 0..3; the other fields follow at 4, 8 and
		// 12.
		ret[0] = (byte) (TotalSize);
		ret[1] = (byte) (TotalSize >> 8);
		ret[2] = (byte) (TotalSize >> 16);
		ret[3] = (byte) (TotalSize >> 24);

		ret[4] = (byte) (JsonSize);
		ret[5] = (byte) (JsonSize >> 8);
		ret[6] = (byte) (JsonSize >> 16);
		ret[7] = (byte) (JsonSize >> 24);

		ret[8] = (byte) (Value1);
		ret[9] = (byte) (Value1 >> 8);
		ret[10] = (byte) (Value1 >> 16);
		ret[11] = (byte) (Value1 >> 24);

		ret[12] = (byte) (Value2);
		ret[13] = (byte) (Value2 >> 8);
		ret[14] = (byte) (Value2 >> 16);
		ret[15] = (byte) (Value2 >> 24);
		return ret;
	}

	// 字节数组转字段
	public void loadBytes(byte[] source) {
		// Fields are reset and then all four are overwritten, so source must hold at least 16
		// bytes.
		initValue();
		TotalSize = bytesToInt(source, 0);
		JsonSize = bytesToInt(source, 4);
		Value1 = bytesToInt(source, 8);
		Value2 = bytesToInt(source, 12);
	}
}

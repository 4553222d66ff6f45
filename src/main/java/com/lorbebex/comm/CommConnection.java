/*
 * Keeps one TCP connection to a server and exchanges framed messages over it: a start byte, a
 * 16-byte CommHead, a GBK-encoded JSON command and optional binary data. connect() opens the
 * socket and streams, then sends a verify command built from the device id and requires a JSON
 * reply whose Ret equals PADRET_TRUE. sendRequest() probes the link with a keep-alive echo and
 * reconnects if needed. It then has sendData() write one frame and recvData() read the reply into
 * a reused MemoryFile. The JSON text is returned, and any trailing data is left in a second
 * MemoryFile exposed by getRecvedSubBuf().
 */
package com.lorbebex.comm;

import android.annotation.SuppressLint;
import android.os.MemoryFile;
import android.util.Log;

import com.lorbebex.util.Util;
import com.lorbebex.util.ZYException;
import com.lorbebex.util.ZYIOException;
import com.lorbebex.zypadturn.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

// 通讯连接对象类
public class CommConnection {
	// 套接字对象
	private Socket mSocket = null;
	// 发送、接收的协议头对象
	private CommHead mHead = null;
	// 从对方接收数据时使用的输入流
	private BufferedInputStream mReader = null;
	// 向对方发送数据时使用的输出流
	private BufferedOutputStream mWriter = null;
	// 读写网络数据时使用的块缓存
	private byte[] mBlockBuf = null;
	// 接收到的总数据存放内存缓存对象
	private MemoryFile mRecvedTotalBuf = null;
	/**
	 * Length of the binary part that followed the JSON in the last reply; set by createResult,
	 * zero when the reply carried no extra data.
	 */
	private int mRecvedSubBufLen = 0;
	/**
	 * Holds that binary part; kept between replies while it is large enough and closed by
	 * disconnect().
	 */
	private MemoryFile mRecvedSubBuf = null;
	// 从对方接收的数据的长度
	private int mRecvDataLength = 0;
	// 已经接收到的数据的位置
	private int mRecvedPostion = 0;
	// 是否在使用当中
	private volatile boolean mUsed = false;
	/**
	 * Target that connect() dials, so the no-argument connect() needs the three-argument
	 * constructor or connect(addr, port, id) to have set it first.
	 */
	private SocketAddress mSAddress = null;
	// 默认的超时时间(毫秒)
	private int mTimeOut = 20000;
	// 验证命令
	private String mVerifyCmd = "";

	private int mConnectionId = 0;
	/**
	 * Static counter incremented once per constructed instance; the resulting id is appended to
	 * this connection's MemoryFile names.
	 */
	private static int mConnectionSequence = 0;

	// 构造函数
	public CommConnection() {
		mHead = new CommHead();
		mBlockBuf = new byte[CommUtil.BLOCKSIZE];
		mConnectionId = ++mConnectionSequence;
	}

	/**
	 * 构造函数
	 * 
	 * @param serverAddr
	 *            IP地址
	 * @param serverPort
	 *            端口号
	 * @param deviceId
	 *            设备ID
	 */
	public CommConnection(String serverAddr, int serverPort, String deviceId) {
		mHead = new CommHead();
		mBlockBuf = new byte[CommUtil.BLOCKSIZE];
		mConnectionId = ++mConnectionSequence;
		// If building the verify command fails, mVerifyCmd stays empty and the failure surfaces
		// later when sendDeviceId() rejects it during connect().
		try {
			createVerifyCmd(deviceId);
		} catch (Exception e) {
		}
		createSocketAddress(serverAddr, serverPort);
	}

	/**
	 * 设置网络超时时间
	 * @param timeout
	 */
	public void setTimeOut(int timeout) {
		// The live socket is touched only when the value changes; before a socket exists the new
		// value is applied by connect().
		if (mTimeOut != timeout) {
			mTimeOut = timeout;
			// 未连接时，超时时间在connect()中设置
			if (mSocket == null)
				return;
			try {
				mSocket.setSoTimeout(mTimeOut);
			} catch (SocketException e) {
			}
		}
	}

	/**
	 * 设置长连接
	 * @param value
	 */
	public void setKeepAlive(boolean value) {
		try {
			mSocket.setKeepAlive(value);
		} catch (SocketException e) {
		}
	}

	/**
	 * 创建IP，端口绑定对象
	 * @param serverAddr
	 * @param serverPort
	 */
	private void createSocketAddress(String serverAddr, int serverPort) {
		mSAddress = new InetSocketAddress(serverAddr, serverPort);
	}

	/**
	 * 创建验证命令
	 * @param deviceId
	 * @throws ZYException
	 */
	private void createVerifyCmd(String deviceId) throws ZYException {
		try {
			JSONObject json = new JSONObject();
			json.put("Cmd", CommUtil.PADCMD_PAD_ENTER);
			json.put("DeviceId", deviceId);
			json.put("RoomNo", Util.getDefaultRoomNo());
			json.put("IpAddress", Util.getLocalIPAddress());
			mVerifyCmd = json.toString();
		} catch (Exception e) {
			throw new ZYException("验证信息无效: " + e);
		}
	}

	/**
	 * 连接服务器
	 * @param serverAddr
	 * @param serverPort
	 * @param deviceId
	 * @return true：成功
	 * @throws ZYException
	 * @throws ZYIOException
	 */
	public boolean connect(String serverAddr, int serverPort, String deviceId)
			throws ZYException, ZYIOException {
		// Both are rebuilt before dialing, so a changed device id, address or port takes effect on
		// this connect.
		createVerifyCmd(deviceId); // 有可能改变了deviceID
		createSocketAddress(serverAddr, serverPort); // 有可能改变了IP和端口
		return connect(); // 建立连接
	}

	/**
	 * 连接服务器
	 * @return true：成功
	 * @throws ZYException
	 */
	public boolean connect() throws ZYException, ZYIOException {
		// The previous socket and its streams are closed first so a reconnect does not leave them
		// open; errors while closing are ignored.
		if (mSocket != null) {
			try {
				if (mReader != null)
					mReader.close();
				if (mWriter != null)
					mWriter.close();
				if (!mSocket.isClosed())
					mSocket.close();
			} catch (Exception e) {
			}
			mSocket = null;
		}
		mSocket = new Socket();
		try {
			// The connect attempt waits at most 10 seconds; the read timeout mTimeOut (20000 ms by
			// default) applies only after it.
			mSocket.connect(mSAddress, 10000);
		} catch (IOException e) {
			throw new ZYIOException(
					Util.getString(R.string.exception_network_error));
		}

		try {
			if (mSocket.getSoTimeout() != mTimeOut)
				mSocket.setSoTimeout(mTimeOut);
		} catch (Exception e) {
		}
		try {
			// Reader and writer are rebuilt for every new socket; all later reads and writes go
			// through these two fields.
			mReader = new BufferedInputStream(new BufferedInputStream(
					mSocket.getInputStream()));
			mWriter = new BufferedOutputStream(new BufferedOutputStream(
					mSocket.getOutputStream()));
		} catch (IOException e) {
			throw new ZYIOException("创建输入输出流错误");
		}
		// 发送验证命令
		sendDeviceId();
		return true;
	}

	/**
	 * 检测网络是否已经连接
	 * @return true：网络正常
	 */
	public boolean isConnected() {
		try {
			if (mSocket == null)
				return false;
			if (mSocket.isClosed())
				return false;
			if (!mSocket.isConnected()) {
				return false;
			}
			// Probes the link by writing one PADMSG_KEEP byte and expecting the same byte echoed
			// back. The read blocks for up to mTimeOut. Any other byte, end of stream or an I/O
			// error counts as disconnected.
			mWriter.write(CommUtil.PADMSG_KEEP);
			mWriter.flush();
			int len = mReader.read(mBlockBuf, 0, 1);
			if (len < 0 || mBlockBuf[0] != CommUtil.PADMSG_KEEP) {
				return false;
			}

		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 断开网络
	 */
	public void disconnect() {
		try {
			if (mSocket != null) {
				if (mReader != null)
					mReader.close();
				if (mWriter != null)
					mWriter.close();
				if (!mSocket.isClosed())
					mSocket.close();
				mSocket = null;
			}
		} catch (IOException e) {
			Log.e("CommConnectin", e.toString());
		}
		// Receive buffers are released as well, so the next reply allocates fresh MemoryFiles.
		if (mRecvedTotalBuf != null) {
			mRecvedTotalBuf.close();
			mRecvedTotalBuf = null;
		}
		if (mRecvedSubBuf != null) {
			mRecvedSubBuf.close();
			mRecvedSubBuf = null;
		}
	}

	/**
	 * 等地数据到来(用于接收测试)
	 * @return 有数据到来，返回true,否则，返回false
	 */
	public boolean waitForData() {
		boolean ret = false;
		try {
			// Blocks for one byte and consumes it; a zero byte and end of stream both give false.
			if (mReader.read() > 0)
				ret = true;
			else
				ret = false;
		} catch (IOException e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 请求数据：网络断开时先重新连接，然后发送命令并接收结果
	 * @param jsonString
	 *            要发送的命令
	 * @param subBuf
	 *            附带的数据
	 * @return 返回对方收到的JSON命令
	 */
	public String sendRequest(String jsonString, byte[] subBuf)
			throws ZYException, ZYIOException {
		// 如果网络断开，需要重新连接
		if (!isConnected()) {
			// connect() re-sends the verify command, so a request after a dropped link is preceded
			// by a fresh login.
			connect();
		}
		return interSendRequest(jsonString, subBuf);
	}

	/**
	 * 请求数据：发送命令并接收结果(内部调用)
	 * @param jsonString
	 *            要发送的命令
	 * @param subBuf
	 *            附带的数据
	 * @return 返回对方收到的命令，错误时抛出异常
	 */
	private String interSendRequest(String jsonString, byte[] subBuf)
			throws ZYException, ZYIOException {
		// The reply is read right after the frame is written on the same streams and is taken as
		// the answer to this request.
		sendData(jsonString, subBuf);
		return recvData();
	}

	/**
	 * 发送缓存里的命令
	 * @param buf
	 *            命令缓存
	 * @return 执行成功,返回true，错误时抛出异常
	 * @throws ZYIOException
	 */
	private boolean sendBuf(byte[] buf) throws ZYIOException {

		int pos = 0, unit_send, unit_size;
		int size = buf.length;
		unit_size = CommUtil.BLOCKSIZE;
		// Writes in BLOCKSIZE pieces with a flush after each; a frame shorter than BLOCKSIZE goes
		// out in one write.
		while (pos < size) {
			unit_send = size - pos;
			if (unit_send > unit_size)
				unit_send = unit_size;
			try {
				mWriter.write(buf, pos, unit_send);
				mWriter.flush();
			} catch (IOException e) {
				throw new ZYIOException("发送数据失败");
			}
			pos += unit_send;
		}
		return true;
	}

	/**
	 * 从服务器接收数据
	 * @param size
	 * @return 返回对方返回的所有原始数据
	 */
	private MemoryFile recvBuf(int size) throws ZYIOException, ZYException {

		// The buffer is reused when at least size bytes long and replaced otherwise, so it may be
		// longer than this reply; the body length is size, not length().
		if (mRecvedTotalBuf != null) {
			if (mRecvedTotalBuf.length() < size) {
				mRecvedTotalBuf.close();
				mRecvedTotalBuf = null;
			}
		}
		if (mRecvedTotalBuf == null) {
			try {
				mRecvedTotalBuf = new MemoryFile("ZYCommRecvedBuf"
						+ String.valueOf(mConnectionId), size);
			} catch (IOException e) {
				throw (new ZYException("接收数据发送错误: 创建内存文件失败"));
			}
		}
		setRecvDataLength(size);
		int pos = 0, unit_recv, unit_size;
		unit_size = CommUtil.BLOCKSIZE;
		while (pos < size) {
			unit_recv = size - pos;
			if (unit_recv > unit_size)
				unit_recv = unit_size;
			try {
				// read may return fewer bytes than asked; pos advances by what arrived and the
				// loop repeats until size bytes are stored.
				unit_recv = mReader.read(mBlockBuf, 0, unit_recv);
			} catch (Exception e) {
				throw (new ZYIOException("接收数据错误"));
			}
			// End of stream in the middle of a reply drops the partial buffer and yields null.
			if (unit_recv < 0) {
				mRecvedTotalBuf.close();
				mRecvedTotalBuf = null;
				return null;
			}
			try {
				mRecvedTotalBuf.writeBytes(mBlockBuf, 0, pos, unit_recv);
			} catch (Exception e) {
				throw (new ZYException("读取数据错误,写入内存文件失败"));
			}
			pos += unit_recv;
			// With the expected length set above, this lets getRecvedLength() and
			// getRecvDataLength() report received against expected bytes.
			mRecvedPostion = pos;
		}
		return mRecvedTotalBuf;
	}

	/**
	 * 从网络读取返回结果
	 * @return 返回JSON格式的结果
	 */
	public String recvData() throws ZYException, ZYIOException {

		try {
			// The first byte must be PADMSG_START; anything else means the stream is out of step
			// with the framing.
			if (mReader.read(mBlockBuf, 0, 1) < 0) {
				throw new ZYIOException("网络错误");
			}
		} catch (IOException e1) {
			throw new ZYIOException("接收数据错误");
		}
		if (mBlockBuf[0] != CommUtil.PADMSG_START)
			throw new ZYIOException("接收数据错误");

		try {
			// 协议头可能分几次到达, 读满16字节
			for (int n, got = 0; got < 16; got += n) {
				// Each pass asks only for the 16 - got bytes still missing and stores them right
				// after those already read.
				n = mReader.read(mBlockBuf, got, 16 - got);
				if (n < 0) {
					throw new ZYIOException("接收数据错误");
				}
			}
		} catch (IOException e) {
			throw (new ZYIOException("接收数据错误"));
		}
		mHead.loadBytes(mBlockBuf);
		// Both sizes come from the peer and are bounded before any allocation: TotalSize in
		// 1..MAXARRAY, JsonSize in 0..TotalSize. For example, TotalSize 8 with JsonSize 3 leaves 5
		// bytes of binary data.
		if (mHead.TotalSize < 1 || mHead.TotalSize > CommUtil.MAXARRAY)
			throw (new ZYException("无数据返回"));
		if (mHead.JsonSize < 0 || mHead.JsonSize > mHead.TotalSize)
			throw (new ZYException("接收数据错误"));
		MemoryFile mf = recvBuf(mHead.TotalSize);
		return createResult(mf, mHead.TotalSize, mHead.JsonSize);
	}

	/**
	 * 发送数据
	 * @param jsonString
	 *            发送命令
	 * @param subBuf
	 *            真实数据
	 * @throws ZYIOException, ZYException
	 */
	public void sendData(String jsonString, byte[] subBuf)
			throws ZYIOException, ZYException {
		// transfer the Command string to buffer
		byte[] jsonBuf = null;
		try {
			// Commands are encoded in GBK, the same charset createResult uses to decode replies.
			jsonBuf = jsonString.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			throw (new ZYException("发送数据错误: 无法解析命令"));
		}
		// One extra byte is counted after the JSON text; nothing writes it, so it stays zero
		// between the text and the binary data.
		int jsonBufLen = jsonBuf.length + 1;
		int subBufLen = 0;
		if (subBuf != null && subBuf.length > 0) {
			subBufLen = subBuf.length;
		}
		mHead.JsonSize = jsonBufLen;
		mHead.TotalSize = jsonBufLen + subBufLen;
		mHead.Value1 = 0;
		mHead.Value2 = 0;
		// Frame layout is start byte, head, JSON, zero byte, data. For "{}" (2 bytes) plus 5 data
		// bytes, JsonSize is 3, TotalSize 8 and the array 25 bytes. The JSON sits at 17..18, the
		// zero at 19 and the data at 20..24.
		byte[] totalBuf = new byte[jsonBufLen + subBufLen + mHead.size() + 1];
		totalBuf[0] = CommUtil.PADMSG_START;
		System.arraycopy(mHead.toBytes(), 0, totalBuf, 1, mHead.size());
		System.arraycopy(jsonBuf, 0, totalBuf, mHead.size() + 1,
				jsonBuf.length);
		if (subBuf != null) {
			System.arraycopy(subBuf, 0, totalBuf, mHead.size() + jsonBufLen + 1,
					subBufLen);
		}
		sendBuf(totalBuf);
	}

	/**
	 * 发送验证信息
	 * @throws ZYException
	 * @throws ZYIOException
	 */
	@SuppressLint("NewApi")
	public void sendDeviceId() throws ZYException, ZYIOException {
		// An empty command means createVerifyCmd failed or never ran.
		if (mVerifyCmd.isEmpty()) {
			throw new ZYException("验证信息无效");
		}
		// Calls interSendRequest rather than sendRequest, so no keep-alive probe or reconnect
		// happens inside connect().
		String ret = interSendRequest(mVerifyCmd, null);
		JSONObject json;
		try {
			json = new JSONObject(ret);
			// The reply must carry an integer Ret equal to PADRET_TRUE; otherwise its Message text
			// goes into the exception.
			int r = json.getInt("Ret");
			if (r != CommUtil.PADRET_TRUE)
				throw new ZYException("登录验证失败:" + json.getString("Message"));
		} catch (JSONException e) {
			throw new ZYException("登录验证失败: 无法解析收到的信息");
		}

	}

	/**
	 * 创建结果
	 * @param buf
	 *            要解析的缓存
	 * @param totalSize
	 *            总数据长度
	 * @param jsonSize
	 *            JSON命令长度
	 * @return 返回JSON格式命令
	 * @throws ZYException
	 */
	private String createResult(MemoryFile buf, int totalSize, int jsonSize)
			throws ZYException {
		String jsonResult = "";
		if (jsonSize > 0) {
			byte[] btStr;
			try {
				btStr = new byte[jsonSize];
				// The JSON text is the first jsonSize bytes of the reply buffer decoded as GBK;
				// jsonSize 0 leaves an empty string.
				buf.readBytes(btStr, 0, 0, jsonSize);
				jsonResult = new String(btStr, "GBK");
			} catch (Exception e) {
				throw (new ZYException("解析返回结果时错误"));
			}
		}
		// Whatever follows the JSON is binary data: TotalSize 8 with JsonSize 3 gives 5 bytes to
		// copy out.
		mRecvedSubBufLen = totalSize - jsonSize;
		if (mRecvedSubBufLen > 0) {
			try {
				// Reused while large enough, so its length() can exceed mRecvedSubBufLen, which is
				// the real data length.
				if (mRecvedSubBuf != null) {
					if (mRecvedSubBuf.length() < mRecvedSubBufLen) {
						mRecvedSubBuf.close();
						mRecvedSubBuf = null;
					}
				}
				if (mRecvedSubBuf == null) {
					mRecvedSubBuf = new MemoryFile("ZYCommSubBuf"
							+ String.valueOf(mConnectionId),
							mRecvedSubBufLen);
				}
				int pos = 0;
				int offset = 0;
				int unit_read = 0;
				byte[] blockBuf = new byte[CommUtil.BLOCKSIZE];
				while (pos < mRecvedSubBufLen) {
					offset = mRecvedSubBufLen - pos;
					if (offset > CommUtil.BLOCKSIZE)
						offset = CommUtil.BLOCKSIZE;
					// Copies block by block from reply offset jsonSize + pos to offset pos in
					// mRecvedSubBuf, advancing by the count readBytes reports.
					unit_read = buf.readBytes(blockBuf, pos + jsonSize, 0,
							offset);
					mRecvedSubBuf.writeBytes(blockBuf, 0, pos, unit_read);
					pos += unit_read;
				}

			} catch (Exception e) {
				throw (new ZYException("解析返回结果时错误"));
			}
		}

		return jsonResult;
	}

	// 获取接收数据的长度
	public int getRecvDataLength() {
		// Expected size of the current reply body, set when recvBuf starts reading it.
		return mRecvDataLength;
	}

	// 保存接收数据的长度
	public void setRecvDataLength(int value) {
		mRecvDataLength = value;
	}

	// 获取已接收数据的进度
	public int getRecvedLength() {
		// Bytes of the current reply body stored so far; equals getRecvDataLength() once the body
		// is complete.
		return mRecvedPostion;
	}

	// 是否使用当中
	public boolean isUsed() {
		// Only records whether a caller has marked this connection as taken; volatile so other
		// threads see the change.
		return mUsed;
	}

	public void setUsed(boolean value) {
		mUsed = value;
	}

	/**
	 * Shared buffer that the next reply carrying data overwrites; pair it with
	 * getmRecvedSubBufLen() for the valid length.
	 */
	public MemoryFile getRecvedSubBuf() {
		return mRecvedSubBuf;
	}

	public int getmRecvedSubBufLen() {
		return mRecvedSubBufLen;
	}

}

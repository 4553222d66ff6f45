/*
 * Runs as a thread that accepts TCP connections on port 6035 one at a time, copies each
 * connection's bytes into a temporary .pcm file on external storage, then plays that file back as
 * mono 16-bit PCM at 11025 Hz through AudioTrack. The constructor prepares the directory and file,
 * and doStart then launches run, which finishes one connection's playback before accepting the
 * next.
 */
package com.lorbebex.interphone;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ReceiveAudio extends Thread {
	/**
	 * Stays false when external storage is not mounted, and then run never accepts a connection.
	 */
	private boolean isExistSDCard=false;// 有SD卡，就设为TRUE反之false
	int len;// 保存读Socket的长度
	byte[] buffer = new byte[1024];// 保存读SOCKET的内容
	int frequency = 11025;// 设置音频文件采样率  
	int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;// 指定音频采样通道  
	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;// 音频编码为16位脉冲编码调制  
	ServerSocket ss;
	Socket socket;
	boolean bool;
	File recordingFile;

	public ReceiveAudio() {
		boolean sdCardExist=Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);// 判断是否有SD卡
		if(sdCardExist){
			isExistSDCard = true;
			/****** 下面是设置,音频文件保存所需要的临时文件夹 */
			// 新建一个可用的录音文件  
			File sampleDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Android/data/com.shzuyou/"
					+ "audiorecorder" + "/" + "files" + "/"); 
			
			// Keeps the directory holding only the file created below: it is made if absent, and
			// otherwise the entries already in it are deleted.
			if (!sampleDir.exists()) { 
				sampleDir.mkdirs();
			} else { // 文件夹已存在,则先清空其中的文件 
				for (File file : sampleDir.listFiles()) { 
					file.delete();
				}
			}
			
			try {  
				// 创建临时文件,注意这里的格式为.pcm
				recordingFile = File.createTempFile("recording", ".pcm", sampleDir);
			}catch (IOException e) {  
				throw new RuntimeException("Couldn't create file on SD card", e); 
			}
		}
	}

	/**
	 * Thread.start works once per instance, so calling doStart again on the same object throws
	 * IllegalThreadStateException.
	 */
	public void doStart(boolean bool) {
		this.bool = bool;
		this.start();
	}

	@Override
	public void run() {
		super.run();
		DataInputStream input;
		DataOutputStream dos;
		
		try {
			ss = new ServerSocket(6035);
			while (isExistSDCard) {
				socket = ss.accept();
				int bufferSize = android.media.AudioTrack.getMinBufferSize(frequency, channelConfiguration, audioEncoding); 
				// Playback reads a quarter of the minimum track buffer at a time; if
				// getMinBufferSize returned 2048, each chunk would be 512 bytes.
				byte[] audiodata = new byte[bufferSize / 4]; // 定义缓冲  
				input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				// FileOutputStream without append truncates the file, so each connection replaces
				// the previous recording.
				dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(recordingFile)));
				while ((len = input.read(buffer)) != -1) {
					// dos 录 PCM 文件  
					for (int i = 0; i < len; i++) {
						dos.write(buffer[i]);
					}
				}
				// Closing flushes the buffered bytes, so the file is complete before it is
				// reopened for playback.
				dos.close();
				
				DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(recordingFile)));
            try {  
                           // 创建AudioTrack 对象     Mono（单声道）, 16bit,  
                           //采样频率 frequency     每次从数据缓冲区读取音频数据的大小  
                AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
                                channelConfiguration, audioEncoding,	bufferSize, AudioTrack.MODE_STREAM);
                audioTrack.setStereoVolume(10,10);
                // 开始播放  
                audioTrack.play();
                
                              // 从文件中读取数据到缓冲区 
                while (dis.available() > 0) { 
                	// n is passed to write so that a short final read plays only the bytes
                	// actually read.
                	int n = dis.read(audiodata);
                	// 然后将数据写入到AudioTrack中  
                	audioTrack.write(audiodata, 0, n);
                	audioTrack.flush();
                }
                // 播放结束 
                audioTrack.stop();
                audioTrack.release();
                dis.close();
            }catch (Exception e) {
                   // Playback errors are caught inside the accept loop, so after logging the
                   // thread goes on to accept the next connection.
                   Log.e("AudioTrack", "Playback Failed");
            }
			}
		} catch (Exception e) {
			// Errors from the server socket, accept or recording land here, outside the loop, and
			// end the thread.
			e.printStackTrace();
		}
	}
}

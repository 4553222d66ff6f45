/*
 * Converts between a file and a byte array. Both methods print any I/O exception and return what
 * they have, instead of throwing.
 */
package com.lorbebex.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileBytes
{
	/**
	 * Returns null for a null file or a read failure. Otherwise it reads the whole file in
	 * 4096-byte chunks into memory.
	 */
	public static byte[] fileToBytes(File file)
	{
		byte[] result = null;
		if(file==null)
		{
			return result;
		}
		try
		{
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
			byte[] b = new byte[4096];
			int n = 0;
			while ((n = fis.read(b)) != -1)
			{
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			result = bos.toByteArray();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Returns the File object even when the write failed. Closing the buffered stream also closes
	 * the underlying file stream.
	 */
	public static File bytesToFile(byte[] FBytes,String outputFile){
		File file = null;
		BufferedOutputStream bos = null;
        FileOutputStream fs = null;
        try{
        	file = new File(outputFile);
			fs = new FileOutputStream(file);
			bos = new BufferedOutputStream(fs);
            bos.write(FBytes);
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	if(bos != null){
        		try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
		return file;
	}
	
}
